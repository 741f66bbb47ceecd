/*
 * Passes the support chat address and the caller's launcher to launchEarningChannel.
 */
package com.lorvabex.app

const val SUPPORT_TELEGRAM_URL = "https://t.me/support_desk_example"

fun launchSupportChat(launch: (String, String?) -> Boolean): Boolean = launchEarningChannel(SUPPORT_TELEGRAM_URL, launch)
