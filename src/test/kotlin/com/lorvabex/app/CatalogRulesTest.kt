/*
 * Tests the catalog fetch, parse, version check and cache, the earning-website list and the daily
 * visit count, each as a direct function call. The calls go to a StandInServer whose answers a
 * test can override with respond(). A new server is started before every test and stopped after
 * it, so an override lasts only for that test.
 */
package com.lorvabex.app

import com.lorvabex.standin.StandInServer
import com.lorvabex.standin.StandInServer.Companion.CatalogHost
import com.lorvabex.standin.StandInServer.Companion.LinksHost
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the catalog refresh, the earning websites and the visit count rest on. */
@RunWith(RobolectricTestRunner::class)
class CatalogRulesTest {
    private lateinit var server: StandInServer
    private val endpoint = "https://catalog-staging.example/v1/catalog"

    @Before fun start() { server = StandInServer.start() }
    @After fun stop() { server.stop() }

    @Test
    fun fetchCatalogRefusesANonPublicRedirectAndAnOversizeBody() {
        // The redirect targets a private address, so following it is refused with this message.
        server.respond(CatalogHost, "/v1/catalog", 302, "", mapOf("Location" to "https://10.0.0.1/v1/catalog"))
        assertEquals("Catalog redirect must use public HTTPS", assertThrows(IllegalStateException::class.java) { fetchCatalog(endpoint) }.message)
        // One byte over MAX_CATALOG_BYTES is enough to be rejected.
        server.respond(CatalogHost, "/v1/catalog", 200, ByteArray(MAX_CATALOG_BYTES + 1) { ' '.code.toByte() })
        assertThrows(IllegalArgumentException::class.java) { fetchCatalog(endpoint) }
        // Plain http is refused with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { fetchCatalog("http://catalog-staging.example/v1/catalog") }
    }

    @Test
    fun parseCatalogIsStrictForTheOfficialFormAndOnlyItsCompleteVersionedRecordsAreEligible() {
        val body = fetchCatalog(endpoint, true)
        assertTrue(parseCatalog(body, allowCatalogApproval = true).all { it.publishedCatalogRecord })
        // Records are eligible only when allowCatalogApproval is true; the default parse marks
        // none of them.
        assertFalse(parseCatalog(body).any { it.publishedCatalogRecord })
        // With complete set to false, no record is eligible even though approval is allowed.
        assertFalse(parseCatalog(body.replace("\"complete\": true", "\"complete\": false"), true).any { it.publishedCatalogRecord })
        // The object form is validated strictly: an app without its SHA-256 fails the whole catalog.
        assertThrows(IllegalArgumentException::class.java) { parseCatalog(body.replaceFirst(Regex("\"sha256\"\\s*:\\s*\"[0-9a-f]{64}\""), "\"sha256\": \"\""), true) }
        // A bare array is lenient and never eligible.
        val lenient = parseCatalog("""[{"id":"a-1","name":"A","category":"Whatever"}]""", true).single()
        assertFalse(lenient.publishedCatalogRecord)
        // An empty array counts as an invalid catalog, not an empty one.
        assertThrows(IllegalArgumentException::class.java) { parseCatalog("[]") }
    }

    @Test
    fun requireCatalogVersionRejectsOnlyAnOlderVersion() {
        // With nothing stored, any version passes; an equal version passes; an older one, or a
        // bare array with no version, fails.
        requireCatalogVersion(null, """{"catalogVersion":1}""")
        requireCatalogVersion("""{"catalogVersion":5}""", """{"catalogVersion":5}""")
        assertThrows(IllegalArgumentException::class.java) { requireCatalogVersion("""{"catalogVersion":5}""", """{"catalogVersion":4}""") }
        assertThrows(IllegalArgumentException::class.java) { requireCatalogVersion("""{"catalogVersion":5}""", "[]") }
    }

    @Test
    fun catalogCacheLoadsNothingFromAMissingEmptyOrInvalidFileAndReplacesAtomically() {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "catalog.json")
        val cache = CatalogCache(file)
        // load returns null rather than throwing for a missing, empty or unparsable file.
        assertNull(cache.load { parseCatalog(it) })
        file.writeText("")
        assertNull(cache.load { parseCatalog(it) })
        file.writeText("{not json")
        assertNull(cache.load { parseCatalog(it) })
        val valid = """[{"id":"a-1","name":"A","category":"Tools"}]"""
        cache.save(valid) { parseCatalog(it) }
        // load hands back the raw body text, not the parsed apps.
        assertEquals(valid, cache.load { parseCatalog(it) })
        // A body the validator refuses leaves the previous file in place.
        assertThrows(IllegalArgumentException::class.java) { cache.save("[]") { parseCatalog(it) } }
        assertEquals(valid, file.readText())
        // The refused save leaves no catalog.json.tmp behind.
        assertFalse(File(file.parentFile, "catalog.json.tmp").exists())
    }

    @Test
    fun earningWebsitesAreReadAndOneBadLinkFailsTheList() {
        // The server's default answer gives these three websites in this order.
        assertEquals(listOf("Survey Rewards", "Task Market", "Cashback Club"), runBlocking { earningWebsites() }.map { it.name })
        // A single plain-http link fails the whole list, not just that entry.
        server.respond(LinksHost, "/v1/links", 200, """{"links":[{"id":"x","name":"X","url":"http://plain.example.com","benefit":"b"}]}""")
        assertEquals("Invalid website link", assertThrows(IllegalStateException::class.java) { runBlocking { earningWebsites() } }.message)
        // An iconUrl on a host other than the link's fails with IllegalArgumentException.
        server.respond(LinksHost, "/v1/links", 200, """{"links":[{"id":"x","name":"X","url":"https://ok.example.com","benefit":"b","iconUrl":"https://elsewhere.example.com/i.png"}]}""")
        assertThrows(IllegalArgumentException::class.java) { runBlocking { earningWebsites() } }
    }

    @Test
    fun recordAudienceSendsOneVisitADayAndMarksTheDayOnlyAfterSuccess() {
        val context = RuntimeEnvironment.getApplication()
        val preferences = context.getSharedPreferences("audience-count", 0)
        // With a 503, the visit still reaches the server but sentAt is not stored, so a later call
        // tries again.
        server.respond(StandInServer.VisitHost, "/v1/visit", 503)
        recordAudience(context)
        awaitAudienceThreads()
        assertEquals(1, server.visits.size)
        assertFalse(preferences.contains("sentAt"))
        // Restarting the server drops the 503 override and the visits it recorded.
        server.stop(); server = StandInServer.start()
        recordAudience(context)
        awaitAudienceThreads()
        assertTrue(preferences.contains("sentAt"))
        assertTrue(server.visits.single().contains("\"channel\":\"app\""))
        // A third call on the same day sends nothing, so the count stays at one.
        recordAudience(context)
        awaitAudienceThreads()
        assertEquals(1, server.visits.size)
    }

    /** recordAudience sends from its own "audience-count" thread: waits for every such thread to end. */
    private fun awaitAudienceThreads() =
        Thread.getAllStackTraces().keys.filter { it.name == "audience-count" }.forEach { it.join(10_000) }
}
