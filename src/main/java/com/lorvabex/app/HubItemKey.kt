/*
 * Turns a list index into its item's key through the given key function.
 */
package com.lorvabex.app

class HubItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
