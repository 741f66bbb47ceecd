package com.lorvabex.app

import android.content.Context
import android.content.ContextWrapper

/** The application context handed to the Kinde client, so the SDK never holds an activity. */
class KindeSecureContext(base: Context) : ContextWrapper(base.applicationContext)
