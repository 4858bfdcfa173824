/*
 * Runs a loopback HTTP relay so the player can fetch upstream streams through a local URL.
 * getProxyUrl wraps an http(s) link as /proxy?url=<encoded> and starts the server lazily. The
 * accept loop hands each socket to the shared cached thread pool, where handleClientConnection
 * reads the request line, decodes and checks the target, opens an upstream connection through
 * createCdnConnection and copies the body back. isRunning is the shared switch: stopServer clears
 * it and closes the listening socket, which ends the accept loop and makes active relays stop
 * after their current chunk.
 */
package com.example.iptvplayer.network

import android.util.Log
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.Executors

/**
 * Local HTTP relay bound on 127.0.0.1:8999.
 * Forwards upstream stream requests of the form /proxy?url=..., sending a chosen
 * User-Agent and retrying once with a fallback User-Agent, then pipes the bytes
 * back to the client.
 */
object QuantumStreamProxyServer {
    private const val TAG = "QuantumProxy"
    const val PROXY_PORT = 8999
    /**
     * Each relayed connection allocates one buffer of this size, and every read is written and
     * flushed at once rather than accumulated.
     */
    private const val CHUNK_SIZE = 65536 // 64 KB chunk pipe buffer
    private const val RING_BUFFER_CAPACITY = 32 * 1024 * 1024 // 32 MB

    /**
     * The relay asks only for index 0 on the first attempt and index 1 on the retry.
     */
    val userAgents = listOf(
        "IPTVSmartersPlayer",
        "VLC/3.0.18 LibVLC/3.0.18",
        "ExoPlayerLib/2.18.1",
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Safari/537.36"
    )

    private var serverSocket: ServerSocket? = null
    /**
     * Volatile so that the accept loop and relay threads on pool threads see the false written by
     * stopServer.
     */
    @Volatile private var isRunning = false
    private val executor = Executors.newCachedThreadPool()

    /**
     * The unlocked check keeps repeated getProxyUrl calls cheap, and the second check inside the
     * lock stops two callers from both binding the port, which would fail on the second.
     */
    fun startServer() {
        if (isRunning) return
        synchronized(this) {
            if (isRunning) return
            try {
                serverSocket = ServerSocket(PROXY_PORT, 50, InetAddress.getByName("127.0.0.1"))
                // Set only after the bind succeeds, so a failed bind leaves the server stopped and
                // the next getProxyUrl tries again.
                isRunning = true
                Log.i(TAG, "⚡ Quantum Local Proxy Engine active on http://127.0.0.1:$PROXY_PORT")

                executor.execute {
                    while (isRunning && !Thread.currentThread().isInterrupted) {
                        try {
                            // accept blocks; once stopServer closes the socket it throws, and the
                            // catch below sees isRunning false and leaves the loop.
                            val client = serverSocket?.accept() ?: break
                            executor.execute { handleClientConnection(client) }
                        } catch (e: Exception) {
                            if (!isRunning) break
                            Log.e(TAG, "Error accepting proxy connection: ${e.message}")
                        }
                    }
                }
            } catch (e: Exception) {
                // A bind failure, such as the port already being in use, is only logged;
                // getProxyUrl still returns the local URL.
                Log.e(TAG, "Failed to start Quantum Proxy Server on port $PROXY_PORT: ${e.message}")
            }
        }
    }

    /**
     * Encodes any upstream live stream link into an intercepting local proxy URL.
     */
    fun getProxyUrl(targetUrl: String): String {
        // Blank or non-http links pass through unchanged; the prefix check also admits https.
        if (targetUrl.isBlank() || !targetUrl.startsWith("http")) return targetUrl
        // Keeps an already wrapped URL from being wrapped twice.
        if (targetUrl.contains("127.0.0.1:$PROXY_PORT")) return targetUrl
        
        startServer()
        val encoded = URLEncoder.encode(targetUrl, "UTF-8")
        return "http://127.0.0.1:$PROXY_PORT/proxy?url=$encoded"
    }

