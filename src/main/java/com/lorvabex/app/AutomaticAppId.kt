package com.lorvabex.app

import java.util.Locale

/**
 * An app id in the catalog's form, made from a package name: lowercase letters and digits joined
 * by single hyphens, at most 80 characters. "com.Example.App_2" becomes "com-example-app-2".
 */
internal fun automaticAppId(packageName: String): String =
    packageName.lowercase(Locale.ROOT).split(Regex("[^a-z0-9]+")).filter { it.isNotEmpty() }
        .joinToString("-").take(80).trimEnd('-')
