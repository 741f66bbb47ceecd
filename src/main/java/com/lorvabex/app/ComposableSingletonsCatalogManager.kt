package com.lorvabex.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * [Glyph] for navigating back from the Catalog Manager.
 */
internal val backFromCatalogManagerIcon: @Composable() (() -> Unit) = @Composable { Glyph(icon = R.drawable.ic_back, description = "Back from Catalog Manager") }

/**
 * Panel content shown while no administrator session is present.
 */
internal val administratorAccessSection: @Composable() (ColumnScope.() -> Unit) = @Composable {
        // Inside this ColumnScope the two Texts stack in the order they are written, so this
        // heading stays above the explanation below it.
        Text(
            "Administrator access required",
            style = MaterialTheme.typography.titleMedium,
        )
        // Takes its color from secondary and keeps the default text style, which sets it apart
        // from the titleMedium heading above.
        Text(
            "Sign in through Admin Login with a valid server-authorized session. Catalog management is locked until then.",
            color = Secondary,
        )
    }

/**
 * Label of the [Button] that adds a new app.
 */
internal val addNewAppButtonLabel: @Composable() (RowScope.() -> Unit) = @Composable { Text("Add New App") }

/**
 * Label of the [OutlinedButton] that edits a draft.
 */
internal val editDraftButtonLabel: @Composable() (RowScope.() -> Unit) = @Composable { Text("Edit draft") }

/**
 * Label of the [OutlinedButton] that deletes a draft.
 */
internal val deleteDraftButtonLabel: @Composable() (RowScope.() -> Unit) = @Composable { Text("Delete draft") }

/**
 * Label of the [OutlinedButton] that selects an APK file.
 */
internal val selectApkFileButtonLabel: @Composable() (RowScope.() -> Unit) = @Composable { Text("Select APK File") }

/**
 * Label of the [OutlinedButton] that previews the app.
 */
internal val previewAppButtonLabel: @Composable() (RowScope.() -> Unit) = @Composable { Text("Preview app") }

/**
 * Label of the [Button] that saves the private draft.
 */
internal val savePrivateDraftButtonLabel: @Composable() (RowScope.() -> Unit) = @Composable { Text("Save private draft") }

/**
 * Label of the [TextButton] that returns to the draft list.
 */
internal val backToDraftListButtonLabel: @Composable() (RowScope.() -> Unit) = @Composable { Text("Back to draft list") }

/**
 * Body text of the draft deletion dialog.
 */
internal val removeDraftOnlyNotice: @Composable() (() -> Unit) = @Composable { Text("This removes only the saved draft. The APK and published catalog stay unchanged.") }

/**
 * Title of the draft deletion dialog.
 */
internal val deletePrivateDraftTitle: @Composable() (() -> Unit) = @Composable { Text("Delete private draft?") }

/**
 * Label of the [TextButton] that confirms the deletion.
 */
internal val deleteButtonLabel: @Composable() (RowScope.() -> Unit) = @Composable { Text("Delete") }

/**
 * Label of the [TextButton] that dismisses the draft deletion dialog.
 */
internal val keepDraftButtonLabel: @Composable() (RowScope.() -> Unit) = @Composable { Text("Keep draft") }
