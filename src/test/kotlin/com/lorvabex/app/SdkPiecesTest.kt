/*
 * Tests two pieces of the Kinde SDK client kept in the project: the bearer-auth OkHttp interceptor
 * and the Gson adapters with the collection formats. The interceptor is checked end to end by
 * sending a real request to a JDK HttpServer on a free local port and reading the Authorization
 * header that arrives. The adapters are checked by writing and reading JSON.
 */
package com.lorvabex.app

import au.kinde.sdk.auth.HttpBearerAuth
import au.kinde.sdk.infrastructure.ByteArrayAdapter
import au.kinde.sdk.infrastructure.CollectionFormats
import au.kinde.sdk.infrastructure.LocalDateAdapter
import au.kinde.sdk.infrastructure.LocalDateTimeAdapter
import au.kinde.sdk.infrastructure.OffsetDateTimeAdapter
import com.google.gson.TypeAdapter
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset

/** The Kinde SDK client pieces the project holds itself. */
class SdkPiecesTest {
    /** The Authorization header a local server receives through the interceptor. */
    private fun sentHeader(auth: HttpBearerAuth, existing: String? = null): String? {
        // Port 0 lets the OS pick a free port; the handler records the header and answers 204 with
        // no body (-1).
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        var received: String? = null
        server.createContext("/") { exchange ->
            received = exchange.requestHeaders.getFirst("Authorization")
            exchange.sendResponseHeaders(204, -1); exchange.close()
        }
        server.start()
        try {
            val request = Request.Builder().url("http://localhost:${server.address.port}/").apply { existing?.let { header("Authorization", it) } }.build()
            // execute() blocks until the response comes back, and the handler records the header
            // before it replies, so received is set before the server stops.
            OkHttpClient.Builder().addInterceptor(auth).build().newCall(request).execute().close()
        } finally {
            server.stop(0)
        }
        return received
    }

    @Test
    fun bearerAuthAddsTheHeaderOnlyWhenNoneIsSetAndATokenIsGiven() {
        // As the five cases show, the scheme is written as given except that "bearer" becomes
        // "Bearer". An empty scheme leaves the bare token, a blank token adds nothing, and a
        // header already on the request is left as it is.
        assertEquals("Bearer t0k", sentHeader(HttpBearerAuth("bearer", "t0k")))
        assertEquals("Token t0k", sentHeader(HttpBearerAuth("Token", "t0k")))
        assertEquals("t0k", sentHeader(HttpBearerAuth("", "t0k")))
        assertNull(sentHeader(HttpBearerAuth("bearer", " ")))
        assertEquals("Basic x", sentHeader(HttpBearerAuth("bearer", "t0k"), existing = "Basic x"))
    }

    private fun <T> TypeAdapter<T>.roundTrip(value: T): T = fromJson(toJson(value))

    @Test
    fun adaptersWriteNullAndRoundTripTheirValues() {
        listOf(ByteArrayAdapter(), LocalDateAdapter(), LocalDateTimeAdapter(), OffsetDateTimeAdapter()).forEach {
            // The cast lets one loop call toJson(null) on adapters of different types.
            assertEquals("null", (it as TypeAdapter<Any?>).toJson(null))
            assertNull(it.fromJson("null"))
        }
        assertArrayEquals("héllo".toByteArray(), ByteArrayAdapter().roundTrip("héllo".toByteArray()))
        assertEquals("\"2026-12-16\"", LocalDateAdapter().toJson(LocalDate.of(2026, 12, 16)))
        assertEquals(LocalDateTime.of(2026, 12, 16, 8, 30), LocalDateTimeAdapter().roundTrip(LocalDateTime.of(2026, 12, 16, 8, 30)))
        val withOffset = OffsetDateTime.of(2026, 12, 16, 8, 30, 0, 0, ZoneOffset.ofHours(5))
        assertEquals(withOffset, OffsetDateTimeAdapter().roundTrip(withOffset))
        // Each format joins the same two values with its own separator: comma, space, tab and
        // pipe. The four results are then joined by spaces.
        assertEquals("a,b a b a\tb a|b", listOf(CollectionFormats.CSVParams("a", "b"), CollectionFormats.SSVParams("a", "b"), CollectionFormats.TSVParams("a", "b"), CollectionFormats.PIPESParams("a", "b")).joinToString(" "))
    }
}
