/*
 * Holds one earning site's id, name, link, benefit and optional icon.
 */
package com.lorvabex.app

data class EarningWebsite(
    val id: String,
    val name: String,
    val url: String,
    val benefit: String,
    val iconUrl: String = "",
)
