/*
 * Runs one HTTP server per test JVM. Creating the object binds a free port on loopback, starts
 * serving, and puts the base URL in the office.api.base system property. Every request is recorded
 * in calls, then answered from routes keyed by method and path with the /api/ prefix removed, or
 * with a 404 when no route matches. ok and fail register replies, last reads requests back, and
 * reset clears both.
 */
package com.obsalor.office

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** An HTTP server on 127.0.0.1 that answers the app's API calls with the JSON each test gives. */
object FakeApi {
    /**
     * path has no /api/ prefix, query is the raw query string or null, and body is the request
     * decoded as UTF-8.
     */
    data class Call(val method: String, val path: String, val query: String?, val auth: String?, val body: String, val contentType: String?)

    val calls = CopyOnWriteArrayList<Call>()
    private val routes = ConcurrentHashMap<String, Pair<Int, String>>()
    /**
     * Port 0 lets the system choose a free port, which init reads back from the bound address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val call = Call(
                ex.requestMethod, ex.requestURI.path.removePrefix("/api/"), ex.requestURI.query,
                ex.requestHeaders.getFirst("Authorization"), ex.requestBody.readBytes().decodeToString(),
                ex.requestHeaders.getFirst("Content-Type"),
            )
            calls += call
            // A route is chosen by method and path alone, so the query never changes which reply
            // is sent.
            val (status, body) = routes["${call.method} ${call.path}"] ?: (404 to """{"message":"not found"}""")
            val bytes = body.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }

    init {
        System.setProperty("office.api.base", "http://127.0.0.1:${server.address.port}/api/")
    }

    fun reset() { calls.clear(); routes.clear() }

    /** Answers `METHOD path` with `{"success":true,"data":data}`. */
    fun ok(route: String, data: String) { routes[route] = 200 to """{"success":true,"data":$data}""" }

    /**
     * The message goes into the JSON unescaped, so it must not contain quotes or backslashes.
     */
    fun fail(route: String, status: Int, message: String) { routes[route] = status to """{"message":"$message"}""" }

    /**
     * Returns the newest matching call, or null when the route has not been called since the last
     * reset.
     */
    fun last(route: String): Call? = calls.lastOrNull { "${it.method} ${it.path}" == route }
}
