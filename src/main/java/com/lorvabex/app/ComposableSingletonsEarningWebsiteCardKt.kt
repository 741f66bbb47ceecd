/*
 * Supplies the Open and Share button contents as shared RowScope lambdas, built once with the
 * object and reused on every recomposition; both only draw content.
 */
package com.lorvabex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Button contents of the website card: Open and Share.
 */
object ComposableSingletonsEarningWebsiteCardKt {
    internal val openLabel: @Composable RowScope.() -> Unit = {
        Text("Open")
    }

    /**
     * The enclosing Row lays out icon, 8dp gap and text in order; the Glyph gets a fixed 18dp size
     * but no description or tint.
     */
    internal val shareLabel: @Composable RowScope.() -> Unit = {
        Glyph(
            R.drawable.ic_share,
            modifier = Modifier.size(18.dp),
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text("Share")
    }
}
