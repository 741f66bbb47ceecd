package com.lorvabex.app

internal class ShareWebsiteAlt(
    private val onShareWebsite: (EarningWebsite) -> Unit,
    private val website: EarningWebsite,
) : () -> Unit {

    /**
     * The whole website goes to the callback, not only its URL.
     */
    override fun invoke() = onShareWebsite(website)
}
