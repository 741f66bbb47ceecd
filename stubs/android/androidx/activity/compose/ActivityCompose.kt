package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

/** Stand-in for androidx.activity.compose.BackHandler: registers with the activity's Back dispatch. */
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val activity = LocalContext.current as ComponentActivity
    val currentOnBack = rememberUpdatedState(onBack)
    val callback = remember { ComponentActivity.BackCallback(enabled) { currentOnBack.value() } }
    SideEffect { callback.enabled = enabled }
    // Registered for the whole composition whatever the lifecycle; the real BackHandler adds its
    // callback with the LifecycleOwner, so it acts only while that owner is started.
    DisposableEffect(activity) {
        activity.backCallbacks += callback
        onDispose { activity.backCallbacks -= callback }
    }
}

/** Stand-in for androidx.activity.compose.ManagedActivityResultLauncher. */
class ManagedActivityResultLauncher<I>(private val activity: ComponentActivity, private val code: Int) {
    fun launch(input: I) = activity.launchForResult(code, input)
}

/** Stand-in for rememberLauncherForActivityResult: results arrive through the activity's callbacks. */
@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ManagedActivityResultLauncher<I> {
    val activity = LocalContext.current as ComponentActivity
    val currentOnResult = rememberUpdatedState(onResult)
    val code = remember { activity.registerForResult(contract) { currentOnResult.value(it) } }
    DisposableEffect(code) { onDispose { activity.unregisterForResult(code) } }
    return remember(code) { ManagedActivityResultLauncher(activity, code) }
}
