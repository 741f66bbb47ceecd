/*
 * Holds one catalog app in progress, with an optional inspected APK and icon file.
 */
package com.lorvabex.app

data class CatalogDraft(
    val app: CatalogApp,
    val apk: InspectedApk? = null,
    val iconFile: String = "",
)
