/*
 * Drives MainActivity through Robolectric as a user would: home, categories, search, latest,
 * details, the More menu, earning, privacy and back navigation. It also checks the matching,
 * sorting and link rules beneath these screens. Each test gets a new StandInServer. settledHub
 * waits until an app from the server's catalog shows, so assertions don't race the refresh.
 * Started activities are taken one by one from the activity shadow through started(). onlyABrowser
 * reshapes the package manager so links can be resolved against a browser, and then against
 * nothing.
 */
package com.lorvabex.app

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.lorvabex.standin.StandInServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** What MainActivity does for a user who browses, on the stand-in server's catalog and websites. */
@RunWith(RobolectricTestRunner::class)
class HubBrowsingTest {
    private lateinit var server: StandInServer

    @Before fun start() { server = StandInServer.start() }
    @After fun stop() { server.stop() }

    /** The hub once its first refresh has brought the server's catalog. */
    private fun settledHub() = startHub().also { hub -> hub.waitFor("the refreshed catalog") { hub.shows("Launcher Plus Mod") } }
    /**
     * nextStartedActivity removes the intent it returns, so calls in sequence walk through the
     * started intents.
     */
    private fun Hub.started(): Intent = checkNotNull(shadowOf(activity).nextStartedActivity) { "nothing was started" }
    /**
     * Reads a chooser: the shared intent sits in EXTRA_INTENT and carries the text in EXTRA_TEXT.
     */
    private fun Intent.shared() = getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)
    /**
     * Gives each name's index in the screen's texts, or -1 when it is not shown.
     */
    private fun Hub.order(vararg names: String) = screen.texts().let { texts -> names.map { texts.indexOf(it) } }

    /** Lets Android resolve https links to one browser, and refuse every other target. */
    private fun Hub.onlyABrowser() {
        // With checkActivities on, starting an intent that nothing resolves fails instead of being
        // recorded.
        shadowOf(activity.application).checkActivities(true)
        val browser = ComponentName("com.example.browser", "com.example.browser.Browse")
        shadowOf(activity.packageManager).addActivityIfNotPresent(browser)
        // Matches a VIEW intent with BROWSABLE and DEFAULT on an https link.
        shadowOf(activity.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE); addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https")
        })
    }

    @Test
    fun homeShowsSearchHeroCategoriesLatestWebsitesAndCommunity() {
        val hub = settledHub()
        listOf(SearchPlaceholder, "Discover premium apps", "Categories", "Streaming", "Latest apps", "YOUR ANDROID COLLECTION", "Home", "Latest", "More").forEach { assertTrue(it, hub.shows(it)) }
        // Featured apps are newest first.
        hub.scrollTo("StreamBox")
        val (newest, next) = hub.order("Launcher Plus Mod", "StreamBox")
        // A missing StreamBox would give next = -1 and an empty range, so this also proves both
        // are shown.
        assertTrue(newest in 0 until next)
        hub.scrollTo("Survey Rewards")
        hub.scrollTo("Join Telegram")
    }

    @Test
    fun aCategoryTileOpensItsFilteredSearchAndViewAllClearsIt() {
        val hub = settledHub()
        hub.screen.click("Gaming")
        listOf("Gaming", "1 result in this category", "Block Quest").forEach { assertTrue(it, hub.shows(it)) }
        assertFalse(hub.shows("StreamBox"))
        hub.screen.click("View All")
        assertTrue(hub.shows("Your catalog"))
        // Clearing the Gaming filter brings the count back to the full nine.
        assertTrue(hub.shows("9 results to explore"))
        hub.screen.click("Categories")
        hub.screen.click("Earning")
        hub.waitForText("Earning apps & websites")
    }

    @Test
    fun searchMatchesNameDescriptionOrCategoryAndWebsitesAndSaysWhenNothingMatched() {
        val hub = settledHub()
        hub.screen.click("Search")
        // type picks the field by its current text, so each later search names the previous query.
        hub.screen.type(SearchPlaceholder, "puzzle")
        assertTrue(hub.shows("Block Quest"))
        assertTrue(hub.shows("1 result to explore"))
        // Websites match too: survey finds Survey Rewards and no app.
        hub.screen.type("puzzle", "survey")
        assertTrue(hub.shows("Survey Rewards"))
        assertFalse(hub.shows("Block Quest"))
        hub.screen.type("survey", "no such thing")
        assertTrue(hub.shows("Nothing matched"))
        hub.screen.click("Reset filters")
        assertFalse(hub.shows("Nothing matched"))
    }

    @Test
    fun latestListsEveryAppNewestFirst() {
        val hub = settledHub()
        hub.screen.click("Latest")
        val positions = hub.order("Launcher Plus Mod", "StreamBox", "Block Quest", "Sample Notes")
        assertEquals(positions.sorted(), positions)
        // A missing name gives -1, which sorting would put first, so a non-negative first position
        // proves every name was found.
        assertTrue(positions.first() >= 0)
    }

    @Test
    fun detailsShowInformationAndAnOfficialPublisherGetsItsLinkInsteadOfADownload() {
        // With the server stopped the refresh fails, and the rest uses the catalog the hub has
        // without it.
        server.stop()
        val hub = startHub()
        hub.waitFor("the failed refresh") { !hub.shows("Refreshing the catalog…") }
        hub.screen.click("Sample Notes")
        listOf("APP DETAILS", "App information", "Tools", "Version", "1.0", "File size", "About this app", "A small notes app.", "Download APK").forEach { assertTrue(it, hub.shows(it)) }
        hub.back()
        hub.screen.click("Search")
        hub.screen.type(SearchPlaceholder, "YouTube")
        hub.screen.click("YouTube Premium")
        hub.screen.click("Open official YouTube")
        // An app with an official link shows that button instead of Download APK.
        assertFalse(hub.shows("Download APK"))
        assertEquals("https://www.youtube.com/premium", hub.started().dataString)
    }

    @Test
    fun theMenuListsOnlyUserDestinationsAndItsLinksWork() {
        val hub = settledHub()
        hub.screen.click("More")
        listOf("Latest apps", "Earning", "Telegram Channel", "Help & Support", "Privacy & About", "Share Premium Hub", "Explore the Hub").forEach { assertTrue(it, hub.shows(it)) }
        // Admin destinations never appear in the user's menu.
        assertFalse(hub.shows("Notifications") || hub.shows("Catalog Manager") || hub.shows("Delete apps & websites"))
        hub.screen.click("Dismiss menu")
        // Closing is awaited rather than checked at once.
        hub.waitFor("the menu to close") { !hub.shows("Telegram Channel") }

        hub.screen.click("More")
        hub.screen.click("Help & Support")
        // The first Telegram app is asked first.
        val support = hub.started()
        assertEquals("https://t.me/support_desk_example" to "org.telegram.messenger", support.dataString to support.`package`)
        hub.screen.click("More")
        hub.screen.click("Share Premium Hub")
        assertTrue(hub.started().shared()!!.startsWith("Premium Hub — Android app catalog."))

        // Now only a browser resolves. The retry carries no package, so it lands on the browser.
        hub.onlyABrowser()
        hub.screen.click("More")
        hub.screen.click("Help & Support")
        assertNull(hub.started().`package`)
        // With the browser removed nothing resolves, and a toast reports it.
        shadowOf(hub.activity.packageManager).removeActivity(ComponentName("com.example.browser", "com.example.browser.Browse"))
        hub.screen.click("More")
        hub.screen.click("Help & Support")
        assertEquals("Unable to open support. Check the Telegram link or install a browser or Telegram app.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theEarningScreenListsEarningAppsAndWebsitesAndJoinsTheChannel() {
        val hub = settledHub()
        hub.screen.click("More")
        hub.screen.click("Earning")
        hub.waitForText("Survey Rewards")
        assertTrue(hub.shows("Coin Tasks"))
        hub.screen.click("Join Telegram Channel")
        assertEquals("https://t.me/example_rewards", hub.started().dataString)
        // Open on the listed earning app leads to its details.
        hub.screen.click("Open")
        hub.waitForText("APP DETAILS")
        assertTrue(hub.shows("Coin Tasks"))

        // A 500 from the links host replaces the websites with the error line.
        server.respond(StandInServer.LinksHost, "/v1/links", 500, "{}")
        hub.screen.click("More")
        hub.screen.click("Earning")
        hub.waitForText("Websites could not be loaded. Try again later.")
    }

    @Test
    fun privacyAndAboutShowsTheNoticesAndSupport() {
        val hub = settledHub()
        hub.screen.click("More")
        hub.screen.click("Privacy & About")
        assertTrue(hub.shows("Premium Hub 1.0.19"))
        hub.screen.click("Open-source notices")
        val notices = hub.activity.assets.open("third-party/NOTICE.txt").bufferedReader().readText()
        // Only the first 40 characters of the bundled notice text are looked for on screen.
        assertTrue(hub.shows(notices.trim().take(40)))
        hub.screen.click("Telegram support")
        assertEquals("https://t.me/support_desk_example", hub.started().dataString)
    }

    @Test
    fun backClosesTheTopmostLayerOneAtATime() {
        val hub = settledHub()
        hub.screen.click("Latest")
        hub.screen.click("StreamBox")
        hub.screen.click("More")
        // Back closes the menu first, then details, then Latest; on home it finishes the activity.
        hub.back()
        hub.waitFor("the menu to close") { !hub.shows("Telegram Channel") }
        assertTrue(hub.shows("APP DETAILS"))
        hub.back()
        assertTrue(hub.shows("Latest apps") && !hub.shows("APP DETAILS"))
        hub.back()
        assertTrue(hub.shows("Discover premium apps"))
        hub.back()
        assertTrue(hub.activity.isFinishing)
    }

    @Test
    fun linksOpenOnlyPublicHttpsAndSharingSendsTheirText() {
        val hub = settledHub()
        // open returns null for a non-https link and starts nothing.
        assertNull(hub.activity.open("http://example.com/page"))
        assertNull(shadowOf(hub.activity).nextStartedActivity)
        hub.activity.open("https://example.com/page")
        // An accepted link carries only the BROWSABLE category.
        assertEquals(Intent.CATEGORY_BROWSABLE, hub.started().categories.single())
        hub.activity.shareEarningWebsite(EarningWebsite("x", "Task Market", "https://tasks.example.net/start", "b"))
        assertEquals("Task Market\nhttps://tasks.example.net/start", hub.started().shared())
        // A website with a non-https URL is not shared.
        hub.activity.shareEarningWebsite(EarningWebsite("x", "Bad", "ftp://tasks.example.net", "b"))
        assertNull(shadowOf(hub.activity).nextStartedActivity)
        // Nothing is registered to resolve the link now, so open falls back to the toast.
        shadowOf(hub.activity.application).checkActivities(true)
        hub.activity.open("https://example.com/page")
        assertEquals("No browser is available to open this link.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rulesTheBrowsingRestsOn() {
        // One string gives id, name and category; for example, Video Players & Editors gives the
        // id video-players-&-editors.
        fun app(category: String, date: String = "") = CatalogApp(category.lowercase().replace(' ', '-'), category, "", "", category, "", "", false, releaseDate = date)
        assertTrue(matches(app("Mod"), "Mod Apps") && matches(app("Modded games"), "Mod Apps"))
        // Model and Modded both begin with Mod, yet only Modded matches, so this is not a plain
        // prefix test.
        assertFalse(matches(app("Model kits"), "Mod Apps"))
        assertTrue(matches(app("Video Players & Editors"), "Streaming") && matches(app("Communication"), "Social"))
        // Tool is a substring of Tools, yet it doesn't match, so matching is not by substring
        // either.
        assertFalse(matches(app("Tools"), "Tool"))
        val older = app("A", "2025-01-01"); val undated = app("B"); val first = app("C", "2025-02-02"); val second = app("D", "2025-02-02")
        // D is placed before C although both share a date and C came first in the input; an
        // undated app sorts last.
        assertEquals(listOf(second, first, older, undated), latestCatalog(listOf(older, first, undated, second)))
        assertEquals("https://example.com/a", publicHttps("https://example.com/a"))
        // Rejected in turn: http, user info, localhost, a private IP, a .local name, a dotless
        // host, and text that is no URL.
        listOf("http://example.com", "https://user@example.com", "https://localhost/a", "https://10.0.0.1/a", "https://printer.local/a", "https://intranet/a", "not a url").forEach { assertNull(it, publicHttps(it)) }
        assertEquals("https://t.me/SampleChannel", earningChannelUrl(" https://t.me/SampleChannel/ ".trimEnd('/', ' ') + " "))
        assertEquals("https://t.me/+AbC-1", earningChannelUrl("https://t.me/+AbC-1"))
        // Rejected in turn: the joinchat and share paths, another host, a query, and plain http.
        listOf("https://t.me/joinchat", "https://t.me/share", "https://example.com/SampleChannel", "https://t.me/a?b=c", "http://t.me/a").forEach { assertNull(it, earningChannelUrl(it)) }
        assertTrue(adminDestinationVisible("Home", false, false))
        // The admin destinations stay hidden even with either of the two flags true.
        assertFalse(adminDestinationVisible("Notifications", true, false))
        assertFalse(adminDestinationVisible("Catalog Manager", false, true))
    }
}
