package com.lorvabex.app

/**
 * Status text for an admin action the server did not confirm, in the form the online catalog
 * panel uses.
 */
fun notificationFailure(reason: String): String = "Not confirmed: $reason"
