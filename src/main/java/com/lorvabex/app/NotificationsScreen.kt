/*
 * Renders an admin screen for composing a broadcast notification, previewing it and submitting it
 * through a NotificationAdminGateway. On first composition it asks authorizedNotificationSession
 * for a session and shows a spinner until that returns; the editor appears only when
 * canManageNotifications accepts the session. Title, message and destination are remembered state,
 * and every edit to them goes through edited(), which drops any earlier preview, result and
 * request id. As a result, Send stays disabled until the current draft has been previewed. A
 * second effect wipes the session and draft when the session's expiry time passes.
 */
package com.lorvabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.UUID

@Composable
fun NotificationsScreen(
    apps: List<CatalogApp>,
    back: () -> Unit,
    gateway: NotificationAdminGateway = UnconfiguredNotificationGateway,
) {
    // Stays null until the gateway check in the first LaunchedEffect completes, and is set back to
    // null when the session expires.
    var session by remember { mutableStateOf<AdminSession?>(null) }
    var checking by remember { mutableStateOf(true) }
    var title by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    var destination by remember { mutableStateOf("Home") }
    var previewComplete by remember { mutableStateOf(false) }
    var sending by remember { mutableStateOf(false) }
    var result by remember { mutableStateOf("") }
    // Replaced only by edited(), so pressing Send again on an unchanged draft passes the same id
    // to submitNotification.
    var requestId by remember { mutableStateOf(UUID.randomUUID().toString()) }
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    // The catalog app ids are passed both to validation and to submission, so both check the draft
    // against the same set.
    val ids = apps.map { it.id }.toSet()
    val draft = NotificationDraft(title, message, destination)
    // Recomputed on every recomposition from the current fields, so the error list and the button
    // states track each keystroke.
    val errors = notificationErrors(draft, ids)

    // Keyed on gateway, so supplying a different gateway repeats the authorization check; checking
    // turns false only after that call returns.
    LaunchedEffect(gateway) {
        session = authorizedNotificationSession(gateway)
        checking = false
    }

    // Clears the draft once the admin session expires.
    LaunchedEffect(session) {
        // Setting session to null at the end of this effect restarts it under the new key, and
        // this early return ends that second run.
        val activeSession = session ?: return@LaunchedEffect
        val remaining = activeSession.expiresAtMillis - System.currentTimeMillis()
        // An already-expired session gives a negative remaining time, which is clamped to zero so
        // the clearing runs at once. For example, expiresAtMillis 1000 ms in the past gives -1000,
        // and the delay becomes 0.
        delay(remaining.coerceAtLeast(0L))
        session = null
        title = ""
        message = ""
        previewComplete = false
        result = ""
    }

    // Called from every field's change handler. A new request id and a cleared previewComplete
    // force a fresh preview before Send can enable again.
    fun edited() {
        requestId = UUID.randomUUID().toString()
        result = ""
        previewComplete = false
    }

    Scaffold(topBar = {
        Row(Modifier.fillMaxWidth().statusBarsPadding().padding(8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = back) {
                Glyph(R.drawable.ic_chevron_left, description = "Back", tint = Secondary)
            }
            Text("Notifications", style = MaterialTheme.typography.titleLarge)
        }
    }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            HubPanel { Text("Only approved admins can create app notifications. Recipients must enable Announcements in Alerts.") }
            when {
                checking -> CircularProgressIndicator()
                // Any session that canManageNotifications rejects, including null, shows this
                // panel instead of the editor.
                !canManageNotifications(session) -> HubPanel {
                    Text("Admin access required", style = MaterialTheme.typography.titleMedium)
                    Text("Separate admin identity is not configured in this local build.", color = Secondary)
                }
                else -> {
                    // isError here only reflects the 80-character count. The buttons rely on
                    // notificationErrors instead.
                    OutlinedTextField(value = title, onValueChange = { title = it; edited() }, modifier = Modifier.fillMaxWidth(), enabled = !sending, label = { Text("Title") }, isError = title.length > 80, supportingText = { Text("${title.length}/80 characters") }, singleLine = true, shape = ControlShape)
                    OutlinedTextField(value = message, onValueChange = { message = it; edited() }, modifier = Modifier.fillMaxWidth(), enabled = !sending, label = { Text("Message") }, isError = message.length > 240, supportingText = { Text("${message.length}/240 characters") }, singleLine = false, minLines = 3, shape = ControlShape)
                    // Remembered inside the else branch, so the menu's open state is discarded
                    // whenever the branch leaves composition, such as after session expiry.
                    var destMenuExpanded by remember { mutableStateOf(false) }
                    // The map's keys are the stored destination values and its values are the
                    // labels shown. A destination that is not a key shows the "Choose destination"
                    // fallback on the button.
                    val destinations = mapOf("Home" to "Home")
                    Box {
                        OutlinedButton(onClick = { destMenuExpanded = true }, modifier = Modifier.fillMaxWidth().heightIn(min = MinimumTouchTarget), enabled = !sending) {
                            Text(
                                "Open: ${destinations[destination] ?: "Choose destination"}",
                            )
                        }
                        DropdownMenu(expanded = destMenuExpanded, onDismissRequest = { destMenuExpanded = false }) {
                            destinations.forEach { (value, label) ->
                                DropdownMenuItem(text = { Text(label) }, onClick = { destination = value; destMenuExpanded = false; edited() })
                            }
                        }
                    }
                    Text("Live preview · appearance varies by device", style = MaterialTheme.typography.labelLarge, color = Secondary)
                    NotificationPreview(draft)
                    // previewComplete is cleared by any edit, so this notice disappears as soon as
                    // the draft changes.
                    if (previewComplete) Text("Preview ready. Nothing has been sent.", color = Accent, modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite })
                    // Errors stay hidden while both fields are empty, but the buttons below still
                    // follow the full error list.
                    if (title.isNotEmpty() || message.isNotEmpty()) errors.forEach { error -> Text(error, color = MaterialTheme.colorScheme.error) }
                    // Enabling this button needs only a valid draft. Setting previewComplete here
                    // is the step that unlocks Send.
                    OutlinedButton(onClick = { focusManager.clearFocus(); previewComplete = true }, modifier = Modifier.fillMaxWidth().heightIn(min = MinimumTouchTarget), enabled = errors.isEmpty() && !sending) {
                        Text("Preview notification")
                    }
                    Button(onClick = {
                            focusManager.clearFocus()
                            sending = true; result = "Submitting…"
                            scope.launch {
                                // The draft and requestId are read when the click happens. The
                                // fields and the button are disabled while sending is true, so
                                // they cannot change during the call.
                                val submission = submitNotification(gateway, session, draft, ids, requestId)
                                // Accepted shows the id returned by the service, while Failed
                                // shows its reason text unchanged.
                                result = when (submission) {
                                    is NotificationResult.Accepted -> "Accepted by service (${submission.requestId}). Device delivery is not confirmed."
                                    is NotificationResult.Failed -> submission.reason
                                }
                                sending = false
                            }
                        }, modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
                        enabled = gateway.deliveryConfigured && canManageNotifications(session) && errors.isEmpty() && previewComplete && !sending) { Text(if (sending) "Sending…" else "Send to All") }
                    // A non-blank result from a submission or a preview reset takes priority;
                    // otherwise the text reflects whether the gateway reports delivery as
                    // configured.
                    Text(
                        when {
                            result.isNotBlank() -> result
                            gateway.deliveryConfigured -> "Send manually to people who enabled announcements."
                            else -> "Sending unavailable until authenticated delivery is configured."
                        },
                        modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                        color = Secondary,
                    )
                }
            }
        }
    }
}

/**
 * Shows the draft inside a panel styled like a notification. Blank or whitespace-only fields fall
 * back to placeholder text through ifBlank, but the destination is shown as stored.
 */
@Composable
private fun NotificationPreview(draft: NotificationDraft) {
    HubPanel {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Glyph(R.drawable.ic_notifications, tint = Accent)
            Text("Premium Hub · Preview", style = MaterialTheme.typography.labelLarge, color = Accent)
        }
        Text(draft.title.ifBlank { "Your notification title" }, style = MaterialTheme.typography.titleMedium)
        Text(draft.message.ifBlank { "Your message will appear here." }, style = MaterialTheme.typography.bodyMedium)
        Text("Opens ${draft.destination}", style = MaterialTheme.typography.bodySmall, color = Secondary)
    }
}
