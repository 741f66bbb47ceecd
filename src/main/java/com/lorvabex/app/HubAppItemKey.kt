/*
 * Maps a list index to the key that the given function returns for the app at that index.
 */
package com.lorvabex.app

class HubAppItemKey(
    private val key: (CatalogApp) -> Any,
    private val items: List<CatalogApp>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
