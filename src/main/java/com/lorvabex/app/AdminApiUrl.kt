package com.lorvabex.app

/**
 * The admin API base: the given endpoint, else the build's ADMIN_API_URL; null when neither is a
 * public HTTPS address, as in this build.
 */
fun adminApiUrl(endpoint: String): String? = publicHttps(endpoint.ifBlank { BuildConfig.ADMIN_API_URL })?.trimEnd('/')
