// Stand-in for the app's backend, which can't be had here: a small HTTP server on this machine
// (the JDK's com.sun.net.httpserver) that serves the endpoints of com.torritra.core.network.ApiService.
// It loads its starting content from stubs/backend-data.json, keeps what the app posts in memory
// (BackendStore) and answers from it. Every call but sign-in must carry the user's key
// ("Authorization: Token <key>"); a wrong or missing key gets 401. The routes are in one file per
// area (*Routes.kt); the README says how the tests and the start run it.
package com.torritra.backend

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BackendServer(dataFile: File = File("stubs/backend-data.json")) {
    val store = BackendStore(BackendData.load(dataFile))
    private val routes = Routes().apply {
        authRoutes()
        profileRoutes()
        languageRoutes()
        libraryRoutes()
        lessonRoutes()
        cardRoutes()
        dictionaryRoutes()
        playlistRoutes()
        notificationRoutes()
        challengeRoutes()
        ttsRoutes()
        fontRoutes()
    }
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** Serves the API under [baseUrl]'s path, on its port of this machine, and media under /media/. */
    fun start(baseUrl: String): BackendServer {
        val uri = URI(baseUrl)
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), uri.port), 0)
        http.createContext(uri.path) { handle(it, routes, it.requestURI.path.removePrefix(uri.path)) }
        http.createContext("/media/") { handle(it, mediaRoutes, it.requestURI.path.removePrefix("/media/")) }
        // One thread: calls are answered one at a time, so the store needs no locks.
        executor = Executors.newSingleThreadExecutor { Thread(it, "backend").apply { isDaemon = true } }
        http.executor = executor
        http.start()
        server = http
        println("Backend stand-in serving $baseUrl")
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdown()
        server = null
    }

    private val mediaRoutes = Routes().apply { mediaRoutes(); ttsMediaRoutes() }

    private fun handle(exchange: HttpExchange, routes: Routes, path: String) {
        val (code, body) = try {
            val (route, params) = routes.find(exchange.requestMethod, path) ?: throw HttpError(404, detail("Not found."))
            if (!route.open && !isKey(exchange.requestHeaders.getFirst("Authorization"))) {
                throw HttpError(401, detail("Invalid token."))
            }
            // Tests change the store from their own thread: they hold its lock while they do.
            val result = synchronized(store) { route.handler(Call(exchange, params, store)) }
            if (result == Unit) 204 to null else 200 to result
        } catch (e: HttpError) {
            e.code to e.body
        } catch (e: JsonDataException) {
            400 to detail(e.message.orEmpty())
        } catch (e: JsonEncodingException) {
            400 to detail(e.message.orEmpty())
        } catch (e: ClassCastException) {
            400 to detail("Unexpected value: ${e.message}")
        } catch (e: RuntimeException) {
            e.printStackTrace()
            500 to detail(e.toString())
        }
        println("Backend: ${exchange.requestMethod} ${exchange.requestURI} -> $code")
        val bytes = when (body) {
            null -> null
            is Media -> body.bytes
            else -> json.adapter(Any::class.java).toJson(body).toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", (body as? Media)?.type ?: "application/json")
        exchange.sendResponseHeaders(code, bytes?.size?.toLong() ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    private fun isKey(header: String?): Boolean = store.user.key != null && header == "Token ${store.user.key}"
}

/** Runs the stand-in on its own, at the base URL given (the app's setting by default). */
fun main(args: Array<String>) {
    BackendServer().start(args.firstOrNull() ?: "http://localhost:8735/api/")
}

class HttpError(val code: Int, val body: Any?) : Exception(body.toString())

fun detail(message: String): Map<String, Any?> = mapOf("detail" to message)

class Media(val type: String, val bytes: ByteArray)

class Route(val method: String, val segments: List<String>, val open: Boolean, val handler: (Call) -> Any?) {
    /** The path's parameters, when the path has this route's form. */
    fun match(parts: List<String>): Map<String, String>? {
        if (parts.size != segments.size) return null
        val params = HashMap<String, String>()
        segments.zip(parts).forEach { (segment, part) ->
            if (segment.startsWith("{")) params[segment.trim('{', '}')] = part else if (segment != part) return null
        }
        return params
    }
}

/** Routes by method and path; a path like "{language}/cards/{id}/" names its parameters. */
class Routes {
    private val routes = mutableListOf<Route>()

    fun get(path: String, open: Boolean = false, handler: (Call) -> Any?) = add("GET", path, open, handler)

    fun post(path: String, open: Boolean = false, handler: (Call) -> Any?) = add("POST", path, open, handler)

    fun patch(path: String, handler: (Call) -> Any?) = add("PATCH", path, false, handler)

    fun delete(path: String, handler: (Call) -> Any?) = add("DELETE", path, false, handler)

    private fun add(method: String, path: String, open: Boolean, handler: (Call) -> Any?) {
        routes += Route(method, path.split('/').filter { it.isNotEmpty() }, open, handler)
    }

    /** Routes with more fixed segments go first, so "{language}/cards/tags/" wins over "{language}/cards/{id}/". */
    fun find(method: String, path: String): Pair<Route, Map<String, String>>? {
        val parts = path.split('/').filter { it.isNotEmpty() }
        return routes.filter { it.method == method }
            .sortedByDescending { route -> route.segments.count { !it.startsWith("{") } }
            .firstNotNullOfOrNull { route -> route.match(parts)?.let { route to it } }
    }
}

/** One request: its path parameters, query and JSON body, with the store to answer from. */
class Call(private val exchange: HttpExchange, private val params: Map<String, String>, val store: BackendStore) {
    val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { it.substringBefore('=').decoded() to it.substringAfter('=', "").decoded() }

    private val bodyValue: Any? by lazy {
        val text = exchange.requestBody.readBytes().decodeToString()
        if (text.isBlank()) null else json.adapter(Any::class.java).fromJson(text)
    }

    /** The language of the path, one that the data file knows. */
    val language: String
        get() = param("language").also { code ->
            if (store.data.languages.none { it.code == code }) throw HttpError(404, detail("No language $code."))
        }

    /** This server's own address, as the app reached it. */
    val origin: String get() = "http://" + exchange.requestHeaders.getFirst("Host")

    fun param(name: String): String = params.getValue(name)

    fun intParam(name: String): Int = param(name).toIntOrNull() ?: throw HttpError(404, detail("Not found."))

    fun intQuery(name: String, default: Int): Int = query[name]?.toIntOrNull() ?: default

    fun body(): Map<String, Any?> = bodyValue as? Map<String, Any?> ?: throw HttpError(400, detail("A JSON object is expected."))

    fun bodyList(): List<Any?> = bodyValue as? List<Any?> ?: throw HttpError(400, detail("A JSON array is expected."))

    fun required(name: String): Any = body()[name] ?: throw HttpError(400, mapOf(name to listOf("This field is required.")))

    /** A page of [items] in the shape of the app's Results: count, next, previous and results. */
    fun <T> paged(items: List<T>, render: (T) -> Any?): Map<String, Any?> {
        val page = intQuery("page", 1).coerceAtLeast(1)
        val size = intQuery("page_size", 20).coerceIn(1, 200)
        fun link(page: Int) = origin + exchange.requestURI.rawPath + "?" +
            (query + ("page" to page.toString())).entries.joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v, "UTF-8") }
        return mapOf(
            "count" to items.size,
            "next" to if (page * size < items.size) link(page + 1) else null,
            "previous" to if (page > 1) link(page - 1) else null,
            "results" to items.drop((page - 1) * size).take(size).map(render),
        )
    }

    private fun String.decoded() = URLDecoder.decode(this, "UTF-8")
}

fun Map<String, Any?>.int(name: String): Int? = (this[name] as? Number)?.toInt()

fun Map<String, Any?>.string(name: String): String? = this[name]?.toString()
