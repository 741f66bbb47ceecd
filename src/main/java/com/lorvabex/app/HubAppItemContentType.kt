/*
 * Maps a list index to the content type that the given function returns for the app at that index.
 */
package com.lorvabex.app

class HubAppItemContentType(
    private val contentType: (CatalogApp) -> Any?,
    private val items: List<CatalogApp>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
