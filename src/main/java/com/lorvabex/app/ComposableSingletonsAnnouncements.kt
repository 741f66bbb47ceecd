/*
 * Holds the announcements toggle's label as a RowScope lambda, reused unchanged across
 * recompositions.
 */
package com.lorvabex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val enableAnnouncementsLabel: @Composable RowScope.() -> Unit = {
    Text("Enable announcements")
}
