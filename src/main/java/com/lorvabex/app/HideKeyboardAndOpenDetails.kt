/*
 * Hides the software keyboard, if there is one, and then opens the details for the app it was
 * built with, as a no-argument callback.
 */
package com.lorvabex.app

import androidx.compose.ui.platform.SoftwareKeyboardController

internal class HideKeyboardAndOpenDetails(
    private val keyboard: SoftwareKeyboardController?,
    private val onDetails: (CatalogApp) -> Unit,
    private val app: CatalogApp,
) : () -> Unit {

    override fun invoke() {
        // A null controller skips hiding, and onDetails still runs.
        keyboard?.hide()
        onDetails(app)
    }
}
