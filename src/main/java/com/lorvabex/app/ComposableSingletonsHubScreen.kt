/*
 * Holds four fixed composable lambdas as properties of one object, so each is built once and the
 * same instance is reused on every call; three draw a tinted glyph and one shows a label.
 */
package com.lorvabex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Stateless composable lambdas used by HubScreen, held once as singletons.
object ComposableSingletonsHubScreenKt {
    internal val backToCatalogIcon: @Composable () -> Unit =
        { Glyph(R.drawable.ic_back, description = "Back to catalog", tint = Ink) }

    internal val searchCatalogIcon: @Composable () -> Unit =
        { Glyph(R.drawable.ic_search, description = "Search catalog", tint = Ink) }

    internal val openMenuIcon: @Composable () -> Unit =
        { Glyph(R.drawable.ic_menu, description = "Open menu", tint = Ink) }

    /**
     * The RowScope receiver means this can only run where a RowScope is supplied, such as a
     * row-shaped content slot.
     */
    internal val openOfficialWebsiteLabel: @Composable RowScope.() -> Unit =
        { Text("Open official website") }
}
