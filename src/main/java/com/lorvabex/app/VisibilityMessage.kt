package com.lorvabex.app

/**
 * Says why a change failed and that the item is still shown, e.g. for action "deleted":
 * "Admin login expired. Sign in again. It was not deleted and stays visible in the app and website."
 */
fun visibilityMessage(error: Throwable, action: String): String =
    "${error.message ?: "Connection failed."} It was not $action and stays visible in the app and website."
