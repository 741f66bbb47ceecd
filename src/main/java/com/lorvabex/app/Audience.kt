/*
 * Counts users two ways: recordAudience posts a random per-install identifier to the audience
 * service at most once per local day, keeping that identifier and the last successful send time in
 * private shared preferences. AudiencePanel fetches aggregate counts for an admin session from the
 * same origin on the IO dispatcher and lists them per channel, fetching again when the bearer
 * changes or Refresh is pressed.
 */
package com.lorvabex.app

import android.content.Context
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// User counts: one random identifier per install, sent with the channel name only.
const val AudienceOrigin = "https://premium-hub-audience.example"

fun recordAudience(context: Context) {
    val preferences = context.applicationContext
        .getSharedPreferences("audience-count", Context.MODE_PRIVATE)
    // At most one active-user heartbeat per day (days counted in UTC+5:30). Send failures
    // are ignored and retried on a later open.
    val now = System.currentTimeMillis()
    // The offset moves day boundaries: at 20:00 UTC, now plus 19,800,000 lands at 01:30 of the
    // next day, so the index is one higher than plain UTC division gives.
    val day = (now + 19_800_000) / 86_400_000
    // With no stored sentAt the default 0 gives index 0, which never matches today, so a fresh
    // install always sends.
    val sentDay = (preferences.getLong("sentAt", 0) + 19_800_000) / 86_400_000
    if (day == sentDay) return
    var id = preferences.getString("id", null)
    // Generated once per install from 16 SecureRandom bytes and reused by every later heartbeat.
    if (id == null) {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        id = bytes.hex()
        preferences.edit().putString("id", id).apply()
    }
    val activation = id
    // The day is marked as sent only after a successful response.
    thread(name = "audience-count") {
        // Any exception, network or otherwise, is swallowed here, so the caller never sees it and
        // sentAt stays unchanged.
        runCatching {
            val connection = (URL("$AudienceOrigin/v1/visit").openConnection() as HttpURLConnection)
            try {
                // A redirect is not followed; its 3xx code falls outside 200..299 and leaves the
                // day unmarked.
                connection.instanceFollowRedirects = false
                connection.connectTimeout = 10_000
                connection.readTimeout = 10_000
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use {
                    it.write(JSONObject().put("channel", "app").put("id", activation).toString().toByteArray())
                }
                // Stores the time taken before the thread started, not when the response arrived.
                if (connection.responseCode in 200..299) preferences.edit().putLong("sentAt", now).apply()
            } finally {
                connection.disconnect()
            }
        }
    }
}

@Composable
fun AudiencePanel(session: AdminSession) {
    var stats by remember { mutableStateOf<JSONObject?>(null) }
    var error by remember { mutableStateOf("") }
    var attempt by remember { mutableIntStateOf(0) }
    // The fetch restarts, cancelling one in flight, when the token changes or Refresh bumps
    // attempt.
    LaunchedEffect(session.bearer, attempt) {
        val result = withContext(Dispatchers.IO) {
            runCatching {
                val connection = (URL("$AudienceOrigin/v1/admin/audience").openConnection() as HttpURLConnection)
                try {
                    connection.instanceFollowRedirects = false
                    connection.connectTimeout = 10_000
                    connection.readTimeout = 10_000
                    connection.setRequestProperty("Authorization", "Bearer ${session.bearer}")
                    check(connection.responseCode == 200) { "User statistics unavailable. Please try again." }
                    // The whole body is read before take keeps 10,000 characters; a longer body is
                    // cut, usually fails to parse and ends in onFailure.
                    JSONObject(connection.inputStream.bufferedReader().use { it.readText().take(10_000) })
                        .getJSONObject("stats")
                } finally {
                    connection.disconnect()
                }
            }
        }
        // Success clears the error; failure keeps the last loaded stats on screen beside the
        // message.
        result.onSuccess {
            stats = it
            error = ""
        }.onFailure { error = "User statistics unavailable. Please try again." }
    }
    HubPanel {
        Text("Users & visitors", style = MaterialTheme.typography.titleMedium)
        Text(
            "Active: opened in the last 30 days. Counts start when tracking is enabled and are approximate.",
            color = Secondary,
        )
        stats?.let { data ->
            listOf("website" to "Website", "app" to "User app").forEach { (channel, label) ->
                val value = data.getJSONObject(channel)
                Text(label, style = MaterialTheme.typography.titleSmall)
                Text("Total: ${value.getLong("total")}  ·  Active: ${value.getLong("active")}  ·  Inactive: ${value.getLong("inactive")}")
                Text("Today: ${value.getLong("today")}", color = Secondary)
            }
        }
        if (error.isNotBlank()) Text(error, color = Secondary)
        OutlinedButton(onClick = { attempt++ }) { Text("Refresh") }
    }
}
