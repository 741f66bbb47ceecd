/*
 * OkHttp interceptor that adds an Authorization header with the bearer token. It leaves the
 * request unchanged when that header is already present or the token is blank.
 */
package au.kinde.sdk.auth

import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response

class HttpBearerAuth(
    private val schema: String = "",
    var bearerToken: String = "",
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request()
                .takeIf { it.header("Authorization") != null || bearerToken.isBlank() }
                ?: chain.request().newBuilder().addHeader("Authorization", headerValue()).build()
        )

    /**
     * The match ignores case, so "bEaReR" becomes "Bearer"; any other schema is kept exactly as
     * given.
     */
    private fun String.upperCaseBearer() = if (lowercase(Locale.ROOT) == "bearer") "Bearer" else this
    /**
     * With a blank schema the header is just the token; otherwise it is the schema, a space, then
     * the token.
     */
    private fun headerValue() =
        schema.takeIf { it.isNotBlank() }
            ?.let { "${schema.upperCaseBearer()} $bearerToken" }
            ?: bearerToken
}