    private fun handleClientConnection(clientSocket: Socket) {
        var clientInput: InputStream? = null
        var clientOutput: OutputStream? = null
        var connection: HttpURLConnection? = null
        
        try {
            // The timeout applies to reads from the client, and only the request line is read from
            // it.
            clientSocket.soTimeout = 15000 // 15 seconds socket timeout
            clientInput = clientSocket.getInputStream()
            clientOutput = clientSocket.getOutputStream()

            val reader = BufferedReader(InputStreamReader(clientInput, Charsets.UTF_8), 8192)
            val firstLine = reader.readLine() ?: return
            Log.d(TAG, "Proxy Request: $firstLine")

            // Parse GET request target
            val parts = firstLine.split(" ")
            // A request line without a target closes the socket with no response.
            if (parts.size < 2) {
                return
            }
            val path = parts[1]
            if (!path.startsWith("/proxy?url=")) {
                send404(clientOutput)
                return
            }

            // Everything after the prefix is taken as the target, so any further query text is
            // decoded into it.
            val encodedTarget = path.substringAfter("/proxy?url=")
            val targetUrl = URLDecoder.decode(encodedTarget, "UTF-8")
            if (!isHttpUrl(targetUrl)) {
                send404(clientOutput)
                return
            }

            // Open CDN HttpURLConnection with initial user-agent preference (IPTVSmartersPlayer)
            connection = createCdnConnection(targetUrl, uaIndex = 0)
            // Reading responseCode performs the connect; network errors throw into the catch, and
            // the client gets no status line.
            val responseCode = connection.responseCode

            // If rejected by upstream CDN (e.g. 403 Forbidden or 401), retry with the fallback User-Agent
            if (responseCode !in 200..399) {
                Log.w(TAG, "Upstream CDN returned $responseCode for $targetUrl. Retrying with fallback UA...")
                // Releases the rejected connection before the second attempt opens another.
                connection.disconnect()
                connection = createCdnConnection(targetUrl, uaIndex = 1)
                // Still rejected: the client gets the upstream status instead of a 200
                val retryCode = connection.responseCode
                if (retryCode !in 200..399) {
                    clientOutput.write("HTTP/1.1 $retryCode Upstream Error\r\nContent-Length: 0\r\n\r\n".toByteArray())
                    clientOutput.flush()
                    return
                }
            }

            // Used when upstream sends no Content-Type.
            val contentType = connection.contentType ?: "video/mp2t"
            // This is -1 when the length is unknown, as with a chunked live stream; the header is
            // then omitted and the body ends when the socket closes.
            val contentLength = connection.contentLengthLong

            // Write proxy HTTP response headers
            val responseHeader = StringBuilder()
            responseHeader.append("HTTP/1.1 200 OK\r\n")
            responseHeader.append("Content-Type: $contentType\r\n")
            if (contentLength > 0) {
                responseHeader.append("Content-Length: $contentLength\r\n")
            }
            responseHeader.append("Accept-Ranges: bytes\r\n")
            responseHeader.append("Connection: keep-alive\r\n")
            responseHeader.append("Access-Control-Allow-Origin: *\r\n")
            responseHeader.append("\r\n")
            clientOutput.write(responseHeader.toString().toByteArray())
            clientOutput.flush()

            // Relay upstream bytes to the client until the stream ends or the server stops
            val inputStream = connection.inputStream
            val buffer = ByteArray(CHUNK_SIZE)
            var bytesRead = inputStream.read(buffer)
            // Checking isRunning lets stopServer end a relay after its current chunk.
            while (isRunning && bytesRead != -1) {
                clientOutput.write(buffer, 0, bytesRead)
                clientOutput.flush()
                bytesRead = inputStream.read(buffer)
            }
        } catch (e: Exception) {
            // A client that goes away usually surfaces here as an IOException on write.
            Log.d(TAG, "Client closed connection or socket completed: ${e.message}")
        } finally {
            try { clientInput?.close() } catch (ignored: Exception) {}
            try { clientOutput?.close() } catch (ignored: Exception) {}
            try { clientSocket.close() } catch (ignored: Exception) {}
            // connection is null when the failure happened before createCdnConnection.
            connection?.disconnect()
        }
    }

    private fun createCdnConnection(targetUrl: String, uaIndex: Int = 0): HttpURLConnection {
        val conn = URL(targetUrl).openConnection() as HttpURLConnection
        conn.connectTimeout = 12000
        conn.readTimeout = 20000
        // Upstream redirects are followed inside HttpURLConnection, so the relay sees only the
        // final response.
        conn.instanceFollowRedirects = true
        
        // Pick the User-Agent by index, wrapping around the list
        val ua = userAgents[uaIndex % userAgents.size]
        conn.setRequestProperty("User-Agent", ua)
        conn.setRequestProperty("Accept", "*/*")
        conn.setRequestProperty("Connection", "keep-alive")
        
        return conn
    }

    private fun isHttpUrl(targetUrl: String): Boolean {
        // The URL constructor throws for unknown or malformed input, and runCatching turns that
        // into false.
        val scheme = runCatching { URL(targetUrl).protocol }.getOrNull()?.lowercase() ?: return false
        return scheme == "http" || scheme == "https"
    }

    private fun send404(outputStream: OutputStream) {
        outputStream.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".toByteArray())
        outputStream.flush()
    }

    /**
     * The thread pool is left running, so a later startServer reuses it and binds a fresh socket.
     */
    fun stopServer() {
        isRunning = false
        try {
            serverSocket?.close()
        } catch (ignored: Exception) {}
        serverSocket = null
    }
}
