/*
 * Runs an on-device editor for private catalog drafts that is gated by an administrator session
 * from a notification gateway. On entry one effect loads the drafts from a CatalogDraftStore on
 * the IO dispatcher, removes orphaned APK files and reads the session, while a second effect tries
 * to sign in when the gateway is a CatalogAdminGateway. The user opens one draft into `form`,
 * imports an APK through the system document picker to fill in the file-derived fields, checks
 * `draftErrors`, previews, and saves or deletes through `persist`. `entries`, `form`, `editingId`,
 * `busy`, `importing` and `status` are the state shared across these steps. `saveCatalogDraft` is
 * a separate entry point that checks authorization, then validates, then writes an encoded catalog
 * to a CatalogCache.
 */
package com.lorvabex.app

import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Checks in a fixed order: with no authorized session `requireNotNull` throws
 * IllegalArgumentException before any validation or write happens, and invalid apps throw from
 * `validateCatalogApps` before the cache is touched. The cache receives the encoded text together
 * with `parseCatalog` as its callback.
 */
suspend fun saveCatalogDraft(gateway: NotificationAdminGateway, apps: List<CatalogApp>, file: File) {
    requireNotNull(authorizedNotificationSession(gateway)) { "Administrator authorization required." }
    validateCatalogApps(apps)
    CatalogCache(file).save(encodeCatalog(apps, false)) { parseCatalog(it) }
}

/**
 * Without `privateDraftFile` the drafts live in `catalog-drafts.json` under the app's files
 * directory, and without `gateway` the screen uses `UnconfiguredNotificationGateway`.
 */
