/*
 * Drives the hub activity, the messaging service and the sign-in activity under Robolectric, and
 * checks what each shows, posts, subscribes to or starts. Permission grants and the system
 * notification switch are changed on shadows between steps. The order of grants and taps inside
 * each test is part of what it checks: the same tap gives a different answer once the grant or the
 * switch changes.
 */
package com.lorvabex.app

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Announcements, pushed notifications, the announcement deep link and the Kinde sign-in screen. */
@RunWith(RobolectricTestRunner::class)
class AnnouncementsTest {
    private val application = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so every read takes the NotificationManager shadow
     * afresh after grants and the enable switch have changed.
     */
    private val notifications get() = shadowOf(application.getSystemService(NotificationManager::class.java))

    @Test
    fun enablingAnnouncementsAsksForTheGrantThenSubscribes() {
        val hub = startHub(notificationsGranted = false)
        // Announcements cannot be delivered yet, so the dialog asks first; Close leaves it for now.
        hub.waitForText("Stay up to date")
        hub.screen.click("Close")
        assertFalse(hub.shows("Stay up to date"))
        hub.screen.click("More")
        hub.screen.click("Privacy & About")
        hub.screen.click("Enable announcements")
        // The activity shadow keeps the last permission request; its request code must be handed
        // back to onRequestPermissionsResult to answer it.
        val request = shadowOf(hub.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // A denial is fed back by hand, as the system would send it, and must lead to the settings
        // hint, not to a subscription.
        hub.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        hub.waitForText("Notifications are off. You can enable them in Android settings.")

        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The grant alone is not enough: with notifications switched off for the app, enabling
        // still refuses.
        notifications.setNotificationsEnabled(false)
        hub.screen.click("Enable announcements")
        hub.waitForText("Enable notifications in Android settings first.")
        notifications.setNotificationsEnabled(true)
        hub.screen.click("Enable announcements")
        hub.waitForText("Announcements enabled.")
        // Success needs both the topic subscription and the announcements channel.
        assertTrue("premium_hub_announcements" in FirebaseMessaging.getInstance().topics)
        assertTrue(notifications.notificationChannels.any { it.id == "announcements" })
    }

    @Test
    fun aPushedAnnouncementIsPostedOnlyWithItsPayloadAndTheGrant() {
        // The service is built and created directly, so onMessageReceived runs on the test thread
        // without any push delivery.
        val service = Robolectric.buildService(HubMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage("m1", notification = RemoteMessage.Notification("New apps", "Three apps were added.")))
        // No grant yet, so even a message with a notification payload posts nothing.
        assertTrue(notifications.allNotifications.isEmpty())

        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Granted now, but a data-only message carrying just a catalogAppId still posts nothing.
        service.onMessageReceived(RemoteMessage("m2", data = mapOf("catalogAppId" to "sample-notes")))
        assertTrue(notifications.allNotifications.isEmpty())
        service.onMessageReceived(RemoteMessage("m3", notification = RemoteMessage.Notification("New apps", "Three apps were added.")))
        val posted = notifications.allNotifications.single()
        assertEquals("announcements", posted.channelId)
        assertEquals("New apps", shadowOf(posted).contentTitle)
        assertEquals("Three apps were added.", shadowOf(posted).contentText)
        // The posted notification's PendingIntent must open MainActivity; the shadow exposes the
        // intent it saved.
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun anAnnouncementDeepLinkOpensThatAppsDetails() {
        // A catalogAppId extra on the launch intent opens that app's details directly.
        val hub = startHub(Intent().putExtra("catalogAppId", "daily-quiz"))
        hub.waitForText("APP DETAILS")
        assertTrue(hub.shows("Daily Quiz"))
        hub.back()
        hub.waitForText("YOUR ANDROID COLLECTION")
        // An unknown id arriving through a new intent leaves home in place; frame(5) advances five
        // frames before home is checked again.
        hub.controller.newIntent(Intent().putExtra("catalogAppId", "no-such-app"))
        hub.screen.frame(5)
        assertTrue(hub.shows("YOUR ANDROID COLLECTION"))
        // A known id in a later intent still navigates, so the earlier miss left nothing stuck.
        hub.controller.newIntent(Intent().putExtra("catalogAppId", "movie-night"))
        hub.waitForText("APP DETAILS")
        assertTrue(hub.shows("Movie Night"))
    }

    @Test
    fun kindeSignInStaysDisabledAndCancelReportsTheResult() {
        // Without complete configuration, open throws instead of starting the activity.
        assertThrows(IllegalStateException::class.java) { KindeLogin.open(application) }
        val controller = Robolectric.buildActivity(KindeLoginActivity::class.java).setup()
        val screen = controller.get().scene!!
        screen.frame(3)
        assertTrue(screen.find("Kinde configuration is incomplete. Sign-in remains disabled.") != null)
        screen.click("Cancel")
        // Cancel stores its message in KindeLogin.result and finishes the activity.
        assertEquals("Sign-in cancelled. No new access granted.", KindeLogin.result)
        assertTrue(controller.get().isFinishing)
    }
}
