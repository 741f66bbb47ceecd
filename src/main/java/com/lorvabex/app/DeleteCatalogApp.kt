package com.lorvabex.app

/**
 * Deletes a catalog app by id alone. A published entry must be withdrawn before its server draft
 * can be deleted, and each call takes the revision the one before it returned, starting from the
 * app's online draft.
 */
suspend fun CatalogAdminGateway.delete(id: String) {
    delete(id, withdraw(id, drafts().first { it.app.id == id }.revision))
}
