/*
 * Launches the sign-in activity, optionally for logout, and exposes its outcome as
 * Compose-observable state.
 */
package com.lorvabex.app

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Starts the Kinde sign-in activity and holds the result it reports.
 */
object KindeLogin {
    var result by mutableStateOf("")

    fun open(context: Context, logout: Boolean = false) {
        // Fails with IllegalStateException before result is cleared or any activity starts.
        check(configured) { "Kinde sign-in is not configured and verified." }
        result = ""
        context.startActivity(Intent(context, KindeLoginActivity::class.java).putExtra("logout", logout))
    }

    val configured: Boolean
        get() = false
}
