/*
 * Maps a list index to the content type that the given function returns for the website at that
 * index.
 */
package com.lorvabex.app

class HubWebsiteItemContentType(
    private val contentType: (EarningWebsite) -> Any?,
    private val items: List<EarningWebsite>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
