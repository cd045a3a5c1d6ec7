// Replacement for the app's unavailable backend (API + push): the HTTP server, its request parsing
// (query, url-encoded form, multipart), the uploaded-file store and the push streams. It also answers
// for the picture hosts that the app names (reached through http.proxyHost/http.proxyPort): every
// picture path gets one plain placeholder picture.
package stubserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/** A failure answered as {"status":status,"msg":msg}. */
class ApiError(val status: String, msg: String) : Exception(msg)

class Upload(val fileName: String, val bytes: ByteArray)

/** One request: its endpoint path (below /api/), its method and every parameter it carried. */
class Req(val method: String, val path: String, val params: Map<String, String>, val files: Map<String, Upload>) {
    fun s(key: String) = params[key] ?: ""
    fun i(key: String, def: Int = 0) = params[key]?.trim()?.toIntOrNull() ?: def
    val lang get() = i("language", 1)
    val skip get() = i("skip", 0).coerceAtLeast(0)
    /** take 0 or missing means "all". */
    val take get() = i("take", 0).let { if (it <= 0) Int.MAX_VALUE else it }
}

class PushClient(val id: String, val out: OutputStream) {
    val done = CountDownLatch(1)
    @Volatile var uid: String? = null
}

/** The server: a fresh state per start(), bound to 127.0.0.1 only. */
class MuseumServer {
    private val gson = Gson()
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null
    private var state: State? = null
    val port: Int get() = http?.address?.port ?: -1
    /** The addresses of the pictures served, in the order asked for. */
    val picturesServed: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val placeholder = MuseumServer::class.java.getResourceAsStream("/placeholder.png")!!.use { it.readBytes() }

    // Push streams and uploads (per started instance)
    private val clients = ConcurrentHashMap<String, PushClient>()
    private val clientSeq = AtomicInteger()
    private val fileSeq = AtomicInteger()
    private var filesDir: File? = null

