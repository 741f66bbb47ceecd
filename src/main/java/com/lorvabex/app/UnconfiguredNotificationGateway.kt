/*
 * A notification gateway stub that never grants an administrator session and answers every send
 * with the same fixed failure.
 */
package com.lorvabex.app

object UnconfiguredNotificationGateway : NotificationAdminGateway {
    /**
     * Null here means no administrator session is available.
     */
    override suspend fun authorize(): AdminSession? = null
    /**
     * Session, draft and requestId are ignored, so every call returns an identical failure.
     */
    override suspend fun send(
        session: AdminSession,
        draft: NotificationDraft,
        requestId: String,
    ): NotificationResult.Failed = NotificationResult.Failed(
        "Sending unavailable: administrator authentication and push delivery are not configured.",
    )
}
