package com.lorvabex.app

/**
 * A configured gateway whose stored sign-in the server no longer authorizes is signed out, so the
 * stale bearer is cleared before a session is requested. An unconfigured gateway has nothing
 * stored and is left alone.
 */
suspend fun CatalogAdminGateway.signOutIfUnauthorized() {
    if (configured && authorizedNotificationSession(this) == null) logout()
}