@Composable
fun CatalogManager(
    apps: List<CatalogApp>,
    back: () -> Unit,
    gateway: NotificationAdminGateway = UnconfiguredNotificationGateway,
    privateDraftFile: File? = null,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current

    // Stays null until an effect sets it, and any null or unauthorized value makes the screen show
    // only the sign-in panel.
    var adminSession by remember { mutableStateOf<AdminSession?>(null) }
    var loading by remember { mutableStateOf(true) }
    var entries by remember { mutableStateOf<List<CatalogDraft>>(emptyList()) }
    // Holds the id of the saved draft that the form replaces, or null for a new app. Both
    // validation and saving drop the draft with this id from `entries` so the form does not
    // collide with itself.
    var editingId by remember { mutableStateOf<String?>(null) }
    var form by remember { mutableStateOf<CatalogDraft?>(null) }
    // Every field change sets this back to false, so a preview only shows values that were current
    // when Preview was tapped.
    var preview by remember { mutableStateOf(false) }
    var status by remember { mutableStateOf("") }
    // `busy` covers loading and saving, while `importing` covers APK verification, and several
    // buttons check both flags.
    var busy by remember { mutableStateOf(false) }
    var deleteId by remember { mutableStateOf<String?>(null) }
    var importing by remember { mutableStateOf(false) }
    // Keyed on the context and the override file, so a change to either creates a new store, and
    // that in turn restarts the load effect below.
    val store = remember(context, privateDraftFile) { CatalogDraftStore(privateDraftFile ?: File(context.filesDir, "catalog-drafts.json")) }

    // Restarts whenever the gateway or the store changes, which reloads the drafts and reads the
    // session again.
    LaunchedEffect(gateway, store) {
        busy = true
        // A null load becomes an empty list. `also` hands the loaded drafts to
        // `RawApk.deleteOrphanFiles` before they reach state.
        runCatching { withContext(Dispatchers.IO) { store.load().orEmpty().also(RawApk::deleteOrphanFiles) } }
            .onSuccess {
                // Drafts are kept even without a session: the sign-in panel hides them, and the
                // sign-in effect below may still obtain one, after which a save must not drop them.
                adminSession = authorizedNotificationSession(gateway)
                entries = it
            }
            .onFailure { error ->
                adminSession = null
                entries = emptyList()
                // `runCatching` also catches coroutine cancellation, so it is rethrown here to let
                // the effect cancel normally instead of showing the unavailable message.
                status = when (error) {
                    is java.util.concurrent.CancellationException -> throw error
                    else -> "Private drafts are temporarily unavailable on this device."
                }
            }
        loading = false
        busy = false
    }
    // Keyed on Unit, so it runs once while this composable stays in the composition and ignores
    // later gateway changes.
    LaunchedEffect(Unit) {
        if (gateway !is CatalogAdminGateway) return@LaunchedEffect
        runCatching {
            // Any failure in either call clears the session and shows the sign-in message built
            // from the exception.
            gateway.signOutIfUnauthorized()
            adminSession = gateway.ensureAdminSession()
        }.onFailure { adminSession = null; status = AdminSignIn(it).body }
    }

    // Does nothing when the picker is cancelled (null uri) or when no authorized session exists at
    // the time the result arrives.
    val importApk = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null && canManageNotifications(adminSession)) scope.launch {
            importing = true
            status = ""
            runCatching {
                val imported = withContext(Dispatchers.IO) {
                    // The callback receives a SHA-256 value and reports whether any loaded draft
                    // already has it.
                    RawApk.verifyImportedApk(context, uri) { updated -> entries.any { it.app.sha256 == updated } }
                }
                // Keeps the display version the user typed, because the verified draft does not
                // carry that field.
                imported.copy(app = imported.app.copy(displayVersion = form?.app?.displayVersion.orEmpty()))
            }.onSuccess { draft ->
                form = form?.copy(app = draft.app, apk = draft.apk)
                preview = false
                status = "APK verified. Icon, size and package details were read from the file."
            }.onFailure { form = form?.copy(apk = null); status = "APK not verified: ${it.message ?: "Please choose another file."}" }
            importing = false
        }
    }

    // Saves (edited != null) or deletes (edited == null) private drafts off the main thread.
    fun persist(next: List<CatalogDraft>, edited: CatalogDraft? = null) {
        // State changes after the save are applied only if the session is still authorized when it
        // finishes; otherwise no field changes except `busy`, which is always cleared.
        scope.launch {
            focusManager.clearFocus()
            busy = true
            val result = runCatching { withContext(Dispatchers.IO) { saveCatalogDrafts(gateway, edited, next, context, store) } }
            if (canManageNotifications(adminSession)) {
                result.onSuccess {
                    entries = next
                    form = null
                    preview = false
                    deleteId = null
                    // A non-null `edited` marks a save, and a null one marks a delete from the
                    // confirmation dialog.
                    status = if (edited != null) "Private draft saved. Reopen it here to edit. Nothing was published or notified." else "Draft deleted from this device. The published catalog is unchanged."
                }.onFailure { status = "Draft not saved: ${it.message ?: "Please select the APK again and retry."}" }
            }
            busy = false
        }
    }

    PremiumScaffold(topBar = {
        Row(Modifier.fillMaxWidth().statusBarsPadding().padding(8.dp).pointerInput(Unit) { clearFocusOnTap(focusManager) }, verticalAlignment = Alignment.CenterVertically) {
            IconButton(back, enabled = !busy) { Glyph(R.drawable.ic_chevron_left, tint = Accent) }
            Text("Catalog Manager", Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
        }
    }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Shows one of three states: loading, sign-in required, or the editor.
            if (loading) CircularProgressIndicator()
            else if (!canManageNotifications(adminSession)) HubPanel { Text("Sign in required", fontWeight = FontWeight.Bold); Text(AdminSignIn(UnauthorizedNotificationAdminException()).body, color = Secondary) }
            else {
                adminSession?.let { AudiencePanel(it); EarningWebsitesAdmin(it) }
                Text("Private drafts", color = Accent, style = MaterialTheme.typography.titleMedium)
                Text("Save and review on this device. Publishing and notifications are separate, manual actions.", color = Secondary)
                val current = form
                if (current == null) {
                    // Picking an online app opens the local draft with the same id, with its app
                    // data replaced, or starts a new draft. In both cases the SHA-256 is blanked
                    // so the APK has to be verified again.
                    if (gateway is CatalogAdminGateway) OnlineCatalogPanel(gateway, entries, apps, busy) { app ->
                        val existing = entries.firstOrNull { it.app.id == app.id }
                        editingId = existing?.app?.id
                        form = existing?.copy(app = app.copy(sha256 = "")) ?: CatalogDraft(app.copy(sha256 = ""))
                        preview = false; status = ""
                    }
                    // A new draft starts with every text field empty, the category "Tools" and the
                    // flag set to false, and `editingId` null marks it as new.
                    Button({ editingId = null; form = CatalogDraft(CatalogApp("", "", "", "", "Tools", "", "", false)); preview = false; status = "" }, enabled = !busy && !importing) { Text("Add another app") }
                    if (entries.isEmpty()) Text("No private drafts yet.", color = Secondary)
                    entries.forEach { draft -> HubPanel {
                        Text(draft.app.name, style = MaterialTheme.typography.titleMedium)
                        Text(draft.app.id, color = Secondary)
                        Text(draft.apk?.let { "${it.filename} · ${draft.app.sizeBytes} bytes" } ?: "Select the APK again to verify this older draft.", color = Secondary, style = MaterialTheme.typography.bodySmall)
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            OutlinedButton({ editingId = draft.app.id; form = draft; preview = false; status = "" }, enabled = !busy && !importing) { Text("Edit") }
                            OutlinedButton({ deleteId = draft.app.id }, enabled = !busy && !importing) { Text("Delete") }
                        }
                    } }
                    if (apps.isNotEmpty()) {
                        Text("Start from a catalog entry", style = MaterialTheme.typography.titleMedium)
                        // Unlike the online panel, this keeps an existing draft with the same id
                        // unchanged and builds a draft from the catalog entry only when none
                        // exists.
                        apps.forEach { app -> TextButton({ editingId = entries.firstOrNull { it.app.id == app.id }?.app?.id; form = entries.firstOrNull { it.app.id == app.id } ?: CatalogDraft(app.copy(sha256 = "")); preview = false; status = "" }, enabled = !busy && !importing) { Text("Prepare edit: ${app.name}") } }
                    }
                } else {
                    val app = current.app
                    Text(if (editingId == null) "Add New App" else "Edit app draft", style = MaterialTheme.typography.titleLarge)
                    CatalogField("App Name", app.name, !busy) { form = current.copy(app = app.copy(name = it)); preview = false; status = "" }
                    OutlinedButton({ importApk.launch(arrayOf("application/vnd.android.package-archive", "application/octet-stream")) }, enabled = !busy) { Text("Select APK File") }
                    Text(current.apk?.let { "APK File: ${it.filename}" } ?: "No APK selected", color = Secondary)
                    CatalogField("Version shown to users (optional)", app.displayVersion, !busy) { form = current.copy(app = app.copy(displayVersion = it)); preview = false; status = "" }
                    Text("Leave version empty to use the APK version. Size, icon and other details are read from the file.", color = Secondary, style = MaterialTheme.typography.bodySmall)
                    CatalogField("About this app", app.description, !busy, multiline = true) { form = current.copy(app = app.copy(description = it)); preview = false; status = "" }
                    // Holds whether the category menu is open. It is remembered inside the form
                    // branch, so it resets when the form closes.
                    var category by remember { mutableStateOf(false) }
                    Box { OutlinedButton({ category = true }, enabled = !busy) { Text("Category: ${app.category}") }; DropdownMenu(category, { category = false }) { listOf("Streaming", "Earning", "Gaming", "Tools", "Mod Apps").forEach { categoryName -> DropdownMenuItem({ Text(categoryName) }, { form = current.copy(app = app.copy(category = categoryName)); preview = false; status = ""; category = false }) } } }
                    // Validates against every other draft. For example, when editing draft "a"
                    // with entries [a, b], only [b] is checked.
                    val errors = draftErrors(current, entries.filterNot { it.app.id == editingId })
                    if (errors.isNotEmpty()) HubPanel { errors.forEach { Text(it, color = Secondary, style = MaterialTheme.typography.bodySmall) } }
                    OutlinedButton({ focusManager.clearFocus(); preview = true }, enabled = errors.isEmpty() && !busy) { Text("Preview") }
                    if (preview) DraftPreview(current)
                    // Replaces the edited draft instead of adding a copy: with entries [a, b] and
                    // editingId "a", the saved list is [b, a'], where a' has a blank SHA-256.
                    Button({ persist(entries.filterNot { it.app.id == editingId } + current.copy(app = app.copy(sha256 = "")), current) }, enabled = errors.isEmpty() && !busy && !importing) { Text("Save Draft") }
                    // Leaves `editingId` as it is, because every path that opens the form sets it
                    // again.
                    TextButton({ form = null; preview = false }, enabled = !busy) { Text("Cancel") }
                }
                if (busy) CircularProgressIndicator()
                // The polite live region lets screen readers announce each new status without
                // interrupting.
                if (status.isNotBlank()) Text(status, color = Secondary, modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite })
            }
        }
    }
    // The dialog cannot be dismissed while a save is running. Confirming saves the list without
    // that id, and a successful save clears `deleteId`, which closes the dialog.
    if (deleteId != null) AlertDialog(
        onDismissRequest = { if (!busy) deleteId = null },
        confirmButton = { TextButton({ persist(entries.filterNot { it.app.id == deleteId }) }, enabled = !busy) { Text("Delete") } },
        dismissButton = { TextButton({ deleteId = null }, enabled = !busy) { Text("Cancel") } },
        title = { Text("Delete private draft?") },
    )
}

