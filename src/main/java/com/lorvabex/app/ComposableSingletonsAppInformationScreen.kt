/*
 * Holds the information screen's back icon and support label as top-level lambdas. The icon takes
 * no receiver, while the label needs RowScope.
 */
package com.lorvabex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val appInformationBackIcon: @Composable () -> Unit = {
    Glyph(icon = R.drawable.ic_back, description = "Back from Privacy & About")
}

internal val contactSupportLabel: @Composable RowScope.() -> Unit = {
    Text("Contact support on Telegram")
}
