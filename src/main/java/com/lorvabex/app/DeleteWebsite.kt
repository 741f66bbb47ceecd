package com.lorvabex.app

/**
 * Deletes an earning website with the gateway's authorized session; without one nothing is sent.
 */
suspend fun CatalogAdminGateway.deleteWebsite(id: String) {
    earningWebsiteRequest("/v1/admin/links/$id", "DELETE", ensureAdminSession())
}
