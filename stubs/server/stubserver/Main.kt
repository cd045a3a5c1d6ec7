// Replacement for the app's unavailable backend (API + push): command-line entry point.
// Usage: main [port] (default 8377); listens on 127.0.0.1 only.
package stubserver

fun main(args: Array<String>) {
    val server = MuseumServer()
    val port = server.start(args.firstOrNull()?.toInt() ?: 8377)
    println("Museum replacement server (API under /api/, push at /push) on http://127.0.0.1:$port")
    println("Point the app at it with -Dmuseum.server=http://127.0.0.1:$port -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$port")
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
}
