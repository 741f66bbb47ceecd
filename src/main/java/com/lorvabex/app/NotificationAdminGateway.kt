/*
 * Server authorization and sending. deliveryConfigured defaults to false, which blocks sending
 * unless an implementation overrides it.
 */
package com.lorvabex.app

interface NotificationAdminGateway{
    val deliveryConfigured:Boolean get()=false
    suspend fun authorize():AdminSession?
    suspend fun send(session:AdminSession,draft:NotificationDraft,requestId:String):NotificationResult
}
