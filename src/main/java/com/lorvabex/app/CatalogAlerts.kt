/*
 * Finds ids new since a previous snapshot, which is none when there is no snapshot, and keeps a
 * notification id only if it matches a listed app.
 */
package com.lorvabex.app

fun newCatalogIds(previous: Set<String>?, current: Set<String>): Set<String> =
    previous?.let { current - it }.orEmpty()

fun notificationAppDestination(id: String?, apps: List<CatalogApp>): String? =
    id?.takeIf { candidate -> apps.any { it.id == candidate } }
