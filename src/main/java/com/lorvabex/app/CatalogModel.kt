/*
 * Parses, validates and re-encodes the app catalog, and turns each entry's release approval into a
 * download plan. parseCatalog accepts two formats: a versioned JSON object gets strict checks, and
 * a bare JSON array gets only the basic ones. Every list it returns has passed
 * validateCatalogApps. encodeCatalog writes the same field names back out. For a download,
 * effectiveApproval chooses between the catalog's own approval and locally stored ones.
 * downloadPlan turns that choice into an ApkSpec only when the asset URL and every release fact
 * check out.
 */
package com.lorvabex.app

import java.net.URI
import java.time.LocalDate
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

internal fun shownVersion(app: CatalogApp): String =
    app.displayVersion.ifBlank { app.version }
internal fun shownName(app: CatalogApp): String =
    if (app.id == "youtube-premium" && app.name == "YouTube (APK supplied by administrator)") "YouTube Premium" else app.name
internal fun validateCatalogApps(apps: List<CatalogApp>, strict: Boolean = false, explicitEmpty: Boolean = false) {
    // An empty list passes only with explicitEmpty, which parseCatalog sets only for a complete
    // versioned root. A bare array or an incomplete object needs 1 to 1000 entries.
    require(apps.size in (if (explicitEmpty) 0 else 1)..1000) { "Catalog must contain 1–1000 entries; unversioned empty updates are rejected." }
    require(apps.map { it.id }.toSet().size == apps.size) { "Duplicate app IDs." }
    // Package names must be unique only among apps that set one; any number of entries may leave
    // it empty.
    apps.filter { it.packageName.isNotEmpty() }.map { it.packageName }.distinct().let { require(it.size == apps.filter { it.packageName.isNotEmpty() }.size) { "Duplicate APK packages." } }
    apps.forEach {
        // IDs are lowercase letters and digits in hyphen-joined runs, so my-app-2 passes while
        // My-App or app- fails.
        require(Regex("[a-z0-9]+(?:-[a-z0-9]+)*").matches(it.id) && it.id.length <= 80) { "Invalid app ID." }; require(it.name.isNotBlank() && it.name.length <= 100 && it.description.length <= 4000 && it.category.isNotBlank() && it.category.length <= 80) { "Invalid catalog text." }
        listOf(
            it.name,
            it.description,
            it.category,
            it.version,
            it.displayVersion
        ).forEach { s -> require(s.none { c -> c.isISOControl() && c != '\n' }) { "Invalid control character." } }
        require(it.version.length <= 80 && it.displayVersion.length <= 80 && it.size.length <= 40) { "Metadata too long." }
        // This only checks the ISO date format; a bad value throws from LocalDate.parse rather
        // than from require.
        if (it.releaseDate.isNotEmpty()) LocalDate.parse(it.releaseDate)
        if (it.iconUrl.isNotEmpty()) require(publicHttps(it.iconUrl) != null) { "Icon must use public HTTPS." }
        // Extra checks apply only to versioned object catalogs, where every entry must carry a
        // description, version, icon, allowed category and complete APK facts.
        if (strict) {
            require(it.description.isNotBlank() && it.version.isNotBlank() && it.iconUrl.isNotBlank()) { "Description, version and icon are required." }; require(
                it.category in listOf(
                    "Streaming",
                    "Social",
                    "Earning",
                    "Gaming",
                    "Tools",
                    "Mod Apps",
                    "Video Players & Editors"
                )
            ) { "Choose a supported category." }
            // The package needs at least two dot-separated segments, each starting with a letter.
            // sizeBytes is capped at 536,870,912 bytes (512 MiB).
            require(Regex("[A-Za-z][A-Za-z0-9_]*(?:\\.[A-Za-z][A-Za-z0-9_]*)+").matches(it.packageName)) { "Valid APK package name required." }; require(it.versionCode > 0 && it.sizeBytes in 1..512L * 1024 * 1024) { "Verified version code and APK byte size required." }
            require(Regex("[a-fA-F0-9]{64}").matches(it.sha256)) { "Valid SHA-256 required." }; requireNotNull(releaseAssetUrl(it.download)) { "Use a direct HTTPS GitHub Release APK asset URL." }
        }
    }
}

