/*
 * Sets up an announcements notification channel and lets the user opt in to Firebase topic
 * announcements from Compose UI. AnnouncementSettings checks the notification permission and
 * app-level notification switch, asks for the grant when needed, and then creates the channel and
 * subscribes to the topic. RequiredAnnouncementsDialog wraps those same settings in a dialog shown
 * only while notifications cannot reach the user.
 */
package com.lorvabex.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Android keeps one channel per id, so subscribe can call this on every tap without creating
 * duplicates.
 */
fun channel(context: Context) {
    context.getSystemService(NotificationManager::class.java).createNotificationChannel(
        NotificationChannel("announcements", "Premium Hub announcements", NotificationManager.IMPORTANCE_DEFAULT)
    )
}

@Composable
fun AnnouncementSettings() {
    val context = LocalContext.current
    // Held with plain remember, so the status text resets when the activity is recreated; blank
    // means nothing is shown below the button.
    var message by remember { mutableStateOf("") }
    // Creates the channel and subscribes to the announcements topic, reporting the result in message.
    fun subscribe() {
        channel(context)
        val fcm = FirebaseMessaging.getInstance()
        // Turns on automatic token generation so the topic subscription has a token to attach to.
        fcm.isAutoInitEnabled = true
        fcm.subscribeToTopic(BuildConfig.ANNOUNCEMENT_TOPIC)
            .addOnCompleteListener {
                // Runs later, when the subscription task finishes, and the state write recomposes
                // the status text.
                message = if (it.isSuccessful) {
                    "Announcements enabled."
                } else {
                    "Could not enable announcements. Try again."
                }
            }
    }
    // The launcher must be registered during composition; its callback receives whether the user
    // granted the request.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) subscribe()
        else message = "Notifications are off. You can enable them in Android settings."
    }

    Text("Announcements", style = MaterialTheme.typography.titleMedium)
    Text("Premium Hub announcements use Firebase for delivery.", color = Secondary)
    // Checks run in order: for example, on Android 12 with notifications off, the first test is
    // skipped and the second one shows the settings hint.
    OutlinedButton(onClick = {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permission.launch(android.Manifest.permission.POST_NOTIFICATIONS)
        } else if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            message = "Enable notifications in Android settings first."
        } else {
            subscribe()
        }
    }) { Text("Enable announcements") }
    if (message.isNotBlank()) Text(message, color = Secondary)
}

/**
 * Asks once per screen for announcements while they cannot be delivered: on Android 13+ without
 * the POST_NOTIFICATIONS grant, or with notifications turned off. Close dismisses it.
 */
@Composable
fun RequiredAnnouncementsDialog() {
    val context = LocalContext.current
    // Saveable, so closing the dialog survives recreation.
    var dismissed by rememberSaveable { mutableStateOf(false) }
    // Computed once, so a grant made from inside the dialog does not hide it; only Close or
    // dismissal does.
    val deliverable = remember {
        (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) &&
            NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
    if (dismissed || deliverable) return
    AlertDialog(
        onDismissRequest = { dismissed = true },
        confirmButton = { TextButton({ dismissed = true }) { Text("Close") } },
        title = { Text("Stay up to date") },
        text = { Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { AnnouncementSettings() } },
    )
}
