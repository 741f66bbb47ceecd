/*
 * Holds the cancel-download label as a RowScope lambda, so one instance is reused across
 * recompositions.
 */
package com.lorvabex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val cancelDownloadLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel download")
}
