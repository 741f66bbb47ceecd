package com.lorvabex.app

import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The administrator screens open over MainActivity's window in their locked state, and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class AdminScreensTest {
    private fun open(content: @Composable (MainActivity) -> Unit): Hub {
        val hub = startHub()
        hub.activity.setContent { LorvaBexTheme { content(hub.activity) } }
        hub.screen.frame(5)
        return hub
    }

    @Test fun adminLoginShowsTheBackendIsNotConfigured() {
        val hub = open { AdminLoginScreen(HttpAdminGateway(it), {}, {}) }
        hub.waitForText("Administrator backend is not configured")
        hub.waitForText("Browser sign-in is awaiting identity configuration and verification.")
    }

    @Test fun catalogManagerAsksForSignIn() = open { CatalogManager(emptyList(), {}, HttpAdminGateway(it)) }.waitForText("Sign in required")

    /** A test's own gateway holding one online draft; its stored sign-in is revoked first, and the administrator signs in meanwhile. */
    private class TestCatalogGateway : CatalogAdminGateway {
        var session: AdminSession? = null
        val revoked = CompletableDeferred<Unit>()
        var published: String? = null
        override val configured = true
        override suspend fun authorize() = session
        override suspend fun logout() = revoked.await().let { true }
        override suspend fun login(username: String, password: String) = error("unused")
        override suspend fun drafts() = listOf(OnlineDraft(CatalogApp("sample-notes", "Sample Notes", "1.0", "", "Tools", "", "", false), 3))
        override suspend fun save(app: CatalogApp, revision: Long) = error("unused")
        override suspend fun validate(id: String, revision: Long) = emptyList<String>()
        override suspend fun publish(id: String, revision: Long, evidence: String) = 4L.also { published = "$id@$revision: $evidence" }
        override suspend fun delete(id: String, revision: Long) = error("unused")
        override suspend fun withdraw(id: String, revision: Long) = error("unused")
        override suspend fun send(session: AdminSession, draft: NotificationDraft, requestId: String) = error("unused")
    }

    @Test fun catalogManagerKeepsDraftsLoadedBeforeSignIn() {
        val gateway = TestCatalogGateway()
        val file = File(RuntimeEnvironment.getApplication().filesDir, "private-drafts.json")
        file.writeText("""{"privateDraftVersion":1,"drafts":[{"app":{"id":"sample-notes","name":"Sample Notes","category":"Tools"},"iconFile":""}]}""")
        val hub = open { CatalogManager(emptyList(), {}, gateway, file) }
        hub.waitForText("Sign in required")
        gateway.session = AdminSession("token", System.currentTimeMillis() + 600_000, "admin")
        gateway.revoked.complete(Unit)
        hub.waitForText("Sample Notes")
    }

    @Test fun confirmedPublicationPublishesWithTheOwnershipStatement() {
        val gateway = TestCatalogGateway().apply { session = AdminSession("token", System.currentTimeMillis() + 600_000, "admin") }
        val hub = open { CatalogManager(emptyList(), {}, gateway) }
        hub.waitForText("Refresh online drafts")
        hub.screen.click("Refresh online drafts")
        hub.waitForText("Private server draft · revision 3")
        hub.screen.click("Review publication")
        hub.waitForText("Publish Sample Notes?")
        hub.screen.nodes().first { SemanticsProperties.ToggleableState in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
        hub.screen.click("Publish APK & catalog")
        hub.waitFor("the publication") { gateway.published != null }
        assertEquals("sample-notes@3: Administrator confirmed they own this APK or have permission to distribute it.", gateway.published)
    }

    @Test fun notificationsAskForAdminAccess() = open { NotificationsScreen(emptyList(), {}, HttpAdminGateway(it)) }.waitForText("Admin access required")

    @Test fun deleteAppsAndWebsitesAsksForSignIn() =
        open { DeleteCatalogScreen(emptyList(), HttpAdminGateway(it), {}, {}) }.waitForText("Sign in as administrator to manage the catalog.")

    /** A test's own gateway that would deliver, so every refusal before delivery can be reached. */
    private class DeliveringGateway(var session: AdminSession?) : NotificationAdminGateway {
        override val deliveryConfigured = true
        override suspend fun authorize() = session
        override suspend fun send(session: AdminSession, draft: NotificationDraft, requestId: String) = NotificationResult.Accepted(requestId)
    }

    @Test fun notificationRulesRefuseInOrder(): Unit = runBlocking {
        val now = 1_000L
        val admin = AdminSession("token", now + 60_000, "admin")
        assertTrue(canManageNotifications(admin, now))
        assertFalse(canManageNotifications(admin.copy(role = "editor"), now))
        assertFalse(canManageNotifications(admin.copy(bearer = " "), now))
        assertFalse(canManageNotifications(admin.copy(expiresAtMillis = now), now))
        assertNull(authorizedNotificationSession(DeliveringGateway(admin.copy(role = "editor")), now))
        assertNull(authorizedNotificationSession(object : NotificationAdminGateway {
            override suspend fun authorize(): AdminSession = error("offline")
            override suspend fun send(session: AdminSession, draft: NotificationDraft, requestId: String) = error("unused")
        }, now))

        val draft = NotificationDraft("New apps", "Three apps were added.", "app:sample-notes")
        val ids = setOf("sample-notes")
        val request = UUID.randomUUID().toString()
        assertEquals(listOf("Title must contain 1–80 characters.", "Remove control characters.", "Choose an available catalog destination."),
            notificationErrors(NotificationDraft("", "Hi\u0007", "app:gone"), ids))
        fun reason(result: NotificationResult) = (result as NotificationResult.Failed).reason
        assertEquals("Administrator sign-in is required.", reason(submitNotification(DeliveringGateway(admin), null, draft, ids, request, now)))
        assertTrue(reason(submitNotification(UnconfiguredNotificationGateway, admin, draft, ids, request, now)).startsWith("Sending disabled."))
        assertEquals("Message must contain 1–240 characters.", reason(submitNotification(DeliveringGateway(admin), admin, draft.copy(message = ""), ids, request, now)))
        assertEquals("Invalid request identifier.", reason(submitNotification(DeliveringGateway(admin), admin, draft, ids, "42", now)))
        assertTrue(reason(submitNotification(DeliveringGateway(admin.copy(bearer = "other")), admin, draft, ids, request, now)).startsWith("Administrator session changed"))
        assertEquals(NotificationResult.Accepted(request), submitNotification(DeliveringGateway(admin), admin, draft, ids, request, now))
        assertEquals("Signed out. Session revoked.", adminLogoutStatus(true))
        assertTrue(adminLogoutStatus(false).startsWith("Signed out on this device."))
    }

    @Test fun httpGatewayRefusesEveryRequestAndDraftsNeedASession(): Unit = runBlocking {
        val context = startHub().activity
        val gateway = HttpAdminGateway(context)
        assertFalse(gateway.configured || gateway.deliveryConfigured)
        assertNull(gateway.authorize())
        assertEquals("Administrator features are not available in this build.", assertThrows(IllegalStateException::class.java) { runBlocking { gateway.login("admin", "password") } }.message)
        assertThrows(IllegalStateException::class.java) { runBlocking { gateway.delete("sample-notes", 1) } }
        // An id outside the catalog's id pattern never becomes a request path.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { gateway.delete("../sample notes", 1) } }

        val file = File(context.filesDir, "private-drafts.json")
        val store = CatalogDraftStore(file)
        assertNull(store.load())
        val draft = CatalogDraft(CatalogApp("sample-notes", "Sample Notes", "1.0", "", "Tools", "", "", true))
        assertEquals("Administrator authorization required.", assertThrows(IllegalArgumentException::class.java) { runBlocking { store.save(gateway, listOf(draft)) } }.message)
        assertThrows(IllegalArgumentException::class.java) { runBlocking { saveCatalogDrafts(gateway, draft, listOf(draft), context, store) } }
        assertFalse(file.exists())
        file.writeText("""{"privateDraftVersion":1,"drafts":[{"app":{"id":"sample-notes","name":"Sample Notes","category":"Tools"},"iconFile":""}]}""")
        assertEquals(listOf("sample-notes"), store.load()!!.map { it.app.id })
        file.writeText("""{"privateDraftVersion":2,"drafts":[]}""")
        assertThrows(IllegalArgumentException::class.java) { store.load() }
    }
}