internal fun parseCatalog(text: String): List<CatalogApp> = parseCatalog(text, allowCatalogApproval = false)

internal fun parseCatalog(text: String, allowCatalogApproval: Boolean): List<CatalogApp> {
    // The limit counts UTF-8 bytes, not characters. The first non-blank character decides the
    // format, so only a JSON object is validated strictly.
    require(text.toByteArray().size <= MAX_CATALOG_BYTES); val strict = text.trimStart().startsWith("{"); val rootComplete: Boolean; val array = if (strict) {
        JSONObject(
            text
        ).also {
            // The root counts as complete only when complete is the JSON boolean true and
            // catalogVersion and updatedAt are both present and not negative. A missing
            // schemaVersion or apps key throws.
            require(it.getInt("schemaVersion") == 1) { "Unsupported catalog schema." }; rootComplete = it.opt(
            "complete"
        ) == true && it.has(
            "catalogVersion"
        ) && it.getLong(
            "catalogVersion"
        ) >= 0 && it.has(
            "updatedAt"
        ) && it.getLong(
            "updatedAt"
        ) >= 0
        }.getJSONArray("apps")
    } else {
        // A bare array is never complete, so it can neither be empty nor carry catalog approvals.
        rootComplete = false; JSONArray(text)
    }; return (0 until array.length()).map {
        array.getJSONObject(
            it
        )
    }.map {
        // A positive sizeBytes replaces the fileSize text with decimal megabytes, so 12,345,678
        // bytes becomes 12.35 MB with a dot under Locale.ROOT. downloadAuthorized is true only for
        // a JSON boolean. An entry is marked as a published catalog record only when the caller
        // allows it and the root is a complete versioned object.
        val sizeBytes = it.optLong("sizeBytes", 0L); CatalogApp(
            it.getString(
                "id"
            ), it.getString(
                "name"
            ), it.optString(
                "version"
            ), if (sizeBytes > 0) "%.2f MB".format(
                Locale.ROOT,
                sizeBytes / 1_000_000.0
            ) else it.optString(
                "fileSize"
            ), it.getString(
                "category"
            ), it.optString(
                "description"
            ), it.optString(
                "downloadUrl"
            ), it.opt(
                "downloadAuthorized"
            ) == true, it.optString(
                "iconUrl"
            ), it.optString(
                "packageName"
            ), it.optLong(
                "versionCode",
                0
            ), sizeBytes, it.optString(
                "sha256"
            ), it.optString(
                "releaseDate"
            ), it.optString(
                "redistributionEvidence"
            ), publishedCatalogApprovalEligible(allowCatalogApproval, strict, rootComplete), it.optString("displayVersion")
        )
    }.also { validateCatalogApps(it, strict, rootComplete) }
}

internal fun encodeCatalog(
    apps: List<CatalogApp>,
    versioned: Boolean = true
): String {
    val array = JSONArray(); apps.forEach {
        array.put(
            JSONObject().put(
                "id",
                it.id
            ).put(
                "name",
                it.name
            ).put(
                "version",
                it.version
            ).put(
                "fileSize",
                it.size
            ).put(
                "category",
                it.category
            ).put(
                "description",
                it.description
            ).put(
                "downloadUrl",
                it.download
            ).put(
                "downloadAuthorized",
                it.authorized
            ).put(
                "iconUrl",
                it.iconUrl
            ).put(
                "packageName",
                it.packageName
            ).put(
                "versionCode",
                it.versionCode
            ).put(
                "sizeBytes",
                it.sizeBytes
            ).put(
                "sha256",
                it.sha256
            ).put(
                "releaseDate",
                it.releaseDate
            ).put(
                "redistributionEvidence",
                it.redistributionEvidence
            ).put(
                "displayVersion",
                it.displayVersion
            )
        )
    }
    // The versioned form writes only schemaVersion and apps. Parsing it back therefore gives
    // strict checks but no completeness, which needs at least one app and grants no catalog
    // approval.
    return if (versioned) JSONObject().put(
        "schemaVersion",
        1
    ).put(
        "apps",
        array
    ).toString(2) else array.toString(2)
}

