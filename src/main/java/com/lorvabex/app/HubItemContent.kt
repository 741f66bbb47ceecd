package com.lorvabex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Renders one website card of the hub list, with its open and share callbacks remembered per website. */
class HubItemContent(
    private val items: List<EarningWebsite>,
    private val onOpen: (EarningWebsite) -> Unit,
    private val onShareWebsite: (EarningWebsite) -> Unit,
) {
    @Composable fun Item(scope: LazyItemScope, index: Int) {
        val website = items[index]
        // Keyed on callback and website, so each card keeps the same lambda across recompositions
        // and gets a new one only when either changes.
        val open = remember(onOpen, website) { { onOpen(website) } }
        val share = remember(onShareWebsite, website) { { onShareWebsite(website) } }
        EarningWebsiteCard(website, open, share)
    }
}
