/*
 * Release approval with package, version, size and hash details, where size and hash may be null.
 */
package com.lorvabex.app

data class ReleaseApproval(val url: String = "", val approved: Boolean = false, val evidence: String = "", val packageName: String = "", val versionName: String = "", val versionCode: Long = 0, val sizeBytes: Long? = null, val sha256: String? = null, val source: ApprovalSource = ApprovalSource.Local)
