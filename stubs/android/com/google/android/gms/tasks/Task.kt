/*
 * Play services calls listeners on the main thread instead.
 */
package com.google.android.gms.tasks

/** Stand-in for Play services' Task: an already finished result whose listeners run at once. */
class Task<T>(private val result: Result<T>) {
    val isSuccessful: Boolean get() = result.isSuccess
    val exception: Exception? get() = result.exceptionOrNull() as? Exception

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> = apply { listener.onComplete(this) }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
