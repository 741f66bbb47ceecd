/*
 * Outcome of a submission: Accepted carries the request ID, and Failed carries a user-facing
 * reason.
 */
package com.lorvabex.app

sealed interface NotificationResult{data class Accepted(val requestId:String):NotificationResult;data class Failed(val reason:String):NotificationResult}
