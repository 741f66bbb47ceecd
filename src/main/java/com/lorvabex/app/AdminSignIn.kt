package com.lorvabex.app

/**
 * The sign-in text shown for a failed session check: a missing session asks for Admin Login, any
 * other failure says the session could not be confirmed.
 */
class AdminSignIn(error: Throwable) {
    val body: String = when (error) {
        is UnauthorizedNotificationAdminException -> "Sign in through Admin Login with a valid server-authorized session. Catalog management is locked until then."
        else -> "Administrator session could not be confirmed: ${error.message ?: "check the connection"}. Sign in again through Admin Login."
    }
}
