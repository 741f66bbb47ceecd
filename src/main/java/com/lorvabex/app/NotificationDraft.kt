/*
 * Notification title, message and destination, defaulting to empty text and Home.
 */
package com.lorvabex.app

data class NotificationDraft(val title:String="",val message:String="",val destination:String="Home")
