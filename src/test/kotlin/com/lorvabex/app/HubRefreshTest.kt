package com.lorvabex.app

import android.os.Looper
import com.lorvabex.standin.StandInServer
import com.lorvabex.standin.StandInServer.Companion.CatalogHost
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start, and the catalog refresh from the stand-in server, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class HubRefreshTest {
    private var server: StandInServer? = null

    @After fun stop() { server?.stop() }

    /**
     * Opens search with a query that matches no entry, then waits for the refresh-failure notice.
     */
    private fun Hub.failedStateShows() {
        screen.click("Search")
        screen.type(SearchPlaceholder, "no such app")
        waitForText("The catalog could not refresh. The previous catalog is kept.")
    }

    @Test
    fun mainActivityStartsWithThePackagedCatalogAndRetriesSoonerAfterAFailedRefresh() {
        val hub = startHub()
        hub.scrollTo("Sample Notes")
        hub.scrollTo("Photo Frame")
        hub.failedStateShows()

        server = StandInServer.start()
        // The failed refresh is retried after 30 seconds, not 15 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        hub.screen.click("Reset filters")
        hub.waitFor("the retried refresh") { hub.shows("Launcher Plus Mod") }
    }

    @Test
    fun theServersCatalogIsShownAndCachedAndAnOlderVersionIsRefused() {
        server = StandInServer.start()
        val first = startHub()
        first.waitFor("the refreshed catalog") { first.shows("Launcher Plus Mod") }
        val cache = File(first.activity.filesDir, "catalog.json")
        val saved = cache.readText()
        assertTrue(saved.contains("\"catalogVersion\": 7"))
        first.controller.pause().stop().destroy()

        // The same file with the version lowered to 3 and one name changed, so "Old Launcher"
        // appearing would mean the stale answer was taken.
        val older = saved.replace("\"catalogVersion\": 7", "\"catalogVersion\": 3").replace("Launcher Plus Mod", "Old Launcher")
        server!!.respond(CatalogHost, "/v1/catalog", 200, older)
        val next = startHub()
        // The cached catalog wins over the packaged one, and the stale answer changes nothing.
        assertTrue(next.shows("Launcher Plus Mod"))
        next.failedStateShows()
        assertFalse(next.shows("Old Launcher"))
        // The file must match byte for byte, so even a rewrite with equal content in another
        // layout would fail here.
        assertTrue(cache.readText() == saved)
    }
}
