package com.lorvabex.app

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputScope

/** A tap on this surface clears the current focus. */
internal suspend fun PointerInputScope.clearFocusOnTap(focusManager: FocusManager) {
    // Only taps clear focus; this suspends while the pointer input scope is active.
    detectTapGestures(onTap = { focusManager.clearFocus() })
}
