/*
 * Turns an incoming Firebase Cloud Messaging message into a local notification on the
 * "announcements" channel. Tapping the notification opens MainActivity. The message is dropped
 * silently if it has no notification payload, if notifications are disabled, or if
 * POST_NOTIFICATIONS is not granted on Android 13 and later.
 */
package com.lorvabex.app

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class HubMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        // Data-only messages return here without showing anything.
        val notification = message.notification ?: return
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_GRANTED
        ) return
        channel(this)
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent. FLAG_IMMUTABLE is required when targeting Android 12 and later.
        val openApp = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val built = NotificationCompat.Builder(this, "announcements")
            .setSmallIcon(R.drawable.ic_notifications)
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(notification.body))
            .setAutoCancel(true)
            .setContentIntent(openApp)
            .build()
        // A redelivered message gets the same id and replaces its earlier notification. Messages
        // without an id all share the fallback's hash and replace each other.
        NotificationManagerCompat.from(this)
            .notify((message.messageId ?: "announcement").hashCode(), built)
    }
}
