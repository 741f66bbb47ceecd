/*
 * Key function that returns null for any item it is passed.
 */
package com.lorvabex.app

object HubItemNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
