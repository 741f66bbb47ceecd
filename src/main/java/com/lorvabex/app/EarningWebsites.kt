/*
 * Fetches a remote list of earning websites, checks it, and provides a Compose admin screen to add
 * and remove entries. earningWebsiteRequest carries every call. It allows only three paths,
 * optionally sends a bearer token and a JSON body, turns error statuses into readable messages and
 * parses the reply as JSON. earningWebsites builds the list from the public endpoint.
 * EarningWebsitesAdmin keeps the form, the list and one shared busy flag in Compose state. Each
 * network or file action sets busy first, which disables the controls, and clears it at the end.
 */
package com.lorvabex.app

import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Runs on the IO dispatcher. Failed require and check calls throw to the caller, and each caller
 * in this file wraps the call in runCatching.
 */
internal suspend fun earningWebsiteRequest(
    path: String,
    method: String = "GET",
    session: AdminSession? = null,
    data: JSONObject? = null,
): JSONObject = withContext(Dispatchers.IO) {
    // Only the public list, the admin list and a single admin entry (by UUID) may be requested.
    require(path == "/v1/links" || path == "/v1/admin/links" || Regex("/v1/admin/links/[a-f0-9-]{36}").matches(path))
    // The host is fixed and only the path varies. The admin pattern accepts exactly 36 hex digits
    // or hyphens, such as a standard 8-4-4-4-12 id.
    val connection = (URL("https://audience.lorvabex.example" + path).openConnection() as HttpURLConnection)
    try {
        // Redirects stay off so the bearer token is never forwarded to another host.
        connection.instanceFollowRedirects = false
        // Values are milliseconds: 10 seconds to connect and 15 seconds for each read.
        connection.connectTimeout = 10_000
        connection.readTimeout = 15_000
        connection.requestMethod = method
        // The header is added only when a session is passed, so the public list call goes out
        // without it.
        session?.let { connection.setRequestProperty("Authorization", "Bearer ${it.bearer}") }
        data?.let {
            // doOutput must be set before the output stream is opened. Kotlin's toByteArray
            // encodes the body as UTF-8.
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { stream -> stream.write(it.toString().toByteArray()) }
        }
        // Reading responseCode sends the request. The message from check becomes the exception
        // message, so a 409 surfaces as "This website is already listed."
        val status = connection.responseCode
        check(status in 200..299) {
            when (status) {
                400 -> "Check name, HTTPS link, benefit and logo."
                401, 403 -> "Admin login expired. Sign in again."
                409 -> "This website is already listed."
                else -> "Server unavailable (HTTP $status). Try again."
            }
        }
        // The whole body is read before its size is checked. The limit counts characters, not
        // bytes.
        val body = connection.inputStream.bufferedReader().use { it.readText() }
        require(body.length <= 200_000)
        JSONObject(body)
    } finally {
        connection.disconnect()
    }
}

internal suspend fun earningWebsites(): List<EarningWebsite> {
    // A missing "links" array throws, and the load fails.
    val value = earningWebsiteRequest("/v1/links").getJSONArray("links")
    // More than 100 entries rejects the whole list instead of cutting it short.
    require(value.length() <= 100)
    return List(value.length()) { index ->
        val item = value.getJSONObject(index)
        // A null from publicHttps fails the entire list, not just this entry.
        val url = publicHttps(item.getString("url")) ?: error("Invalid website link")
        // optString gives an empty string when the key is absent. A blank icon is allowed; any
        // other value must sit under the service's icon path.
        val iconUrl = item.optString("iconUrl").also {
            require(
                it.isBlank() ||
                    it.startsWith("https://audience.lorvabex.example/v1/links/icons/"),
            )
        }
        EarningWebsite(
            id = item.getString("id"),
            name = item.getString("name"),
            url = url,
            benefit = item.getString("benefit"),
            iconUrl = iconUrl,
        )
    }
}

