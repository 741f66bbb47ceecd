package com.lorvabex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of the [OutlinedButton] that refreshes the audience user counts.
 */
internal val refreshUserCountsLabel: @Composable() (RowScope.() -> Unit) = @Composable { Text("Refresh user counts") }
