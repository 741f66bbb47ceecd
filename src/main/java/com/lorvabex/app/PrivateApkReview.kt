/*
 * Holds an asset count and whether publishing alone is allowed.
 */
package com.lorvabex.app

data class PrivateApkReview(val assetCount: Int, val safeToPublishAlone: Boolean)
