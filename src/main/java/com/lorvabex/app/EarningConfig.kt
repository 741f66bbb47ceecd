/*
 * Validates a Telegram channel or invite link, then hands it to a caller-supplied launch callback
 * once per candidate package until one reports success.
 */
package com.lorvabex.app

import java.net.URI

internal const val EARNING_TELEGRAM_URL = "https://t.me/SampleChannel"

internal fun launchEarningChannel(
    value: String,
    launch: (url: String, packageName: String?) -> Boolean,
): Boolean {
    val url = earningChannelUrl(value) ?: return false
    // Packages are tried in order; null is passed last, and the first true stops the loop.
    for (packageName in listOf("org.telegram.messenger", "org.telegram.messenger.web", "org.thunderdog.challegram", null)) {
        if (launch(url, packageName)) return true
    }
    return false
}

// Returns the URL only if it is a plain https link to a public Telegram channel or an invite link, otherwise null.
internal fun earningChannelUrl(value: String): String? = try {
    val uri = URI(value.trim())
    val hosts = setOf("t.me", "www.t.me", "telegram.me", "www.telegram.me")
    val path = uri.rawPath.orEmpty().trimEnd('/')
    val channel = path.removePrefix("/")
    val reserved = setOf("share", "proxy", "socks", "login", "iv", "addstickers", "addemoji", "setlanguage", "joinchat")
    val publicChannel = path.startsWith('/') &&
        Regex("[A-Za-z0-9_]{1,64}").matches(channel) &&
        channel.lowercase() !in reserved
    // Matches paths like "/+AbC-1" or "/joinchat/x_y".
    val privateInvite = Regex("/(?:\\+|joinchat/)[A-Za-z0-9_-]+").matches(path)
    if (uri.scheme != "https" ||
        uri.host?.lowercase() !in hosts ||
        uri.userInfo != null ||
        uri.port !in setOf(-1, 443) ||
        uri.rawQuery != null ||
        uri.rawFragment != null ||
        (!publicChannel && !privateInvite)
    ) {
        null
    } else {
        uri.toASCIIString()
    }
} catch (e: Throwable) {
    null
}
