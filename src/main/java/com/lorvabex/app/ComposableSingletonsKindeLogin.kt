package com.lorvabex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Stateless composable lambdas used by KindeLogin, held once as singletons.
object ComposableSingletonsKindeLoginKt {
    /**
     * RowScope receiver, so this fills a row slot; it captures no state.
     */
    internal val backToPremiumHubLabel: @Composable RowScope.() -> Unit =
        { Text("Back to Premium Hub") }
}
