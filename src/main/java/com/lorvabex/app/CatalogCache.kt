/*
 * Keeps an on-disk copy of the catalog text and fetches fresh copies over HTTPS. load and save cap
 * the size at MAX_CATALOG_BYTES and run a caller-supplied validator, and save swaps a synced
 * temporary file in through replaceCatalogFile. fetchCatalog checks every redirect with
 * publicHttps, and optionally with sameHttpsOrigin, then streams a size-capped body, while
 * requireCatalogVersion rejects a catalogVersion lower than the previous one.
 */
package com.lorvabex.app

import java.io.File
import java.io.FileNotFoundException
import java.io.SyncFailedException
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URI
import java.nio.file.AccessDeniedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import org.json.JSONObject

class CatalogCache(private val file: File) {
    /**
     * An empty or oversized file, a read error or a throwing validator all yield null rather than
     * an exception.
     */
    fun load(validate: (String) -> Unit): String? = runCatching {
        require(file.length() in 1..MAX_CATALOG_BYTES)
        file.readText().also(validate)
    }.getOrNull()

    @Throws(FileNotFoundException::class, SyncFailedException::class)
    fun save(text: String, validate: (String) -> Unit) = synchronized(writeLock) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        require(bytes.size <= MAX_CATALOG_BYTES)
        validate(text)
        file.parentFile?.mkdirs()
        // Write and sync a temporary file first, then swap it in place of the cache file.
        val temporary = File(file.parentFile, "${file.name}.tmp")
        try {
            temporary.outputStream().use { output ->
                output.write(text.toByteArray(Charsets.UTF_8))
                // Syncing before the move puts the bytes on disk before the new file becomes
                // visible as the cache.
                output.fd.sync()
            }
            replaceCatalogFile(temporary, file)
        } finally {
            // After a successful move the temporary file no longer exists, so this only removes a
            // leftover when writing or moving failed.
            temporary.delete()
        }
    }

    companion object {
        private val writeLock = Any()
    }
}

// Retries with growing back-off while the target file is briefly locked.
fun replaceCatalogFile(
    pending: File,
    target: File,
) {
    // Waits 10, 20, 40, 80 and 160 ms between attempts and rethrows the sixth
    // AccessDeniedException; any other exception propagates at once.
    repeat(6) { attempt ->
        try {
            Files.move(
                pending.toPath(),
                target.toPath(),
                StandardCopyOption.ATOMIC_MOVE,
                StandardCopyOption.REPLACE_EXISTING,
            )
            return
        } catch (error: AccessDeniedException) {
            if (attempt == 5) throw error
            Thread.sleep(10L shl attempt)
        }
    }
}

fun sameHttpsOrigin(
    first: String,
    second: String,
): Boolean =
    runCatching {
        val base = URI(first)
        val redirect = URI(second)
        base.scheme == "https" &&
            redirect.scheme == "https" &&
            base.host != null &&
            redirect.host != null &&
            base.host.equals(redirect.host, ignoreCase = true) &&
            base.portOf() == redirect.portOf() &&
            base.userInfo == null &&
            redirect.userInfo == null
    }.getOrDefault(false)

private fun URI.portOf(): Int = when (port) {
    -1 -> 443
    else -> port
}

const val MAX_CATALOG_BYTES = 1_000_000

fun fetchCatalog(
    endpoint: String,
    sameOriginOnly: Boolean = false,
): String {
    val configured = checkNotNull(publicHttps(endpoint)) {
        "Configure a public HTTPS catalog endpoint."
    }
    var current = configured
    // Four passes allow at most three redirects, because the redirect branch requires it < 3 and
    // so fails on a fourth redirect.
    repeat(4) {
        val connection = URI(current).toURL().openConnection() as HttpURLConnection
        try {
            connection.instanceFollowRedirects = false
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.setRequestProperty("Accept", "application/json")
            when (connection.responseCode) {
                in listOf(301, 302, 303, 307, 308) -> {
                    require(it < 3)
                    // A relative Location is resolved against the current URL before publicHttps
                    // checks it.
                    current =
                        checkNotNull(
                            publicHttps(
                                URI(current).resolve(
                                    checkNotNull(connection.getHeaderField("Location")) {
                                        "Missing catalog redirect"
                                    },
                                ).toString(),
                            ),
                        ) {
                            "Catalog redirect must use public HTTPS"
                        }
                    if (sameOriginOnly) {
                        // The comparison is against the configured endpoint, not the previous hop,
                        // so every hop must stay on the original origin.
                        require(sameHttpsOrigin(configured, current)) {
                            "Catalog approval requires the configured HTTPS origin."
                        }
                    }
                }

                200 -> {
                    // A declared length over the limit fails early; an unknown length of -1
                    // passes, and the loop below still bounds the body.
                    require(connection.contentLengthLong <= MAX_CATALOG_BYTES)
                    return connection.inputStream.use { input ->
                        ByteArrayOutputStream().also { output ->
                            val buffer = ByteArray(8_192)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                require(output.size() + read <= MAX_CATALOG_BYTES)
                                output.write(buffer, 0, read)
                            }
                        }
                            .toString(Charsets.UTF_8.name())
                    }
                }

                else -> throw IllegalArgumentException("Failed requirement.")
            }
        } finally {
            connection.disconnect()
        }
    }
    error("Unable to fetch catalog")
}

private fun catalogVersionOf(json: String?): Long? {
    val compact = json?.trimStart()
    // Null or non-object text gives null, but malformed text that starts with { makes JSONObject
    // throw.
    if (compact == null || !compact.startsWith("{")) return null
    return JSONObject(compact)
        .takeIf { it.has("catalogVersion") }
        ?.getLong("catalogVersion")
}

fun requireCatalogVersion(
    previous: String?,
    next: String,
) {
    val previousVersion = catalogVersionOf(previous)
    val nextVersion = catalogVersionOf(next)
    // When the previous text has no version, any next text passes; otherwise next must carry an
    // equal or higher catalogVersion.
    if (previousVersion != null) {
        require(nextVersion != null && nextVersion >= previousVersion) {
            "Stale catalog response. Last valid offline catalog retained."
        }
    }
}