@Composable
internal fun EarningWebsitesAdmin(session: AdminSession) {
    // All of the state below lives only as long as this composable stays in the composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    var name by remember { mutableStateOf("") }
    var url by remember { mutableStateOf("") }
    var benefit by remember { mutableStateOf("") }
    var websites by remember { mutableStateOf(emptyList<EarningWebsite>()) }
    // Shared by reload, the logo picker, add and remove, so only one of them runs at a time from
    // the UI.
    var busy by remember { mutableStateOf(false) }
    // Tells "not fetched yet" apart from an empty list, so the empty notice never shows before the
    // first successful load.
    var loaded by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf("") }
    var icon by remember { mutableStateOf("") }
    // Non-null while a removal waits for confirmation; it drives the dialog below.
    var pending by remember { mutableStateOf<EarningWebsite?>(null) }
    // A failed reload keeps the previous list and loaded value and only sets the message.
    fun reload() {
        scope.launch {
            busy = true
            runCatching { earningWebsites() }
                .onSuccess {
                    websites = it
                    loaded = true
                    message = ""
                }
                .onFailure { message = "Unable to load websites. Please try again." }
            busy = false
        }
    }
    // Reads the whole picked file into memory and Base64-encodes it without line breaks for the
    // POST body. A null stream fails the !! and shows the logo error. Cancelling the picker does
    // nothing.
    val iconPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let {
            scope.launch {
                busy = true
                runCatching {
                    withContext(Dispatchers.IO) {
                        context.contentResolver.openInputStream(it)!!.use { stream ->
                            Base64.encodeToString(stream.readBytes(), Base64.NO_WRAP)
                        }
                    }
                }.onSuccess { icon = it }
                    .onFailure { message = "Unable to read logo photo." }
                busy = false
            }
        }
    }
    // Keyed on the bearer, so the list loads on first composition and again whenever the token
    // changes.
    LaunchedEffect(session.bearer) { reload() }
    HubPanel {
        Text("Earning websites", style = MaterialTheme.typography.titleMedium)
        Text("Add a website for the User app and website.", color = Secondary)
        // take() truncates instead of rejecting. Pasting 150 characters keeps the first 100.
        OutlinedTextField(name, { name = it.take(100) }, Modifier.fillMaxWidth(), enabled = !busy, label = { Text("Website name") })
        OutlinedTextField(url, { url = it.take(2048) }, Modifier.fillMaxWidth(), enabled = !busy, label = { Text("HTTPS link") })
        OutlinedTextField(benefit, { benefit = it.take(500) }, Modifier.fillMaxWidth(), enabled = !busy, label = { Text("Benefit") })
        OutlinedButton({ iconPicker.launch(arrayOf("image/png", "image/jpeg", "image/webp")) }, enabled = !busy) {
            Text(if (icon.isBlank()) "Choose logo photo (optional)" else "Change logo photo")
        }
        Button(
            onClick = {
                scope.launch {
                    busy = true
                    runCatching {
                        earningWebsiteRequest(
                            "/v1/admin/links",
                            "POST",
                            session,
                            JSONObject().apply {
                                put("name", name.trim())
                                put("benefit", benefit.trim())
                                put("url", url.trim())
                                // A blank icon is passed as null, and org.json's put with null
                                // drops the key, so no icon field is sent.
                                put("icon", icon.ifBlank { null })
                            },
                        )
                        // Refetches after the POST. If the POST succeeds but the refetch fails,
                        // the fields keep their text and the failure message shows.
                        earningWebsites()
                    }.onSuccess {
                        websites = it
                        loaded = true
                        name = ""
                        url = ""
                        benefit = ""
                        icon = ""
                        message = ""
                    }.onFailure {
                        // Shows the mapped status text from the check in earningWebsiteRequest, or
                        // the message of any other exception.
                        message = it.message ?: "Please check each field."
                    }
                    busy = false
                }
            },
            enabled = !busy && name.isNotBlank() && url.isNotBlank() && benefit.isNotBlank(),
        ) { Text("Add website") }
        if (loaded && websites.isEmpty()) {
            Text("No websites added yet.", color = Secondary)
        }
        // Each row draws its icon only when iconUrl is non-blank, which earningWebsites allows.
        websites.forEach {
            HorizontalDivider(color = Line)
            if (it.iconUrl.isNotBlank()) {
                Box(Modifier.size(56.dp), contentAlignment = Alignment.TopStart) {
                    RemoteCatalogIcon(it.iconUrl)
                }
            }
            Text(it.name, style = MaterialTheme.typography.titleSmall)
            Text(it.benefit, color = Secondary)
            // Only opens the confirmation dialog; nothing is deleted yet.
            TextButton({ pending = it }, enabled = !busy) { Text("Remove") }
        }
        if (message.isNotBlank()) Text(message, color = Secondary)
        OutlinedButton({ reload() }, enabled = !busy) { Text("Refresh") }
    }
    pending?.let { website ->
        AlertDialog(
            onDismissRequest = { if (!busy) pending = null },
            confirmButton = {
                TextButton(
                    enabled = !busy,
                    onClick = {
                        scope.launch {
                            busy = true
                            runCatching {
                                earningWebsiteRequest("/v1/admin/links/${website.id}", "DELETE", session)
                            }.onSuccess { websites = websites.filterNot { it.id == website.id } }
                                .onFailure { message = "Unable to remove website. Please try again." }
                            busy = false
                            // Cleared after both success and failure, so the dialog always closes
                            // once the request ends.
                            pending = null
                        }
                    },
                ) { Text("Remove") }
            },
            dismissButton = {
                TextButton({ pending = null }, enabled = !busy) { Text("Cancel") }
            },
            title = { Text("Remove ${website.name}?") },
            text = { Text("It will no longer be shown in the User app and website.") },
        )
    }
}
