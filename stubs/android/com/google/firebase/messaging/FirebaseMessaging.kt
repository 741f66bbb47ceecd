/*
 * getInstance always returns one shared object, and subscribeToTopic succeeds at once, while the
 * real call can fail and completes later.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task

/**
 * Stand-in for Firebase Cloud Messaging (a push service, not rebuilt): topic subscriptions are
 * kept on this device only and nothing is ever delivered from outside. A test hands a message to
 * the service itself.
 */
class FirebaseMessaging private constructor() {
    var isAutoInitEnabled = false
    val topics = mutableSetOf<String>()

    fun subscribeToTopic(topic: String): Task<Void?> {
        topics += topic
        return Task(Result.success(null))
    }

    companion object {
        private val instance = FirebaseMessaging()
        @JvmStatic fun getInstance() = instance
    }
}

/** Stand-in for FirebaseMessagingService: a bound-less Service whose onMessageReceived the app overrides. */
abstract class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
    open fun onMessageReceived(message: RemoteMessage) {}
    open fun onNewToken(token: String) {}
}

/** Stand-in for RemoteMessage: an id, the data and an optional notification payload. */
class RemoteMessage(
    val messageId: String? = null,
    val data: Map<String, String> = emptyMap(),
    val notification: Notification? = null,
) {
    class Notification(val title: String?, val body: String?)
}
