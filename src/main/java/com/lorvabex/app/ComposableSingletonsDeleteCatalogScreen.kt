/*
 * Holds the delete-catalog screen's fixed composable content (back icon, button labels, dialog
 * messages), each built once as a property so callers reuse the same lambda instance.
 */
package com.lorvabex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("ktlint")
internal object ComposableSingletonsDeleteCatalogScreenKt {
    internal val backIcon: @Composable () -> Unit = {
        Glyph(
            icon = R.drawable.ic_back,
            description = "Back"
        )
    }

    /**
     * The RowScope receiver lets this lambda serve as a row-based slot's content, such as a button
     * label.
     */
    internal val deleteFromAppText: @Composable RowScope.() -> Unit = {
        Text(text = "Delete from app & website")
    }

    internal val refreshListText: @Composable RowScope.() -> Unit = {
        Text(text = "Refresh list")
    }

    /**
     * The plain () -> Unit type, unlike the labels, fits slots without a row receiver, such as
     * dialog text.
     */
    internal val removeAppDialogText: @Composable () -> Unit = {
        Text(text = "Remove this app from the app and website catalog?")
    }

    internal val deleteTextButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Delete")
    }

    internal val cancelTextButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    internal val removeWebsiteDialogText: @Composable () -> Unit = {
        Text(text = "Remove this website from the app and website?")
    }

    /**
     * Repeats deleteTextButtonText's label as a separate lambda instance.
     */
    internal val deleteConfirmText: @Composable RowScope.() -> Unit = {
        Text(text = "Delete")
    }

    internal val cancelConfirmText: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }
}
