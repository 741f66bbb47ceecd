/*
 * Holds the fixed pieces of the notifications screen as composable lambdas on one object: a back
 * glyph, a header block, a locked-access notice, two field labels and a preview label. Each lambda
 * has no parameters of its own, so every call draws the same content. The receiver type of each
 * lambda limits which layout slot can accept it.
 */
package com.lorvabex.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Stateless composable lambdas used by NotificationsScreen, held once as singletons.
object ComposableSingletonsNotificationsScreenKt {
    /**
     * No tint is passed here, so the tint comes from Glyph's default value.
     */
    internal val backFromNotificationsIcon: @Composable () -> Unit =
        { Glyph(R.drawable.ic_back, description = "Back from Notifications") }

    /**
     * The ColumnScope receiver lets the icon, title and subtitle be emitted as siblings that stack
     * in the caller's Column.
     */
    internal val notificationsHeader: @Composable ColumnScope.() -> Unit =
        {
            Glyph(R.drawable.ic_notifications, Modifier.size(30.dp), tint = Accent)
            Text("Keep your community informed", style = MaterialTheme.typography.titleLarge)
            Text("Announcements and new catalog arrivals, with a destination inside Premium Hub.", color = Secondary)
        }

    /**
     * Only fixed text is shown; nothing here checks sign-in or delivery state, so the caller
     * decides when this block appears.
     */
    internal val administratorAccessRequired: @Composable ColumnScope.() -> Unit =
        {
            Text("Administrator access required", style = MaterialTheme.typography.titleMedium)
            Text("Admin sign-in and Android push delivery are not configured. The editor is locked and no notifications can be sent.", color = Secondary)
            Text("Notifications remain off. No permission request is needed until delivery is available.", color = Secondary)
        }

    internal val notificationTitleLabel: @Composable () -> Unit =
        { Text("Notification Title") }

    internal val notificationMessageLabel: @Composable () -> Unit =
        { Text("Notification Message") }

    internal val previewLabel: @Composable RowScope.() -> Unit =
        { Text("Preview") }
}
