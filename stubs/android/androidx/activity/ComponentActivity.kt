package androidx.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.HeadlessScene
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

/**
 * Stand-in for androidx.activity.ComponentActivity (whose Android artifact is not on Maven Central):
 * a plain android.app.Activity that drives a desktop-Compose LifecycleRegistry from the Activity
 * callbacks, owns a ViewModelStore, dispatches Back to the BackHandlers of its content, routes
 * activity-result launchers through requestPermissions and startActivityForResult, and holds the
 * headless window that setContent composes into.
 */
open class ComponentActivity : android.app.Activity(), LifecycleOwner, ViewModelStoreOwner,
    HasDefaultViewModelProviderFactory {

    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    override val viewModelStore: ViewModelStore = ViewModelStore()

    /** Builds plain ViewModels with their no-arg constructor and AndroidViewModels with (Application). */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        // Unlike the real default factory, a SavedStateViewModelFactory, this passes no
        // SavedStateHandle or extras, so a ViewModel whose constructor takes anything but nothing
        // or a single Application throws here.
        override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
            val java = modelClass.java
            return if (AndroidViewModel::class.java.isAssignableFrom(java))
                java.getConstructor(android.app.Application::class.java).newInstance(application)
            else java.getDeclaredConstructor().newInstance()
        }
    }

    /** The window stand-in: what setContent composed, rendered headless. */
    var scene: HeadlessScene? = null

    /** BackHandlers of the content, innermost (last registered) first when Back is pressed. */
    class BackCallback(var enabled: Boolean, var onBack: () -> Unit)
    /**
     * Back is dispatched through this list; the stub has no onBackPressedDispatcher, which the
     * real class provides.
     */
    val backCallbacks = mutableListOf<BackCallback>()

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val callback = backCallbacks.lastOrNull { it.enabled }
        if (callback != null) callback.onBack() else @Suppress("DEPRECATION") super.onBackPressed()
    }

    private val results = mutableMapOf<Int, Pair<ActivityResultContract<*, *>, (Any?) -> Unit>>()
    private var nextRequestCode = 0x1000

    /** Registers a launcher's contract and callback under a request code of its own. */
    fun <I, O> registerForResult(contract: ActivityResultContract<I, O>, callback: (O) -> Unit): Int {
        val code = nextRequestCode++
        @Suppress("UNCHECKED_CAST")
        results[code] = contract to { value: Any? -> callback(value as O) }
        return code
    }

    fun unregisterForResult(code: Int) { results.remove(code) }

    /** A permission contract goes to requestPermissions, any other to startActivityForResult. */
    fun <I> launchForResult(code: Int, input: I) {
        @Suppress("UNCHECKED_CAST")
        val contract = results[code]?.first as? ActivityResultContract<I, *> ?: return
        val intent = contract.createIntent(this, input)
        if (intent.action == ActivityResultContract.ACTION_REQUEST_PERMISSIONS) {
            requestPermissions(intent.getStringArrayExtra(ActivityResultContract.EXTRA_PERMISSIONS)!!, code)
        } else {
            @Suppress("DEPRECATION") startActivityForResult(intent, code)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val (contract, callback) = results[requestCode] ?: return super.onActivityResult(requestCode, resultCode, data)
        callback(contract.parseResult(resultCode, data))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val (contract, callback) = results[requestCode] ?: return
        // Only the grant results go in; the real activity also puts the EXTRA_PERMISSIONS array
        // into this intent.
        val data = Intent().putExtra(ActivityResultContract.EXTRA_PERMISSION_GRANT_RESULTS, grantResults)
        callback(contract.parseResult(RESULT_OK, data))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }
    override fun onStart() { super.onStart(); lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START) }
    override fun onResume() { super.onResume(); lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME) }
    override fun onPause() { lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE); super.onPause() }
    override fun onStop() { lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP); super.onStop() }
    override fun onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        scene?.close()
        if (!isChangingConfigurations) viewModelStore.clear()
        super.onDestroy()
    }
}
