// Stand-in for the outside servers the app calls (tests and the start command only, never the app):
// the IPTV portal under every host name the code uses (get.php, player_api.php, xmltv.php and the
// /live, /movie, /series stream URLs it lists) and the geo/weather lookups of TelemetryRepository
// (ip-api.com, api.zippopotam.us, https api.open-meteo.com); the guide hosts also answer https. It answers from accounts.tsv, catalog.tsv
// and places.tsv beside it and from each request. start() runs it on an ephemeral port of 127.0.0.1 as
// this JVM's HTTP(S) proxy (http(s).proxyHost/proxyPort) and makes HTTPS trust its own certificate,
// so the app's URLs stay as written and several JVMs can each run their own.
package stubs

import java.io.File
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.net.URLDecoder
import java.security.KeyStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManagerFactory
import kotlin.concurrent.thread
import kotlin.math.sin
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves canned replies to the app's outbound calls. start() opens a loopback socket and sets the
 * JVM proxy properties, then hands each accepted connection to exchange on its own daemon thread.
 * For CONNECT, exchange answers the tunnel, wraps the socket in server-side TLS and calls itself
 * again with the tunnelled host. answer picks the geo, weather or portal reply by host, and write
 * sends it, honouring an open-ended byte Range on 200 replies.
 */
object PortalStandIn {
    private const val TLS_HOST = "api.open-meteo.com"
    // The hosts served over HTTPS: the weather lookup and the portals' guide (xmltv.php) hosts
    private val TLS_HOSTS = listOf(TLS_HOST, "iptv-provider.example", "portal.novaview.example")
    private const val HOUR = 3_600_000L

    private class Item(val kind: String, val id: Int, val tvgId: String, val name: String, val group: String, val extra: String)
    private class Reply(val code: Int, val type: String, val body: ByteArray)

    private fun table(name: String) = PortalStandIn::class.java.getResource("/portal/$name")!!.readText()
        .lines().filter { it.isNotBlank() && !it.startsWith("#") }.map { it.split("\t") }

    private val accounts = table("accounts.tsv").associateBy { it[0] }
    private val catalog = table("catalog.tsv").map { Item(it[0], it[1].toInt(), it[2], it[3], it[4], it.getOrElse(5) { "" }) }
    private val places = table("places.tsv")

    @Volatile var port = 0
        private set

