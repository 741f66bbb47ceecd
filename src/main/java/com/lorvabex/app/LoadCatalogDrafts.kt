/*
 * Reads all catalog drafts from the given store, possibly returning null.
 */
package com.lorvabex.app

internal suspend fun loadCatalogDrafts(store: CatalogDraftStore): List<CatalogDraft>? = store.load()
