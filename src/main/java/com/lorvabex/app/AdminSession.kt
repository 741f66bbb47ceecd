package com.lorvabex.app

/**
 * A server-issued administrator session: the bearer sent with admin calls, its expiry in epoch
 * milliseconds and the role the server granted. canManageNotifications checks all three.
 */
data class AdminSession(val bearer: String, val expiresAtMillis: Long, val role: String)
