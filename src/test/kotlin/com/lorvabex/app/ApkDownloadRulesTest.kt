/*
 * Checks the rules behind an approved APK download against a real sample APK and the bundled
 * release-downloads.json approvals. The fields build the approval for sample-notes and the ApkSpec
 * that downloadPlan derives from it. Each test varies one part of that spec, that approval or a
 * transfer response, then asserts the outcome. transferApk gets a lambda that answers with a
 * canned TransferResponse, so no network is used. The cancel test is the exception: it runs
 * ApkDownloads against StandInServer.
 */
package com.lorvabex.app

import android.os.Looper
import com.lorvabex.standin.StandInServer
import java.io.ByteArrayInputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The rules the approved APK download rests on. */
@RunWith(RobolectricTestRunner::class)
class ApkDownloadRulesTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A relative path, so the tests must run from a directory where it resolves.
     */
    private val apk = File("stubs/server/data/release-assets.githubusercontent.com/example-org/sample-notes/releases/download/v1.0/sample-notes.apk").readBytes()
    private val approvals = releaseApprovals(context.assets.open("release-downloads.json").bufferedReader().readText())
    private val app = CatalogApp("sample-notes", "Sample Notes", "1.0", "", "Tools", "", "", false, packageName = "com.example.samplenotes")
    /**
     * The !! means that if the bundled approval ever stops giving a complete spec, every test in
     * the class fails at construction.
     */
    private val spec = downloadPlan(app, effectiveApproval(app, approvals)).spec!!
    /**
     * Finished files land here, next to a staging subdirectory that must be empty after any
     * failure.
     */
    private val root = File(context.filesDir, "downloads")

    @Test
    fun releaseAssetUrlAcceptsOnlyDirectGithubReleaseApks() {
        // Surrounding spaces are trimmed, so the padded URL gives back the same value.
        assertEquals(spec.url, releaseAssetUrl(" ${spec.url} "))
        // Each rejected URL differs from an accepted one in a single part: plain http, a port, a
        // query, a non-download path, a non-.apk name, or another host.
        listOf(
            "http://github.com/o/r/releases/download/v1/a.apk",
            "https://github.com:8443/o/r/releases/download/v1/a.apk",
            "https://github.com/o/r/releases/download/v1/a.apk?x=1",
            "https://github.com/o/r/releases/latest/a.apk",
            "https://github.com/o/r/releases/download/v1/a.zip",
            "https://example.com/o/r/releases/download/v1/a.apk",
        ).forEach { assertNull(it, releaseAssetUrl(it)) }
    }

    @Test
    fun downloadPlanGivesASpecOnlyForACompleteApprovedRelease() {
        assertEquals("com.example.samplenotes", spec.packageName)
        val approved = approvals.getValue("sample-notes")
        assertTrue(downloadPlan(app, null).reason.contains("has not been approved"))
        assertTrue(downloadPlan(app, approved.copy(approved = false)).reason.contains("has not been approved"))
        // A URL that is not a release asset yields the same reason as a default DownloadPlan.
        assertEquals(DownloadPlan().reason, downloadPlan(app, approved.copy(url = "https://example.com/a.apk")).reason)
        assertTrue(downloadPlan(app, approved.copy(sha256 = null)).reason.contains("SHA-256"))
        // Without a size there is no spec at all.
        assertNull(downloadPlan(app, approved.copy(sizeBytes = null)).spec)
        // A complete, authorized record of an official catalog wins over the local approval.
        val published = app.copy(download = spec.url, authorized = true, versionCode = 1, sizeBytes = spec.sizeBytes!!, sha256 = spec.sha256!!, publishedCatalogRecord = true)
        assertEquals(ApprovalSource.PublishedCatalog, effectiveApproval(published, approvals)?.source)
        // Once authorized is false, the published record no longer qualifies and the local
        // approval applies again.
        assertEquals(ApprovalSource.Local, effectiveApproval(published.copy(authorized = false), approvals)?.source)
    }

    /**
     * Ignores the requested URL and always answers with the given status, the APK content type,
     * the byte count, an optional Location and a new stream over the bytes on every open.
     */
    private fun respond(bytes: ByteArray, status: Int = 200, location: String? = null) = { _: String ->
        TransferResponse(status, "application/vnd.android.package-archive", bytes.size.toLong(), location, { ByteArrayInputStream(bytes) }, {})
    }
    /**
     * The archive inspection handed to both transferApk and validateApk.
     */
    private val inspect = { file: File, expected: ApkSpec -> checkArchive(context, file, expected) }

    @Test
    fun transferChecksTheArchiveAndLeavesNoFileWhenAChecksOrPackageFails() {
        // The progress callback is a no-op here.
        val file = transferApk(spec, root, inspect, { _, _, _ -> }, respond(apk))
        assertEquals(apk.size.toLong(), file.length())
        validateApk(file, spec, inspect)

        // Bumping the last byte keeps the length, so only the SHA-256 comparison can reject it.
        val corrupted = apk.copyOf().also { it[it.size - 1] = (it.last() + 1).toByte() }
        assertEquals("APK checksum does not match the approved catalog file.",
            assertThrows(IllegalArgumentException::class.java) { transferApk(spec, root, inspect, { _, _, _ -> }, respond(corrupted)) }.message)
        val otherPackage = spec.copy(packageName = "com.example.other")
        assertEquals("APK package or version does not match the approved catalog file.",
            transferError(runCatching { transferApk(otherPackage, root, inspect, { _, _, _ -> }, respond(apk)) }.exceptionOrNull()!!))
        assertEquals("The download was redirected away from GitHub Releases.",
            assertThrows(IllegalArgumentException::class.java) { transferApk(spec, root, inspect, { _, _, _ -> }, respond(apk, 302, "https://files.example.com/a.apk")) }.message)
        // After three failed transfers only the first good file remains and staging is empty, so
        // each failure removed its partial file.
        assertEquals(listOf(file.name), root.listFiles()!!.filter { it.isFile }.map { it.name })
        assertEquals(emptyList<String>(), File(root, "staging").list()!!.toList())
    }

    @Test
    fun cancelKeepsWhereItStoppedAndTheCancelledJobsResultIsIgnored() {
        val server = StandInServer.start()
        try {
            val downloads = ApkDownloads(context)
            downloads.start("sample-notes", spec)
            // Cancelled once its request has reached the server, so the job is sure to finish and
            // post; its posts wait on the main Looper, which this wait doesn't idle.
            waitUntil { server.requests.any { it.startsWith("GET github.com/") } }
            downloads.cancel("sample-notes")
            val cancelled = downloads.state("sample-notes", spec)
            assertEquals(DownloadStage.Cancelled, cancelled.stage)
            // The cancelled state keeps the total known for the spec, not zero.
            assertEquals(spec.sizeBytes, cancelled.total)
            // The executor runs one job at a time, so once a later job has ended, so has the
            // cancelled one, and its post, queued first, has run and been dropped.
            downloads.start("later", spec)
            waitUntil {
                // The main Looper is idled inside the poll so the queued posts, the cancelled
                // job's among them, actually run.
                shadowOf(Looper.getMainLooper()).idle()
                downloads.state("later", spec).stage !in setOf(DownloadStage.Downloading, DownloadStage.Validating)
            }
            assertEquals(cancelled, downloads.state("sample-notes", spec))
        } finally {
            server.stop()
        }
    }

    /**
     * Polls every 5 ms and fails with "timed out" after 10 seconds. done is checked first, so a
     * condition that already holds returns at once.
     */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
        }
    }
}
