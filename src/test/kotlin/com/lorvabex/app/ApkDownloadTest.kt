/*
 * Runs the whole download flow in MainActivity against a StandInServer, started before each test
 * and stopped after it. The first test goes from the catalog through download and validation to
 * the installer. While install permission is missing, Install APK leads to the unknown-sources
 * settings screen. Once the permission is granted, it leads to an ACTION_VIEW of a content URI.
 * The second test checks that an unapproved app shows its reason instead.
 */
package com.lorvabex.app

import android.content.Intent
import android.provider.Settings
import com.lorvabex.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** An approved APK downloads from its GitHub release and goes to the installer, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class ApkDownloadTest {
    private lateinit var server: StandInServer

    @Before fun start() { server = StandInServer.start() }
    @After fun stop() { server.stop() }

    /**
     * nextStartedActivity removes the intent it returns, so successive calls see successive
     * starts.
     */
    private fun Hub.nextStarted(): Intent {
        var intent: Intent? = null
        waitFor("an activity to start") { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    @Test
    fun anApprovedAppDownloadsValidatesAndInstalls() {
        val hub = startHub()
        // Launcher Plus Mod showing marks that the first refresh has brought the server's catalog.
        hub.waitFor("the refreshed catalog") { hub.shows("Launcher Plus Mod") }
        hub.screen.click("Latest")
        hub.screen.click("Sample Notes")
        hub.screen.click("Download APK")
        hub.waitForText("Install APK")
        assertTrue(hub.shows("APK validated. SHA-256 matches the configured checksum."))
        assertTrue(server.requests.any { it.startsWith("GET release-assets.githubusercontent.com/") })

        hub.screen.click("Install APK")
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, hub.nextStarted().action)
        assertEquals("Allow installation for Premium Hub, then return and tap Install APK again.", ShadowToast.getTextOfLatestToast())

        // Granting package installs on the shadow makes the next tap go to the installer.
        shadowOf(hub.activity.packageManager).setCanRequestPackageInstalls(true)
        hub.screen.click("Install APK")
        val install = hub.nextStarted()
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // Only the part before the last slash is compared, so the file name is not pinned.
        assertEquals("content://com.lorvabex.app.apk-files/apk-downloads/", install.dataString!!.substringBeforeLast('/') + "/")
        // The installer needs the read grant to open the content URI.
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun anUnapprovedAppShowsWhyItCannotBeDownloaded() {
        val hub = startHub()
        hub.waitFor("the refreshed catalog") { hub.shows("Launcher Plus Mod") }
        hub.screen.click("Latest")
        hub.screen.click("StreamBox")
        hub.waitForText("Download unavailable. StreamBox has not been approved for redistribution.")
    }
}