    fun start(port: Int = 0): Int {
        check(http == null) { "already started" }
        val dir = Files.createTempDirectory("museum-server-files").toFile()
        filesDir = dir
        state = State(this)
        val threads = AtomicInteger()
        val executor = Executors.newCachedThreadPool { r ->
            Thread(r, "museum-server-" + threads.incrementAndGet()).apply { isDaemon = true }
        }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 50)
        server.executor = executor
        server.createContext("/api/") { ex -> handle(ex) { api(ex) } }
        server.createContext("/files/") { ex -> handle(ex) { file(ex) } }
        server.createContext("/push") { ex -> handle(ex) { push(ex) } }
        server.createContext("/") { ex -> handle(ex) { picture(ex) } }
        server.start()
        pool = executor
        http = server
        return server.address.port
    }

    fun stop() {
        clients.values.forEach { it.done.countDown() }
        http?.stop(0)
        pool?.shutdownNow()
        clients.clear()
        filesDir?.deleteRecursively()
        http = null; pool = null; state = null; filesDir = null
    }

    private fun handle(ex: HttpExchange, body: () -> Unit) {
        try {
            body()
        } catch (e: Exception) {
            System.err.println("museum server: ${ex.requestMethod} ${ex.requestURI}: $e")
        } finally {
            ex.close()
        }
    }

    private fun reply(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    private fun json(status: String, msg: String, data: Any?) =
        gson.toJson(mapOf("status" to status, "msg" to msg, "data" to data)).toByteArray()

    private fun api(ex: HttpExchange) {
        val st = state ?: return
        val req = parse(ex)
        if (req.path == "intro_html") {
            val page = st.introHtml(req)
            reply(ex, if (page == null) 404 else 200, "text/html; charset=utf-8", (page ?: "<html><body>Not found</body></html>").toByteArray())
            return
        }
        val out = try {
            val data = synchronized(st) { st.call(req) }
            json("1", "ok", data)
        } catch (e: ApiError) {
            json(e.status, e.message ?: "", null)
        }
        reply(ex, 200, "application/json; charset=utf-8", out)
    }

    private fun file(ex: HttpExchange) {
        val name = ex.requestURI.path.removePrefix("/files/")
        val f = filesDir?.let { File(it, name) }
        if (f == null || name.contains('/') || name.contains("..") || !f.isFile) {
            reply(ex, 404, "text/plain", "not found".toByteArray())
            return
        }
        reply(ex, 200, Files.probeContentType(f.toPath()) ?: "application/octet-stream", f.readBytes())
    }

    private fun picture(ex: HttpExchange) {
        if (!ex.requestURI.path.lowercase().matches(Regex(".*\\.(png|jpe?g|gif|webp)"))) {
            reply(ex, 404, "text/plain", "not found".toByteArray())
            return
        }
        picturesServed += ex.requestURI.toString()
        reply(ex, 200, "image/png", placeholder)
    }

    // ---------------------------------------------------------------- push

    private fun push(ex: HttpExchange) {
        val id = "c" + clientSeq.incrementAndGet() + "-" + Integer.toHexString((Math.random() * 0xFFFFFF).toInt())
        ex.responseHeaders.set("Content-Type", "application/x-ndjson; charset=utf-8")
        ex.sendResponseHeaders(200, 0)
        val client = PushClient(id, ex.responseBody)
        clients[id] = client
        send(client, mapOf("type" to "init", "client_id" to id))
        client.done.await()
        clients.remove(id)
    }

    private fun send(c: PushClient, msg: Map<String, String>) {
        try {
            synchronized(c) {
                c.out.write((gson.toJson(msg) + "\n").toByteArray())
                c.out.flush()
            }
        } catch (e: IOException) {
            clients.remove(c.id)
            c.done.countDown()
        }
    }

    fun pushClient(id: String): PushClient? = clients[id]

    /** Pushes {"type":type,"content":content} to every stream bound to uid. */
    fun pushTo(uid: String, type: String, content: String) {
        clients.values.filter { it.uid == uid }.forEach { send(it, mapOf("type" to type, "content" to content)) }
    }

    // ---------------------------------------------------------------- uploads

    /** Keeps an uploaded file and returns the path it is served under. */
    fun saveUpload(prefix: String, up: Upload): String {
        val ext = up.fileName.substringAfterLast('.', "").filter { it.isLetterOrDigit() }
        val name = prefix + "-" + fileSeq.incrementAndGet() + "-" + System.currentTimeMillis() + if (ext.isEmpty()) "" else ".$ext"
        File(filesDir, name).writeBytes(up.bytes)
        return "/files/$name"
    }

    // ---------------------------------------------------------------- parsing

    private fun parse(ex: HttpExchange): Req {
        val params = LinkedHashMap<String, String>()
        val files = LinkedHashMap<String, Upload>()
        decodeForm(ex.requestURI.rawQuery, params)
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        if (ex.requestMethod == "POST") {
            val body = ex.requestBody.readBytes()
            if (type.startsWith("application/x-www-form-urlencoded", true)) decodeForm(String(body, Charsets.UTF_8), params)
            else if (type.startsWith("multipart/form-data", true)) {
                val boundary = type.substringAfter("boundary=", "").substringBefore(';').trim().trim('"')
                if (boundary.isNotEmpty()) parseMultipart(body, boundary, params, files)
            }
        }
        return Req(ex.requestMethod, ex.requestURI.path.removePrefix("/api/"), params, files)
    }

    private fun decodeForm(text: String?, into: MutableMap<String, String>) {
        if (text.isNullOrEmpty()) return
        text.split('&').filter { it.isNotEmpty() }.forEach {
            val k = URLDecoder.decode(it.substringBefore('='), "UTF-8").trim()
            into[k] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }

    private fun parseMultipart(body: ByteArray, boundary: String, params: MutableMap<String, String>, files: MutableMap<String, Upload>) {
        val delim = "--$boundary".toByteArray()
        var pos = indexOf(body, delim, 0)
        while (pos >= 0) {
            var start = pos + delim.size
            if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
            start += 2 // CRLF after the delimiter
            val next = indexOf(body, delim, start)
            if (next < 0) break
            val part = body.copyOfRange(start, maxOf(start, next - 2)) // CRLF before the next delimiter
            val headEnd = indexOf(part, "\r\n\r\n".toByteArray(), 0)
            if (headEnd >= 0) {
                val disposition = String(part, 0, headEnd, Charsets.UTF_8).lines()
                    .firstOrNull { it.startsWith("content-disposition", true) } ?: ""
                val name = Regex("""[; ]name="([^"]*)"""").find(disposition)?.groupValues?.get(1)?.trim() ?: ""
                val fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
                val content = part.copyOfRange(headEnd + 4, part.size)
                if (fileName != null) files[name] = Upload(fileName, content) else params[name] = String(content, Charsets.UTF_8)
            }
            pos = next
        }
    }

    private fun indexOf(data: ByteArray, pat: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pat.size) {
            for (j in pat.indices) if (data[i + j] != pat[j]) continue@outer
            return i
        }
        return -1
    }
}
