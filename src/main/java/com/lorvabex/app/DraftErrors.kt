package com.lorvabex.app

/**
 * Problems that keep a draft from being saved, empty when there are none. The draft is checked
 * with the catalog's own rules together with the other drafts, so a duplicate id or package counts
 * as well, and it must carry an inspected APK.
 */
internal fun draftErrors(draft: CatalogDraft, others: List<CatalogDraft>): List<String> = listOfNotNull(
    "Select the APK file.".takeIf { draft.apk == null },
    runCatching { validateCatalogApps(others.map { it.app } + draft.app) }.exceptionOrNull()
        ?.let { it.message ?: "Check the app details." },
)
