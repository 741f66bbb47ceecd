package com.lorvabex.app

/**
 * The authorized session, or UnauthorizedNotificationAdminException when the server grants none.
 */
suspend fun CatalogAdminGateway.ensureAdminSession(): AdminSession =
    authorizedNotificationSession(this) ?: throw UnauthorizedNotificationAdminException()
