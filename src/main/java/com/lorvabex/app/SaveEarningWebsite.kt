/*
 * Validates the form, builds a JSON body with an optional base64 PNG logo, and posts it as a new
 * earning website. On failure the fields stay filled and the error is shown. On success they are
 * cleared before the list reload, and a failed reload only changes the status.
 */
package com.lorvabex.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.runtime.MutableState
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun saveEarningWebsite(
    busy: MutableState<Boolean>,
    session: AdminSession,
    link: MutableState<String>,
    name: MutableState<String>,
    benefit: MutableState<String>,
    logo: MutableState<String>,
    status: MutableState<String>,
    rows: MutableState<List<EarningWebsite>>,
    loaded: MutableState<Boolean>
) {
    busy.value = true
    val outcome = runCatching {
        // A null from publicHttps aborts the save, and this message becomes the status.
        val publicLink = publicHttps(link.value)
            ?: throw IllegalStateException("Use a public HTTPS link.")
        // Without a lazy message, require fails with "Failed requirement.", which the status then
        // shows for a blank name or benefit.
        require(name.value.isNotBlank() && benefit.value.isNotBlank())
        val body = JSONObject()
            .put("name", name.value)
            .put("url", publicLink)
            .put("benefit", benefit.value)
        if (logo.value.isNotBlank()) {
            // The logo is sent as a 192x192 PNG of at most 256 KiB.
            val encoded = withContext(Dispatchers.IO) {
                val source = BitmapFactory.decodeFile(logo.value)
                    ?: throw IllegalStateException("Cannot read logo")
                // The fixed 192x192 size ignores aspect ratio, so a 400x200 image is stretched
                // vertically.
                val resized = Bitmap.createScaledBitmap(source, 192, 192, true)
                try {
                    val bytes = ByteArrayOutputStream().apply {
                        check(resized.compress(Bitmap.CompressFormat.PNG, 100, this))
                    }
                    // 262_144 bytes is 256 KiB; a larger PNG fails the whole save.
                    require(bytes.size() <= 262_144)
                    Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
                } finally {
                    // createScaledBitmap may return the source itself when the sizes already
                    // match, so this check keeps the same bitmap from being recycled twice.
                    if (resized !== source) resized.recycle()
                    source.recycle()
                }
            }
            body.put("iconPng", encoded)
        }
        earningWebsiteRequest("/v1/admin/links", "POST", session, body)
    }
    if (!outcome.isSuccess) {
        // An exception without a message falls back to this text.
        val message = outcome.exceptionOrNull()?.message ?: "Connection failed. Refresh before retrying."
        status.value = "ERROR: $message"
        busy.value = false
        return
    }
    name.value = ""
    link.value = ""
    benefit.value = ""
    logo.value = ""
    status.value = "SUCCESS: Website added."
    // The POST already succeeded, so a failed reload here only adjusts the status message.
    runCatching {
        earningWebsites()
    }.onSuccess {
        rows.value = it
        loaded.value = true
    }.onFailure {
        status.value = "Website added. Refresh the list to view it."
    }
    busy.value = false
}
