/*
 * Starts MainActivity under Robolectric and wraps it in Hub, which tests use to read and act on
 * its headless screen. startHub grants the notification permission unless told not to, builds the
 * activity with or without an intent, runs it through setup and draws three frames. The Hub's
 * screen throws until the activity has called setContent. waitFor, waitForText and scrollTo all
 * loop by drawing frames, and each frame first runs what the main Looper holds, so posted work is
 * processed between checks.
 */
package com.lorvabex.app

import android.Manifest
import android.content.Intent
import androidx.activity.compose.HeadlessScene
import androidx.compose.ui.semantics.SemanticsActions
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** MainActivity started as Android starts it (Robolectric is the host), with its headless window. */
class Hub(val controller: ActivityController<MainActivity>) {
    val activity: MainActivity get() = controller.get()
    val screen: HeadlessScene get() = checkNotNull(activity.scene) { "setContent was not called" }

    /** Draws frames until the condition holds; worker threads post back to the main Looper meanwhile. */
    fun waitFor(what: String, timeoutMillis: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            screen.frame()
            if (done()) return
            // The condition is tested before the clock, so one that already holds returns even
            // with a zero timeout; the failure message lists every text on screen.
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what; screen: ${screen.texts()}" }
            Thread.sleep(20)
        }
    }

    fun shows(text: String) = screen.find(text) != null
    fun waitForText(text: String) = waitFor("\"$text\"") { shows(text) }
    /** Scrolls the screen's list until the text shows. */
    fun scrollTo(text: String) {
        repeat(30) {
            if (shows(text)) return
            // Takes the first scrollable node in tree order and scrolls it down by 500 pixels;
            // after 30 tries, about 15,000 pixels, the text counts as missing.
            val list = screen.nodes().first { SemanticsActions.ScrollBy in it.config }
            list.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 500f)
            screen.frame(2)
        }
        error("\"$text\" never showed: ${screen.texts()}")
    }

    fun back() { @Suppress("DEPRECATION") activity.onBackPressed(); screen.frame(3) }
}

/** Announcements are allowed unless a test says otherwise, so the announcements dialog stays away. */
fun startHub(intent: Intent? = null, notificationsGranted: Boolean = true): Hub {
    if (notificationsGranted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java) else Robolectric.buildActivity(MainActivity::class.java, intent)
    return Hub(controller.setup()).also { it.screen.frame(3) }
}
