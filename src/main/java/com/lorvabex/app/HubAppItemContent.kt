/*
 * Builds the content of one list row from its index. It looks up the app at that index and
 * remembers a callback that hides the keyboard and then opens details. It passes both to
 * CatalogCard.
 */
package com.lorvabex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.SoftwareKeyboardController

class HubAppItemContent(
    private val items: List<CatalogApp>,
    private val keyboard: SoftwareKeyboardController?,
    private val onDetails: (CatalogApp) -> Unit,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // An index outside items throws from List.get, so the list must match the item count given
        // to the lazy list.
        val app = items[index]
        // The same callback instance is kept across recompositions until the keyboard, onDetails
        // or the app changes.
        val onDetailsItem = remember(keyboard, onDetails, app) {
            HideKeyboardAndOpenDetails(
                keyboard = keyboard,
                onDetails = onDetails,
                app = app,
            )
        }
        CatalogCard(app, onDetailsItem)
    }
}
