/*
 * Maps the Android ViewModel calls onto the desktop lifecycle library's ViewModelProvider.create
 * and get.
 */
@file:JvmName("AndroidLifecycleCompat")
package androidx.lifecycle

import android.app.Application

/** Stand-in for the Android-only AndroidViewModel, absent from the desktop lifecycle artifacts. */
open class AndroidViewModel(private val application: Application) : ViewModel() {
    @Suppress("UNCHECKED_CAST")
    fun <T : Application> getApplication(): T = application as T
}

/** Stand-in for Android's `ViewModelProvider(owner)[Foo::class.java]`: the desktop class only has create(owner) and get(KClass). */
class AndroidViewModelProvider(private val owner: ViewModelStoreOwner) {
    operator fun <T : ViewModel> get(modelClass: Class<T>): T = ViewModelProvider.create(owner)[modelClass.kotlin]
}

fun ViewModelProvider(owner: ViewModelStoreOwner) = AndroidViewModelProvider(owner)
