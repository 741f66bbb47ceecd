package androidx.core.content

import android.content.Context
import android.os.Process

/** Stand-in for androidx.core.content.ContextCompat: the platform permission check. */
object ContextCompat {
    /**
     * Below Android 13 the real ContextCompat answers POST_NOTIFICATIONS from whether
     * notifications are enabled; this asks the platform check for every permission.
     */
    fun checkSelfPermission(context: Context, permission: String): Int =
        context.checkPermission(permission, Process.myPid(), Process.myUid())
}
