/*
 * Builds one row from its index. It looks up the website at that index and remembers an open
 * callback and a share callback bound to it. It passes the website and both callbacks to
 * EarningWebsiteCard.
 */
package com.lorvabex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class HubWebsiteItemContent(
    private val items: List<EarningWebsite>,
    private val onOpen: (String) -> Unit,
    private val onShareWebsite: (EarningWebsite) -> Unit,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val website = items[index]
        // This is kept until onOpen or the website changes, and tapping it passes website.url to
        // onOpen.
        val onOpenItem = remember(onOpen, website) {
            OpenWebsiteUrl(
                onOpen = onOpen,
                website = website,
            )
        }
        // This is kept until onShareWebsite or the website changes, and it passes the whole
        // website object.
        val onShareItem = remember(onShareWebsite, website) {
            ShareWebsite(
                onShareWebsite = onShareWebsite,
                website = website,
            )
        }
        EarningWebsiteCard(website, onOpenItem, onShareItem)
    }
}
