/*
 * Content-type function that ignores its argument and returns null for every item.
 */
package com.lorvabex.app

object HubItemNullContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
