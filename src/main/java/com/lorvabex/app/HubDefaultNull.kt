/*
 * A shared function object that ignores its argument.
 */
package com.lorvabex.app

object HubDefaultNull : (Any?) -> Any? {
    /**
     * Returns null for every input, null included.
     */
    override fun invoke(p1: Any?): Any? = null
}
