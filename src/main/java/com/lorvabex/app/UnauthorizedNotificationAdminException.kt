package com.lorvabex.app

/**
 * Thrown where an authorized administrator session is required and none is held.
 */
class UnauthorizedNotificationAdminException : IllegalStateException("Administrator sign-in is required.")
