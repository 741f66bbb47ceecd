/*
 * Maps a list index to the key that the given function returns for the website at that index.
 */
package com.lorvabex.app

class HubWebsiteItemKey(
    private val key: (EarningWebsite) -> Any,
    private val items: List<EarningWebsite>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
