/*
 * Holds fixed Compose lambdas that render the button labels and dialog texts for publishing,
 * editing, removing and deleting online catalog drafts. Each one only shows a single English
 * string through Material 3 Text, so callers can pass them straight into composable slots.
 */
@file:Suppress(
    "MatchingDeclarationName",
    "PackageNaming",
    "TooManyFunctions",
)

package com.lorvabex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Properties are set once when the object initializes, so every caller gets the same lambda
 * instance.
 */
object ComposableSingletonsOnlineCatalogPanelKt {
    
    /**
     * The RowScope receiver matches the content slot of Material 3 buttons.
     */
    internal val refreshOnlineDraftsLabel: @Composable RowScope.() -> Unit = {
        Text("Refresh online drafts")
    }
    
    internal val editOnlineDraftLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Edit online draft")
    }
    
    internal val reviewPublicationLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Review publication")
    }
    
    /**
     * Same text as removePublishedAppLabel, but a separate value, so editing one leaves the other
     * unchanged.
     */
    internal val removeDraftAppLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Remove from app & website")
    }
    
    internal val deleteOnlineDraftLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Delete online draft")
    }
    
    internal val removePublishedAppLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Remove from app & website")
    }
    
    internal val publishLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Publish APK & catalog")
    }
    
    internal val keepPrivateLabel: @Composable RowScope.() -> Unit = {
        Text("Keep private")
    }
    
    internal val removeLabel: @Composable RowScope.() -> Unit = {
        Text("Remove")
    }
    
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
    
    /**
     * Has no RowScope receiver, so it fits plain slots such as a dialog body rather than a button.
     */
    internal val removeFromCatalogNotice: @Composable () -> Unit = {
        Text("This removes the app from the public catalog used by the User app and website.")
    }
    
    internal val deleteLabel: @Composable RowScope.() -> Unit = {
        Text("Delete")
    }
    
    internal val keepLabel: @Composable RowScope.() -> Unit = {
        Text("Keep")
    }
    
    internal val deleteOnlineDraftTitle: @Composable () -> Unit = {
        Text("Delete online draft?")
    }
    
    /**
     * The trailing space before the + keeps the words apart once the two parts are joined.
     */
    internal val deleteOnlineDraftNotice: @Composable () -> Unit = {
        Text(
            text = "This deletes the server draft only. A published entry must be withdrawn before its " +
                "draft can be deleted. Local drafts stay on this device.",
        )
    }
}