    /** Starts the stand-in once per JVM and points this JVM's HTTP and HTTPS traffic at it; returns its port. */
    @Synchronized fun start(): Int {
        if (port != 0) return port
        val tls = tlsContext()
        val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        for (scheme in listOf("http", "https")) {
            System.setProperty("$scheme.proxyHost", "127.0.0.1")
            System.setProperty("$scheme.proxyPort", server.localPort.toString())
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
        thread(isDaemon = true, name = "portal-stand-in") {
            while (true) server.accept().let { s -> thread(isDaemon = true) { s.use { runCatching { exchange(it, null, tls) } } } }
        }
        port = server.localPort
        return port
    }

    // A self-signed certificate for the HTTPS hosts, made by the JDK's keytool.
    private fun tlsContext(): SSLContext {
        val pass = "stand-in".toCharArray()
        val file = File.createTempFile("stand-in", ".p12").apply { delete(); deleteOnExit() }
        ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-keyalg", "EC",
            "-alias", "tls", "-dname", "CN=$TLS_HOST", "-ext", "SAN=" + TLS_HOSTS.joinToString(",") { "dns:$it" }, "-validity", "7",
            "-storetype", "PKCS12", "-keystore", file.path, "-storepass", String(pass)).start().waitFor()
        val keys = KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, pass) } }
        val trusted = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("tls", keys.getCertificate("tls")) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, pass) }
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trusted) }
        return SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, tmf.trustManagers, null) }
    }

    // One request on a connection: absolute URLs as a proxy gets them, or a CONNECT tunnel to an HTTPS host.
    private fun exchange(socket: Socket, tunnelHost: String?, tls: SSLContext) {
        val input = socket.getInputStream().bufferedReader(Charsets.ISO_8859_1)
        val (method, target) = (input.readLine() ?: return).split(" ")
        val headers = generateSequence { input.readLine() }.takeWhile { it.isNotEmpty() }
            .associate { it.substringBefore(":").lowercase() to it.substringAfter(":").trim() }
        val out = socket.getOutputStream()
        if (method == "CONNECT") {
            val host = target.substringBefore(":")
            if (host !in TLS_HOSTS) return write(out, Reply(502, "text/plain", ByteArray(0)), null)
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray()); out.flush()
            val ssl = tls.socketFactory.createSocket(socket, host, 443, false) as SSLSocket
            ssl.useClientMode = false
            return exchange(ssl, host, tls)
        }
        val uri = URI(target)
        write(out, answer(uri.host ?: tunnelHost ?: "", uri.path, query(uri.rawQuery)), headers["range"])
    }

    private fun query(raw: String?) = raw.orEmpty().split("&").filter { "=" in it }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun answer(host: String, path: String, q: Map<String, String>): Reply = when {
        host == "ip-api.com" -> ipLookup(q)
        host == "api.zippopotam.us" -> zipLookup(path.substringAfterLast("/"))
        host == TLS_HOST -> forecast(q)
        else -> portal(host, path, q)
    }

    // ── The portal ──────────────────────────────────────────────────────────

    private fun portal(host: String, path: String, q: Map<String, String>): Reply {
        val stream = Regex("/(live|movie|series)/([^/]+)/([^/]+)/(\\d+)\\.\\w+").matchEntire(path)
        val user = stream?.groupValues?.get(2) ?: q["username"]
        val account = accounts[user]?.takeIf { it[1] == (stream?.groupValues?.get(3) ?: q["password"]) }
        val base = "http://$host"
        return when {
            stream == null && path !in listOf("/get.php", "/player_api.php", "/xmltv.php") -> Reply(404, "text/plain", ByteArray(0))
            path == "/player_api.php" && account == null -> json(JSONObject().put("user_info", JSONObject().put("auth", 0)))
            account == null -> Reply(401, "text/plain", "Unauthorized".toByteArray())
            path == "/get.php" -> Reply(200, "audio/x-mpegurl", m3u(base, account).toByteArray())
            path == "/xmltv.php" -> Reply(200, "application/xml", xmltv().toByteArray())
            path == "/player_api.php" -> playerApi(base, q)
            stream != null && stream.groupValues[4].toInt() in streamIds() -> Reply(200, "audio/wav", wav(stream.groupValues[4].toInt()))
            else -> Reply(404, "text/plain", ByteArray(0))
        }
    }

    private fun episodes(series: Item): List<Triple<Int, Int, Int>> { // (season, episode, id)
        val (seasons, perSeason) = series.extra.split("x").map { it.toInt() }
        return (1..seasons).flatMap { s -> (1..perSeason).map { e -> Triple(s, e, series.id * 10000 + s * 100 + e) } }
    }

    private fun streamIds() = catalog.map { it.id } + catalog.filter { it.kind == "series" }.flatMap { episodes(it).map { e -> e.third } }

    private fun m3u(base: String, account: List<String>): String {
        val out = StringBuilder("#EXTM3U\n")
        if (account[2] != "on") return out.toString()
        fun entry(tvgId: String, name: String, id: Int, group: String, url: String) = out.append(
            "#EXTINF:-1 tvg-id=\"$tvgId\" tvg-name=\"$name\" tvg-logo=\"$base/logos/$id.png\" group-title=\"$group\",$name\n$url\n")
        val auth = "${account[0]}/${account[1]}"
        for (item in catalog) when (item.kind) {
            "live" -> entry(item.tvgId, item.name, item.id, item.group, "$base/live/$auth/${item.id}.ts")
            "movie" -> entry("", item.name, item.id, item.group, "$base/movie/$auth/${item.id}.mp4")
            "series" -> episodes(item).forEach { (s, e, id) ->
                entry("", "%s S%02d E%02d".format(item.name, s, e), item.id, item.group, "$base/series/$auth/$id.mkv")
            }
        }
        return out.toString()
    }

    private fun playerApi(base: String, q: Map<String, String>): Reply {
        fun list(kind: String, idKey: String, iconKey: String, ext: String?) = JSONArray(catalog.filter { it.kind == kind }.map {
            JSONObject().put("name", it.name).put(idKey, it.id).put(iconKey, "$base/logos/${it.id}.png").put("category_name", it.group)
                .apply { if (ext != null) put("container_extension", ext) }
        })
        return when (q["action"]) {
            "get_live_streams" -> json(list("live", "stream_id", "stream_icon", null))
            "get_vod_streams" -> json(list("movie", "stream_id", "stream_icon", "mp4"))
            "get_series" -> json(list("series", "series_id", "cover", null))
            "get_series_info" -> {
                val series = catalog.find { it.kind == "series" && it.id.toString() == q["series_id"] }
                    ?: return json(JSONObject().put("seasons", JSONArray()).put("episodes", JSONArray()))
                val bySeason = JSONObject()
                episodes(series).groupBy { it.first }.forEach { (s, eps) ->
                    bySeason.put(s.toString(), JSONArray(eps.map { (_, e, id) ->
                        JSONObject().put("id", id.toString()).put("episode_num", e).put("season", s)
                            .put("title", "%s S%02d E%02d".format(series.name, s, e)).put("container_extension", "mkv")
                            .put("info", JSONObject().put("duration", "00:%02d:00".format(40 + e)).put("plot", "Season $s, episode $e of ${series.name}."))
                    }))
                }
                json(JSONObject().put("info", JSONObject().put("name", series.name)).put("episodes", bySeason))
            }
            else -> Reply(400, "text/plain", ByteArray(0))
        }
    }

    // Programmes of an hour each from the hour before now, in the order each channel lists them, with
    // the times in the portal's zone (+0200), as guide feeds give them.
    private fun xmltv(): String {
        val time = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT+02:00") }
        val live = catalog.filter { it.kind == "live" }
        val out = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n")
        live.forEach { out.append("<channel id=\"${xml(it.tvgId)}\"><display-name>${xml(it.name)}</display-name></channel>\n") }
        val firstHour = System.currentTimeMillis() / HOUR - 1
        for (ch in live) {
            val shows = ch.extra.split(";")
            for (h in firstHour until firstHour + 6) out.append("<programme start=\"${time.format(Date(h * HOUR))}\" " +
                "stop=\"${time.format(Date((h + 1) * HOUR))}\" channel=\"${xml(ch.tvgId)}\"><title>${xml(shows[(h % shows.size).toInt()])}</title></programme>\n")
        }
        return out.append("</tv>\n").toString()
    }

    private fun xml(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    // 20 s of 16-bit mono PCM at 8 kHz, a tone of its own per stream: plays without a decoder.
    private fun wav(id: Int): ByteArray {
        val rate = 8000
        val samples = rate * 20
        val out = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        out.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples * 2)
        val hz = 200 + id % 600
        for (i in 0 until samples) out.putShort((8000 * sin(2 * Math.PI * hz * i / rate)).toInt().toShort())
        return out.array()
    }

    // ── Geo and weather ─────────────────────────────────────────────────────

    private fun place(p: List<String>) = JSONObject().put("place name", p[1]).put("state", p[2]).put("latitude", p[3]).put("longitude", p[4])

    /**
     * The real ip-api.com locates the caller's address; this one always returns the first row of
     * places.tsv, whatever the request. Requested field names it doesn't know are dropped
     * silently.
     */
    private fun ipLookup(q: Map<String, String>): Reply {
        val here = places.first()
        val all = mapOf("status" to "success", "city" to here[1], "regionName" to here[2], "lat" to here[3].toDouble(), "lon" to here[4].toDouble())
        val fields = q["fields"]?.split(",") ?: all.keys.toList()
        return json(JSONObject().apply { fields.forEach { f -> all[f]?.let { put(f, it) } } })
    }

    private fun zipLookup(zip: String): Reply {
        // Only the last path segment is read, so the country segment of the real zippopotam.us
        // path (as in /us/<zip>) is ignored, and the country is always reported as United States.
        val p = places.find { it[0] == zip } ?: return Reply(404, "application/json", "{}".toByteArray())
        // The real service also returns "country abbreviation" and, for each place, "state
        // abbreviation"; this reply leaves both out.
        return json(JSONObject().put("post code", zip).put("country", "United States").put("places", JSONArray().put(place(p))))
    }

    // The current weather of the listed place nearest the asked point, in the units asked for.
    private fun forecast(q: Map<String, String>): Reply {
        val lat = q["latitude"]!!.toDouble()
        val lon = q["longitude"]!!.toDouble()
        val p = places.minByOrNull { (it[3].toDouble() - lat).let { d -> d * d } + (it[4].toDouble() - lon).let { d -> d * d } }!!
        val celsius = p[5].toDouble()
        val values = mapOf(
            "temperature_2m" to if (q["temperature_unit"] == "fahrenheit") celsius * 9 / 5 + 32 else celsius,
            "relative_humidity_2m" to p[6].toInt(),
            "weather_code" to p[8].toInt(),
            "wind_speed_10m" to if (q["wind_speed_unit"] == "mph") p[7].toDouble() / 1.609344 else p[7].toDouble(),
        )
        // Open-Meteo gives "time" in GMT unless a timezone parameter is sent, while this uses the
        // JVM's default zone. The reply also has no "current_units" or "interval" fields, which
        // the real service returns alongside "current".
        val current = JSONObject().put("time", SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).format(Date()))
        q["current"].orEmpty().split(",").forEach { v -> values[v]?.let { current.put(v, it) } }
        // The asked coordinates are echoed back unchanged, whereas Open-Meteo reports the
        // coordinates of the grid cell it used.
        return json(JSONObject().put("latitude", lat).put("longitude", lon).put("current", current))
    }

    // ── HTTP ────────────────────────────────────────────────────────────────

    private fun json(value: Any) = Reply(200, "application/json", value.toString().toByteArray())

    private fun write(out: OutputStream, reply: Reply, range: String?) {
        val from = range?.let { Regex("bytes=(\\d+)-").find(it) }?.groupValues?.get(1)?.toInt()?.takeIf { reply.code == 200 }
        val start = (from ?: 0).coerceAtMost(reply.body.size)
        val code = if (from != null) 206 else reply.code
        val reason = mapOf(200 to "OK", 206 to "Partial Content", 400 to "Bad Request", 401 to "Unauthorized", 404 to "Not Found", 502 to "Bad Gateway")[code]
        out.write(("HTTP/1.1 $code $reason\r\nContent-Type: ${reply.type}\r\nContent-Length: ${reply.body.size - start}\r\n" +
            (if (from != null) "Content-Range: bytes $start-${reply.body.size - 1}/${reply.body.size}\r\n" else "") +
            "Connection: close\r\n\r\n").toByteArray())
        out.write(reply.body, start, reply.body.size - start)
        out.flush()
    }
}
