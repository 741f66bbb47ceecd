/*
 * Validates and submits administrator push notifications. submitNotification checks, in order, the
 * local session, the gateway's delivery flag, the draft fields and the request ID, and returns the
 * first failure as a Failed result. Only after all of these pass does it re-authorize with the
 * gateway, and it sends only if the server returns the same bearer. Both suspend paths rethrow
 * CancellationException so coroutine cancellation still propagates, while other exceptions become
 * null or a Failed result.
 */
package com.lorvabex.app

import java.util.UUID
import java.util.concurrent.CancellationException

fun adminLogoutStatus(revoked:Boolean)=
    if(revoked)"Signed out. Session revoked."
    else"Signed out on this device. Server revocation was not confirmed; the session expires within 15 minutes."

/**
 * Access requires the role to be exactly "admin", a non-blank bearer and an expiry strictly after
 * now, so expiresAtMillis equal to now is rejected.
 */
fun canManageNotifications(session:AdminSession?,now:Long=System.currentTimeMillis())=
    session!=null&&session.role=="admin"&&session.bearer.isNotBlank()&&session.expiresAtMillis>now

suspend fun authorizedNotificationSession(gateway:NotificationAdminGateway,now:Long=System.currentTimeMillis()):AdminSession?=
    try{
        // Any non-cancellation exception from authorize yields null, so callers cannot tell a
        // network failure from revocation.
        gateway.authorize()?.takeIf{canManageNotifications(it,now)}
    }catch(e:CancellationException){
        throw e
    }catch(e:Exception){
        null
    }

/**
 * Three fixed screens plus one "app:"-prefixed entry per catalog id, so id "x" allows "app:x".
 */
fun notificationDestinations(ids:Set<String>)=setOf("Home","Categories","Latest")+ids.map{"app:$it"}

fun notificationErrors(draft:NotificationDraft,ids:Set<String>)=
    buildList{
        if(draft.title.isBlank()||draft.title.length>80)add("Title must contain 1–80 characters.")
        if(draft.message.isBlank()||draft.message.length>240)add("Message must contain 1–240 characters.")
        // Newline is the only control character allowed, which keeps multi-line messages while
        // rejecting tabs and other controls.
        if((draft.title+draft.message).any{it.isISOControl()&&it!='\n'})add("Remove control characters.")
        if(draft.destination !in notificationDestinations(ids))add("Choose an available catalog destination.")
    }

suspend fun submitNotification(gateway:NotificationAdminGateway,session:AdminSession?,draft:NotificationDraft,ids:Set<String>,requestId:String,now:Long=System.currentTimeMillis()):NotificationResult=
    when{
        !canManageNotifications(session,now)->NotificationResult.Failed("Administrator sign-in is required.")
        !gateway.deliveryConfigured->NotificationResult.Failed("Sending disabled. Authenticated push delivery has not been configured and verified.")
        notificationErrors(draft,ids).isNotEmpty()->NotificationResult.Failed(notificationErrors(draft,ids).joinToString(" "))
        runCatching{UUID.fromString(requestId)}.isFailure->NotificationResult.Failed("Invalid request identifier.")
        else->try{
            // Re-check the session with the server and make sure it is still the one that signed in.
            val current=authorizedNotificationSession(gateway,now)
            // The !! cannot fail because the first branch already rejected a null session, and
            // comparing bearers rejects a server session that differs from the local one.
            if(current!=null&&current.bearer==session!!.bearer)gateway.send(current,draft,requestId)
            else NotificationResult.Failed("Administrator session changed or access was revoked. Sign in again.")
        }catch(e:CancellationException){
            throw e
        }catch(e:Exception){
            NotificationResult.Failed("Unable to confirm acceptance. Check connection and retry with the same request ID.")
        }
    }
