/*
 * Composable panel that moves local catalog drafts to the server as private drafts through the
 * gateway, then lets the user review and publish them, delete them, or remove apps from the
 * catalog. Each server button goes through action, which runs a helper on the composition's
 * coroutine scope and hands it the state holders it may update. The helper's returned string, or
 * its failure, becomes the status text. The three nullable holders publishDraft, removeApp and
 * unpublishDraft each open a confirmation dialog while non-null. Buttons are disabled while busy
 * or parentBusy is true.
 */
package com.lorvabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun OnlineCatalogPanel(
    gateway: CatalogAdminGateway,
    local: List<CatalogDraft>,
    published: List<CatalogApp>,
    parentBusy: Boolean,
    edit: (CatalogApp) -> Unit,
) {
    // LocalContext can only be read during composition, so it is captured here and passed into the
    // upload lambda, which runs later in a coroutine.
    val context = LocalContext.current
    // Coroutines launched from this scope are cancelled when the panel leaves composition.
    val scope = rememberCoroutineScope()
    // Starts empty, so no server drafts are listed until a refresh or upload fills this list.
    val serverDrafts = remember { mutableStateOf<List<OnlineDraft>>(emptyList()) }
    // Stays false until a helper that receives it sets it, so published apps are hidden on first
    // display.
    val showPublished = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf("") }
    val publishDraft = remember { mutableStateOf<OnlineDraft?>(null) }
    // Neither publish dialog button resets this, so a tick made earlier is still set when the
    // dialog opens again, unless a helper clears it.
    val ownsApk = remember { mutableStateOf(false) }
    // A non-null value opens the delete-online-draft dialog for that draft.
    val unpublishDraft = remember { mutableStateOf<OnlineDraft?>(null) }
    val removeApp = remember { mutableStateOf<CatalogApp?>(null) }
    // Runs a server call while marking the panel busy and shows its result or failure as status.
    fun action(block: suspend () -> String) {
        // The busy flag, status and dialog holders are shared across launches; the disabled
        // buttons are what keep a second call from starting from this panel.
        scope.launch {
            busy.value = true
            // runCatching also catches exceptions thrown by block, so a failed call never crashes
            // the panel. For example, an exception with a null message yields "Not confirmed:
            // Connection failed. Refresh before retrying.". The also step runs after either
            // branch, so busy always returns to false.
            runCatching { block() }.onSuccess { status.value = it }
                .onFailure { status.value = "Not confirmed: ${it.message ?: "Connection failed. Refresh before retrying."}" }
                .also { busy.value = false }
        }
    }
    HubPanel {
        Text("Online catalog", style = MaterialTheme.typography.titleMedium)
        Text(
            "Local drafts stay on this device until you choose Save online draft. APK uploads are private, support files up to 90 MiB, and do not send notifications.",
            color = Secondary
        )
        Text(
            "Each APK has its own release. Upload and save your draft, then review and confirm Publish to make it available to users.",
            color = Secondary
        )
        OutlinedButton(
            onClick = {
                action {
                    // Refreshing receives serverDrafts and showPublished so it can replace the
                    // listed drafts and reveal the published list.
                    refreshPrivateDrafts(gateway, serverDrafts, showPublished)
                }
            },
            enabled = gateway.configured && !busy.value && !parentBusy
        ) { ComposableSingletonsOnlineCatalogPanelKt.refreshOnlineDraftsLabel(this) }
        // There is one upload button per local draft, all gated on gateway.configured like the
        // refresh button.
        local.forEach { draft ->
            OutlinedButton(onClick = {
                action {
                    syncCatalogDraft(
                        gateway,
                        draft,
                        serverDrafts,
                        showPublished,
                        context
                    )
                }
            }, enabled = gateway.configured && !busy.value && !parentBusy) { Text("Upload app: ${draft.app.name}") }
        }
        // Each row's actions pass this server draft or its app. Only review makes a server call
        // directly; the other three just set a callback or a dialog holder.
        serverDrafts.value.forEach { draft ->
            HorizontalDivider(color = Line)
            Text(draft.app.name, style = MaterialTheme.typography.titleMedium)
            Text("Private server draft · revision ${draft.revision}", color = Secondary)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Editing hands the app to the caller and makes no server call, so it does not go
                // through action.
                TextButton(
                    onClick = { edit(draft.app) },
                    enabled = !busy.value && !parentBusy
                ) { ComposableSingletonsOnlineCatalogPanelKt.editOnlineDraftLabel(this) }
                TextButton(
                    onClick = {
                        action {
                            // Review does not publish. It receives publishDraft and ownsApk, and a
                            // non-null publishDraft opens the publish dialog, whose confirm button
                            // is the only path to publishOnlineDraft.
                            validateOnlineDraft(
                                gateway,
                                draft,
                                publishDraft,
                                ownsApk
                            )
                        }
                    },
                    enabled = !busy.value && !parentBusy
                ) { ComposableSingletonsOnlineCatalogPanelKt.reviewPublicationLabel(this) }
                // This shares the remove dialog with the published-app rows below, so a draft's
                // app and a published app are removed by the same removeFromPublicCatalog call.
                TextButton(
                    onClick = { removeApp.value = draft.app },
                    enabled = !busy.value && !parentBusy
                ) { ComposableSingletonsOnlineCatalogPanelKt.removeDraftAppLabel(this) }
                TextButton(
                    onClick = { unpublishDraft.value = draft },
                    enabled = !busy.value && !parentBusy
                ) { ComposableSingletonsOnlineCatalogPanelKt.deleteOnlineDraftLabel(this) }
            }
        }
        if (showPublished.value) {
            // Published apps whose id matches a listed server draft's app id are skipped, so each
            // app is shown once. For example, published ids A and B with a draft for B show only A
            // here, and B appears as a draft above.
            published.filterNot { item -> serverDrafts.value.any { draft -> draft.app.id == item.id } }
                .forEach { item ->
                    HorizontalDivider(color = Line)
                    Text(item.name, style = MaterialTheme.typography.titleMedium)
                    Text("Published app", color = Secondary)
                    TextButton(
                        onClick = { removeApp.value = item },
                        enabled = !busy.value && !parentBusy
                    ) { ComposableSingletonsOnlineCatalogPanelKt.removePublishedAppLabel(this) }
                }
        }
        // The status line stays after busy clears and is replaced only by the next action's
        // result.
        if (busy.value) CircularProgressIndicator()
        if (status.value.isNotBlank()) Text(status.value, color = Secondary)
    }
    // While a call is running, a dismiss request is ignored so the dialog stays open until the
    // result arrives. Publish runs only once ownsApk is ticked and sends that statement as evidence.
    publishDraft.value?.let { draft ->
        AlertDialog(
            onDismissRequest = { if (!busy.value) publishDraft.value = null },
            title = { Text("Publish ${draft.app.name}?") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        "Makes this APK publicly downloadable in the app and website. This does not send a notification."
                    )
                    Row(verticalAlignment = Alignment.Top) {
                        Checkbox(
                            checked = ownsApk.value,
                            onCheckedChange = { ownsApk.value = it },
                            enabled = !busy.value
                        )
                        Text("I own this APK or have permission to distribute it.")
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        action {
                            // Publishing receives publishDraft and serverDrafts, so closing the
                            // dialog and updating the list are left to that helper.
                            publishOnlineDraft(
                                gateway,
                                draft,
                                publishDraft,
                                serverDrafts
                            )
                        }
                    },
                    enabled = !busy.value && ownsApk.value
                ) { ComposableSingletonsOnlineCatalogPanelKt.publishLabel(this) }
            },
            dismissButton = {
                TextButton(
                    onClick = { publishDraft.value = null },
                    enabled = !busy.value
                ) { ComposableSingletonsOnlineCatalogPanelKt.keepPrivateLabel(this) }
            }
        )
    }
    // While removeApp is non-null, this dialog shows the item's name. Confirming passes removeApp
    // and serverDrafts to the removal helper.
    removeApp.value?.let { item ->
        AlertDialog(onDismissRequest = {
            if (!busy.value) removeApp.value = null
        }, title = { Text("Remove ${item.name}?") }, text = ComposableSingletonsOnlineCatalogPanelKt.removeFromCatalogNotice, confirmButton = {
            TextButton(onClick = { action { removeFromPublicCatalog(gateway, item, removeApp, serverDrafts) } }, enabled = !busy.value) { ComposableSingletonsOnlineCatalogPanelKt.removeLabel(this) }
        }, dismissButton = {
            TextButton(onClick = { removeApp.value = null }, enabled = !busy.value) { ComposableSingletonsOnlineCatalogPanelKt.cancelLabel(this) }
        })
    }
    // This dialog follows the same pattern as the others: outside dismissal and both buttons do
    // nothing while a call is running.
    unpublishDraft.value?.let { draft ->
        AlertDialog(onDismissRequest = {
            if (!busy.value) unpublishDraft.value = null
        }, title = ComposableSingletonsOnlineCatalogPanelKt.deleteOnlineDraftTitle, text = ComposableSingletonsOnlineCatalogPanelKt.deleteOnlineDraftNotice, confirmButton = {
            TextButton(onClick = {
                action {
                    // Deletion receives unpublishDraft and serverDrafts, so closing this dialog
                    // and dropping the draft from the list are left to the helper.
                    deleteOnlineDraft(
                        gateway,
                        draft,
                        unpublishDraft,
                        serverDrafts
                    )
                }
            }, enabled = !busy.value) { ComposableSingletonsOnlineCatalogPanelKt.deleteLabel(this) }
        }, dismissButton = {
            TextButton(onClick = { unpublishDraft.value = null }, enabled = !busy.value) { ComposableSingletonsOnlineCatalogPanelKt.keepLabel(this) }
        })
    }
}
