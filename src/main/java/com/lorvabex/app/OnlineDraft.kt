/*
 * Pairs a catalog app with its server draft revision.
 */
package com.lorvabex.app

data class OnlineDraft(val app: CatalogApp, val revision: Long)
