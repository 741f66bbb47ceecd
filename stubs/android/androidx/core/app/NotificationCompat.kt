package androidx.core.app

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context

/** Stand-in for androidx.core.app.NotificationCompat: builds through the platform Notification.Builder. */
object NotificationCompat {
    class BigTextStyle {
        internal var text: CharSequence? = null
        fun bigText(text: CharSequence?) = apply { this.text = text }
    }

    class Builder(context: Context, channelId: String) {
        /**
         * Notification.Builder(Context, String) needs API 26, whereas the androidx builder also
         * works on older Android releases.
         */
        private val builder = Notification.Builder(context, channelId)
        fun setSmallIcon(icon: Int) = apply { builder.setSmallIcon(icon) }
        fun setContentTitle(title: CharSequence?) = apply { builder.setContentTitle(title) }
        fun setContentText(text: CharSequence?) = apply { builder.setContentText(text) }
        /**
         * Accepts only BigTextStyle, unlike androidx, whose setStyle takes any
         * NotificationCompat.Style.
         */
        fun setStyle(style: BigTextStyle) = apply { builder.setStyle(Notification.BigTextStyle().bigText(style.text)) }
        fun setAutoCancel(autoCancel: Boolean) = apply { builder.setAutoCancel(autoCancel) }
        fun setContentIntent(intent: PendingIntent?) = apply { builder.setContentIntent(intent) }
        fun build(): Notification = builder.build()
    }
}

/** Stand-in for androidx.core.app.NotificationManagerCompat over the platform NotificationManager. */
class NotificationManagerCompat private constructor(private val manager: NotificationManager) {
    fun areNotificationsEnabled() = manager.areNotificationsEnabled()
    fun notify(id: Int, notification: Notification) = manager.notify(id, notification)

    companion object {
        fun from(context: Context) = NotificationManagerCompat(context.getSystemService(NotificationManager::class.java)!!)
    }
}
