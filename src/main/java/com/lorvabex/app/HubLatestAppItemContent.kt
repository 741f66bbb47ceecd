/*
 * Builds one row from its index. It looks up the app and works out its download URL. It remembers
 * two callbacks: one hides the keyboard before opening details, and one hands an action target to
 * OpenTargetOrDetailsAndDownload. These go to HomeLatestCard together with the shared onShare
 * callback.
 */
package com.lorvabex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.SoftwareKeyboardController

class HubLatestAppItemContent(
    private val items: List<CatalogApp>,
    private val downloadUrl: (CatalogApp) -> String?,
    private val keyboard: SoftwareKeyboardController?,
    private val onDetails: (CatalogApp) -> Unit,
    private val onOpen: (String) -> Unit,
    private val onDownload: (CatalogApp) -> Unit,
    private val onShare: () -> Unit,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val app = items[index]
        // The URL is not remembered, so downloadUrl runs on each recomposition of the row, and a
        // null result is passed on as it is.
        val appDownloadUrl = downloadUrl(app)
        val onDetailsItem = remember(keyboard, onDetails, app) {
            HideKeyboardAndOpenDetails(
                keyboard = keyboard,
                onDetails = onDetails,
                app = app,
            )
        }
        // This is keyed on the app and the three callbacks it reads, so a change to any of them
        // builds a new instance, while a keyboard change does not.
        val onAction = remember(app, onOpen, onDetails, onDownload) {
            OpenTargetOrDetailsAndDownload(
                app = app,
                onOpen = onOpen,
                onDetails = onDetails,
                onDownload = onDownload,
            )
        }
        HomeLatestCard(
            app,
            appDownloadUrl,
            onDetailsItem,
            onAction,
            onShare,
        )
    }
}