/**
 * Only entries marked as published catalog records that name a package yield an approval, tagged
 * as coming from the published catalog.
 */
internal fun catalogApproval(app: CatalogApp): ReleaseApproval? =
    if (app.publishedCatalogRecord && app.packageName.isNotBlank()) ReleaseApproval(
        app.download,
        app.authorized,
        "",
        app.packageName,
        app.version,
        app.versionCode,
        app.sizeBytes,
        app.sha256,
        ApprovalSource.PublishedCatalog
    ) else null

internal fun effectiveApproval(
    app: CatalogApp,
    local: Map<String, ReleaseApproval>
): ReleaseApproval? {
    val fromCatalog = catalogApproval(app)
    // The catalog's approval wins only when it is approved and already yields a downloadable spec.
    if (fromCatalog?.approved == true && downloadPlan(app, fromCatalog).spec != null) return fromCatalog
    // Otherwise the order is a local approval stored under the app id, then one matching a
    // non-blank package name, then the catalog approval as is, or null.
    return local[app.id] ?: local.values.firstOrNull {
        it.packageName.isNotBlank() && it.packageName == app.packageName
    } ?: fromCatalog
}

/**
 * Reversing first makes the stable sort put later list entries first among equal releaseDate
 * strings. ISO dates compare correctly as text, and empty dates sort last.
 */
internal fun latestCatalog(apps: List<CatalogApp>): List<CatalogApp> =
    apps.reversed().sortedByDescending { it.releaseDate }

internal fun publishedCatalogApprovalEligible(
    trustedSource: Boolean,
    versioned: Boolean,
    complete: Boolean
): Boolean = trustedSource && versioned && complete

/**
 * Accepts only a direct HTTPS GitHub Release APK asset
 * (https://github.com/owner/repo/releases/download/tag/file.apk): no port, query or fragment.
 */
internal fun releaseAssetUrl(value: String): String? {
    val url = publicHttps(value.trim()) ?: return null
    val uri = URI(url)
    return url.takeIf {
        // The host is compared ignoring case, and port -1 means none was written. The raw path
        // must be owner, repo, releases/download, tag and a file ending in .apk, with no deeper
        // segments.
        uri.host.equals("github.com", ignoreCase = true) && uri.port == -1 && uri.rawQuery == null && uri.rawFragment == null &&
            Regex("/[A-Za-z0-9_.-]+/[A-Za-z0-9_.-]+/releases/download/[^/]+/[^/]+\\.apk").matches(uri.rawPath.orEmpty())
    }
}

/**
 * A spec only for an approved release whose asset URL, package, version, size and SHA-256 are
 * all known; otherwise the reason the download panel shows.
 */
internal fun downloadPlan(app: CatalogApp, approval: ReleaseApproval?): DownloadPlan {
    if (approval == null || !approval.approved) return DownloadPlan(reason = "Download unavailable. ${shownName(app)} has not been approved for redistribution.")
    val url = releaseAssetUrl(approval.url) ?: return DownloadPlan()
    val size = approval.sizeBytes
    val sha256 = approval.sha256
    // Size must be 1 to 512 MiB and the SHA-256 exactly 64 hex digits; the hash is lowercased in
    // the spec.
    if (approval.packageName.isBlank() || approval.versionName.isBlank() || approval.versionCode <= 0 || size == null || size !in 1..512L * 1024 * 1024 ||
        sha256 == null || !Regex("[a-fA-F0-9]{64}").matches(sha256)
    ) return DownloadPlan(reason = "Download unavailable. The approved release is missing its package, version, size or SHA-256.")
    return DownloadPlan(ApkSpec(url, approval.packageName, approval.versionName, approval.versionCode, size, sha256.lowercase()))
}
