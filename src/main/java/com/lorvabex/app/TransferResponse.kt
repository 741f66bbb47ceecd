/*
 * Reply status, type, length and location, with callbacks for the body and for close.
 */
package com.lorvabex.app

import java.io.InputStream

data class TransferResponse(val status: Int, val type: String?, val length: Long, val location: String?, val body: () -> InputStream, val close: () -> Unit)
