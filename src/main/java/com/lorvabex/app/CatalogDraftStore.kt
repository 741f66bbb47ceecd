/*
 * Reads and writes catalog drafts as JSON. The file holds either a plain catalog array or a
 * wrapper object with privateDraftVersion 1 and a drafts array, where each draft has an app, an
 * optional apk and an iconFile. `load` accepts both shapes and returns null when the file is
 * absent. `save` needs an authorized admin session from the gateway, validates the apps and always
 * writes the versioned wrapper through `CatalogCache`.
 */
package com.lorvabex.app

import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class CatalogDraftStore(private val file: File) {
    fun load(): List<CatalogDraft>? {
        if (!file.exists()) return null
        // An empty file or one over `MAX_CATALOG_BYTES` throws IllegalArgumentException before any
        // text is read.
        require(file.length() in 1..MAX_CATALOG_BYTES)
        val text = file.readText()
        // A plain catalog array carries no draft metadata.
        if (text.trimStart().startsWith("[")) {
            return parseCatalog(text).map { CatalogDraft(it) }
        }
        val root = JSONObject(text)
        // Any other version number, or a missing key, makes the load throw.
        require(root.getInt("privateDraftVersion") == 1)
        val drafts = root.getJSONArray("drafts")
        return (0 until drafts.length()).map { index ->
            val item = drafts.getJSONObject(index)
            // The app object is wrapped in a one-element array so `parseCatalog` can be reused,
            // and `single()` throws unless that yields exactly one app.
            CatalogDraft(
                app = parseCatalog(JSONArray().put(item.getJSONObject("app")).toString()).single(),
                apk = item.optJSONObject("apk")?.let {
                    // Label and iconFile are read with `optString`, so a missing key does not
                    // fail, while every other APK field is required and throws if absent.
                    InspectedApk(
                        it.getString("uri"),
                        it.getString("filename"),
                        it.getString("packageName"),
                        it.getString("version"),
                        it.getLong("versionCode"),
                        it.getLong("bytes"),
                        it.getString("sha256"),
                        it.optString("label"),
                        it.optString("iconFile"),
                    )
                },
                iconFile = item.optString("iconFile"),
            )
        }
    }

    suspend fun save(
        gateway: NotificationAdminGateway,
        drafts: List<CatalogDraft>,
    ) {
        requireNotNull(authorizedNotificationSession(gateway)) {
            "Administrator authorization required."
        }
        // An empty list skips validation, so an empty drafts array can still be written.
        if (drafts.isNotEmpty()) validateCatalogApps(drafts.map { it.app })
        val array = JSONArray().apply {
            drafts.forEach { draft ->
                put(JSONObject().apply {
                    // Drafts are stored unauthorized and without redistribution evidence, whatever
                    // the app carried.
                    put("app", JSONArray(encodeCatalog(listOf(draft.app.copy(authorized = false, redistributionEvidence = "")), false)).getJSONObject(0))
                    put("iconFile", draft.iconFile)
                    draft.apk?.let {
                        put("apk", JSONObject()
                            .put("uri", it.uri).put("filename", it.filename)
                            .put("packageName", it.packageName).put("version", it.version)
                            .put("versionCode", it.versionCode).put("bytes", it.bytes)
                            .put("sha256", it.sha256).put("label", it.label)
                            .put("iconFile", it.iconFile))
                    }
                })
            }
        }
        val output = JSONObject().put("privateDraftVersion", 1).put("drafts", array).toString(2)
        // The lambda parses the output text again and checks that it carries version 1.
        CatalogCache(file).save(output) {
            check(JSONObject(it).getInt("privateDraftVersion") == 1)
        }
    }
}
