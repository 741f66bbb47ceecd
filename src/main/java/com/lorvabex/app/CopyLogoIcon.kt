/*
 * Delegates to copyDraftIcon and returns its string result unchanged.
 */
package com.lorvabex.app

import android.content.Context
import android.net.Uri

internal suspend fun copyLogoIcon(context: Context, uri: Uri): String = copyDraftIcon(context, uri)
