package androidx.activity

import android.graphics.Color

/** Stand-in for androidx.activity.SystemBarStyle: the colours a system bar is drawn with. */
class SystemBarStyle private constructor(val scrim: Int, val darkScrim: Int) {
    companion object {
        fun dark(scrim: Int) = SystemBarStyle(scrim, scrim)
        fun auto(lightScrim: Int, darkScrim: Int) = SystemBarStyle(lightScrim, darkScrim)
    }
}

/** Stand-in for androidx.activity.enableEdgeToEdge: content is laid out behind the given bar colours. */
@Suppress("DEPRECATION")
fun ComponentActivity.enableEdgeToEdge(
    statusBarStyle: SystemBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
    navigationBarStyle: SystemBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
) {
    window.setDecorFitsSystemWindows(false)
    // Always the dark scrim; the real function picks the light or the dark scrim by the system's
    // night mode.
    window.statusBarColor = statusBarStyle.darkScrim
    window.navigationBarColor = navigationBarStyle.darkScrim
}
