/*
 * Holds one catalog entry as an immutable value; every field after authorized defaults to an empty
 * string, zero or false, so records without them can still be built.
 */
package com.lorvabex.app

data class CatalogApp(
    val id: String,
    val name: String,
    val version: String,
    val size: String,
    val category: String,
    val description: String,
    val download: String,
    val authorized: Boolean,
    val iconUrl: String = "",
    val packageName: String = "",
    val versionCode: Long = 0L,
    val sizeBytes: Long = 0L,
    val sha256: String = "",
    val releaseDate: String = "",
    val redistributionEvidence: String = "",
    val publishedCatalogRecord: Boolean = false,
    val displayVersion: String = "",
)
