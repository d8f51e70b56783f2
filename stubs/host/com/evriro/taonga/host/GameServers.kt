/*
 * Stand-in for the game's servers (not product code): the crash-report server
 * (https://reports.example/crashlog/new) and the stats portal (https://stats.example/portal/stat/...).
 * One local HTTPS server on port 443 with the build's self-signed certificate (target/stub-tls.p12,
 * also the JVM's trust store); the JVM's hosts file (target/stub-hosts) points both names at this
 * machine. It keeps every request and answers with the status and body set for its path: 200 and,
 * as each server answers, the created crashlog's id or the portal's "data" and "errors" (none) by
 * default.
 */
package com.evriro.taonga.host

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object GameServers {
    class Request(val host: String, val path: String, val query: String?, val headers: Map<String, String>, val body: ByteArray)

    val requests = LinkedBlockingQueue<Request>()

    /** The status answered for a path (e.g. "/crashlog/new"); 200 when none is set. */
    val status = ConcurrentHashMap<String, Int>()

    /** The body answered for a path; a portal reply without errors when none is set. */
    val answer = ConcurrentHashMap<String, String>()

    private var server: HttpsServer? = null

    @Synchronized
    fun start() {
        if (server != null) return
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val keys = KeyStore.getInstance("PKCS12").apply {
            File(System.getProperty("javax.net.ssl.trustStore")).inputStream().use { load(it, password) }
        }
        val ssl = SSLContext.getInstance("TLS").apply {
            init(KeyManagerFactory.getInstance("SunX509").apply { init(keys, password) }.keyManagers, null, null)
        }
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/") { exchange ->
                val request = Request(
                    exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':'),
                    exchange.requestURI.path,
                    exchange.requestURI.query,
                    exchange.requestHeaders.mapValues { it.value.joinToString(",") },
                    exchange.requestBody.readBytes(),
                )
                requests.put(request)
                val token = request.headers.entries.firstOrNull { it.key.equals("X-Session-Token", true) }?.let { " X-Session-Token ${it.value}" }
                println("server: ${exchange.requestMethod} ${request.host}${request.path} ${request.body.size} bytes${token.orEmpty()}")
                // The text it received: a JSON body, or a form's fields other than files.
                val text = request.body.toString(Charsets.ISO_8859_1)
                if (text.startsWith("{")) println("server:   $text")
                Regex("name=\"(\\w+)\"\r\n(?:Content-Length: \\d+\r\n)?\r\n(.*?)\r\n--", RegexOption.DOT_MATCHES_ALL)
                    .findAll(text).forEach { println("server:   ${it.groupValues[1]} = ${it.groupValues[2]}") }
                val created = """{"data":{"id":"${request.query.orEmpty().substringAfter("uid=")}"}}"""
                val body = (answer[request.path] ?: if (request.host == "reports.example") created else """{"data":{},"errors":[]}""").toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(status[request.path] ?: 200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
    }
}
