/*
 * A no-argument callback that passes the bound website's url to onOpen.
 */
package com.lorvabex.app

internal class OpenWebsiteUrl(
    private val onOpen: (String) -> Unit,
    private val website: EarningWebsite,
) : () -> Unit {

    override fun invoke() = onOpen(website.url)
}
