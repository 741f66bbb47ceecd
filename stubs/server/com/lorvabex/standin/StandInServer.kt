// Stands in for the product's servers, which can't be had here: the catalog (catalog-staging.example),
// the earning websites (audience.lorvabex.example), the visit count (premium-hub-audience.example) and
// the GitHub release assets (github.com's release download redirect to release-assets.githubusercontent.com).
// One HTTPS server on 127.0.0.1:443 serves them from files under data/<host>/<path>; the test JVM points
// those names here with -Djdk.net.hosts.file=stubs/server/hosts and trusts its self-signed certificate
// with -Djavax.net.ssl.trustStore (see pom.xml).
package com.lorvabex.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class StandInServer private constructor(private val dataDir: File) {
    private class Reply(val status: Int, val body: ByteArray = ByteArray(0), val headers: Map<String, String> = emptyMap())

    private val received = CopyOnWriteArrayList<String>()
    private val log = CopyOnWriteArrayList<String>()
    private val overrides = ConcurrentHashMap<String, Reply>()
    private lateinit var server: HttpsServer
    private lateinit var pool: ExecutorService

    /** Bodies of the visit counts POSTed to premium-hub-audience.example/v1/visit, in arrival order. */
    val visits: List<String> get() = received.toList()

    /** Every request as "METHOD host/path", in arrival order. */
    val requests: List<String> get() = log.toList()

    /**
     * Answers [host] + [path] with this reply instead of the data files (or the visit count or
     * GitHub redirect) until stop: an older catalogVersion, a server error, a redirect (put
     * "Location" in [headers]), an oversize body, an altered APK.
     */
    fun respond(host: String, path: String, status: Int, body: ByteArray, headers: Map<String, String> = emptyMap()) {
        overrides["$host$path"] = Reply(status, body, headers)
    }

    fun respond(host: String, path: String, status: Int, body: String = "", headers: Map<String, String> = emptyMap()) =
        respond(host, path, status, body.toByteArray(), mapOf("Content-Type" to "application/json") + headers)

    fun stop() {
        server.stop(0)
        pool.shutdownNow()
    }

    private fun handle(exchange: HttpExchange) = exchange.use {
        // The port is dropped and the name is lowercased, so a Host of CATALOG-staging.example:443
        // selects data/catalog-staging.example.
        val host = (it.requestHeaders.getFirst("Host") ?: "").substringBefore(':').lowercase()
        val path = it.requestURI.rawPath
        val body = it.requestBody.readBytes()
        log += "${it.requestMethod} $host$path"
        val visit = host == "premium-hub-audience.example" && path == "/v1/visit" && it.requestMethod == "POST"
        if (visit) received += String(body, Charsets.UTF_8)
        // Overrides match on host plus raw path only, whatever the method, and the query string
        // never reaches the key.
        val reply = overrides["$host$path"] ?: when {
            visit -> Reply(204)
            // GitHub answers a release download with a redirect to its asset host, which serves the bytes.
            host == "github.com" && ReleasePath.matches(path) ->
                Reply(302, headers = mapOf("Location" to "https://$AssetHost$path"))
            else -> fileReply(host, path)
        }
        // No keep-alive, so a client never reuses a connection to a server a test has stopped.
        it.responseHeaders["Connection"] = "close"
        reply.headers.forEach { (name, value) -> it.responseHeaders[name] = value }
        val empty = reply.body.isEmpty() || it.requestMethod == "HEAD"
        // A HEAD reply sends headers only, even when a file or override has bytes.
        it.sendResponseHeaders(reply.status, if (empty) -1 else reply.body.size.toLong())
        if (!empty) it.responseBody.write(reply.body)
    }

    private fun fileReply(host: String, path: String): Reply {
        val root = dataDir.canonicalFile
        // "/v1/catalog" may be stored as v1/catalog.json; nothing outside the data folder is served.
        val file = listOf(File(root, host + path), File(root, "$host$path.json"))
            .map { it.canonicalFile }
            .firstOrNull { it.isFile && it.path.startsWith(root.path + File.separator) }
            ?: return Reply(404, """{"error":"not found"}""".toByteArray(), mapOf("Content-Type" to "application/json"))
        // The content type follows the extension alone: .apk and .png get their own types, and
        // anything else is sent as JSON.
        return Reply(200, file.readBytes(), mapOf("Content-Type" to typeOf(file.name)))
    }

    companion object {
        const val CatalogHost = "catalog-staging.example"
        const val LinksHost = "audience.lorvabex.example"
        const val VisitHost = "premium-hub-audience.example"
        const val AssetHost = "release-assets.githubusercontent.com"
        private val ReleasePath = Regex("/[^/]+/[^/]+/releases/download/[^/]+/[^/]+")

        fun start(dataDir: File = File(System.getProperty("standin.data") ?: "stubs/server/data")): StandInServer =
            StandInServer(dataDir).apply {
                val keystore = checkNotNull(System.getProperty("standin.keystore")) { "Set -Dstandin.keystore" }
                // The keystore file must use this fixed password for both the store and its key.
                val password = "changeit".toCharArray()
                val keys = KeyStore.getInstance("PKCS12").apply { File(keystore).inputStream().use { load(it, password) } }
                val tls = SSLContext.getInstance("TLS").apply {
                    init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }.keyManagers, null, null)
                }
                pool = Executors.newCachedThreadPool { task -> Thread(task, "stand-in-server").apply { isDaemon = true } }
                // Java's server sockets set SO_REUSEADDR, so a test can start again right after another stopped.
                server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0).apply {
                    httpsConfigurator = HttpsConfigurator(tls)
                    executor = pool
                    createContext("/") { handle(it) }
                    start()
                }
            }

        private fun typeOf(name: String) = when (name.substringAfterLast('.', "")) {
            "apk" -> "application/vnd.android.package-archive"
            "png" -> "image/png"
            else -> "application/json"
        }
    }
}