/**
 * Shows three lines at minimum when multiline and one otherwise, and it passes every edit straight
 * to `change`.
 */
@Composable private fun CatalogField(label: String, value: String, enabled: Boolean, multiline: Boolean = false, change: (String) -> Unit) = OutlinedTextField(value, change, Modifier.fillMaxWidth(), enabled = enabled, label = { Text(label) }, minLines = if (multiline) 3 else 1, shape = ControlShape)

/**
 * Text that does not parse reports 0 to `change`. The field is marked as an error when it is
 * non-empty and is not a positive Long, so "abc" and "0" are errors and empty is not.
 */
@Composable private fun CatalogNumber(label: String, value: Long, enabled: Boolean, change: (Long) -> Unit) { var text by remember(value) { mutableStateOf(value.takeIf { it > 0 }?.toString().orEmpty()) }; OutlinedTextField(text, { text = it; change(it.toLongOrNull() ?: 0) }, Modifier.fillMaxWidth(), enabled = enabled, label = { Text(label) }, isError = text.isNotEmpty() && text.toLongOrNull()?.let { it <= 0 } != false, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), shape = ControlShape) }

/**
 * Renders a read-only card with the draft's icon, name, category, version, size, package, release
 * date, download note and SHA-256.
 */
@Composable
fun DraftPreview(draft: CatalogDraft) {
    val context = LocalContext.current
    // Decodes the local icon only when its canonical path sits directly inside `admin-icons` under
    // the files directory and the file is at most 1,000,000 bytes. Canonicalizing first means a
    // path such as `admin-icons/../x` fails the parent check, and any failure yields null.
    val icon = remember(draft.iconFile) { runCatching { val file = File(draft.iconFile).canonicalFile; require(file.parentFile == File(context.filesDir, "admin-icons").canonicalFile && file.length() <= 1_000_000); BitmapFactory.decodeFile(file.absolutePath)?.asImageBitmap() }.getOrNull() }
    HubPanel {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(56.dp)) {
                // A non-blank remote icon URL takes precedence, then the decoded local bitmap,
                // then a generic grid glyph.
                if (draft.app.iconUrl.isNotBlank()) RemoteCatalogIcon(draft.app.iconUrl) else icon?.let { Image(it, null, Modifier.fillMaxSize()) } ?: Glyph(R.drawable.ic_grid)
            }
            Column(Modifier.weight(1f)) { Text(draft.app.name, style = MaterialTheme.typography.titleMedium); Text(draft.app.category, color = Secondary) }
        }
        Text(draft.app.description)
        Text("v${draft.app.version} (${draft.app.versionCode}) · ${draft.app.sizeBytes} bytes", color = Secondary)
        Text(draft.app.packageName, color = Secondary)
        Text("Release date: ${draft.app.releaseDate}", color = Secondary)
        // The wording depends only on whether a download URL is set, and both variants label the
        // entry as a private draft.
        Text(if (draft.app.download.isBlank()) "Private draft · no public download URL" else "Private draft · public URL still requires verification", color = Accent)
        Text("SHA-256: ${draft.app.sha256}", color = Secondary, style = MaterialTheme.typography.bodySmall)
    }
}
