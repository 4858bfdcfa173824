/*
 * Tests ResilientHttpDataSourceFactory against a local HttpServer that records every User-Agent it
 * receives. The server answers 200 only on /live and only to one agent prefix, and 403 to
 * everything else. The first test checks that a refused open retries with the next agent and
 * throws the last refusal once retries run out. The second checks that a listener added before
 * open hears the start of the transfer that succeeds.
 */
package com.example.iptvplayer.telemetry

import android.net.Uri
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.TransferListener
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ResilientHttpDataSourceTest {
    private val agents = mutableListOf<String>()
    // A stream server that turns away every player but VLC.
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        createContext("/") { exchange ->
            val agent = exchange.requestHeaders.getFirst("User-Agent")
            agents += agent
            val body = "stream".toByteArray()
            // The same six-byte body goes out with a 403, with its length declared either way.
            exchange.sendResponseHeaders(if (agent.startsWith("VLC") && exchange.requestURI.path == "/live") 200 else 403, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    private fun spec(path: String) = DataSpec(Uri.parse("http://localhost:${server.address.port}$path"))

    @After
    fun stop() = server.stop(0)

    @Test
    fun openingRetriesWithTheNextUserAgentAndGivesUpAfterTheLastRetry() {
        // maxRetries = 2 allows the first try plus two retries, three requests in all.
        val source = ResilientHttpDataSourceFactory(maxRetries = 2).createDataSource() as HttpDataSource
        // open returns the body length, the six bytes of "stream".
        assertEquals(6L, source.open(spec("/live")))
        source.close()
        // The first agent is refused and the second is accepted, so exactly two requests were
        // made.
        assertEquals(listOf("IPTVSmartersPlayer", "VLC/3.0.18 LibVLC/3.0.18"), agents)

        agents.clear()
        // /closed refuses every agent, so all three tries fail and the last 403 is thrown as
        // InvalidResponseCodeException.
        val refused = assertThrows(HttpDataSource.InvalidResponseCodeException::class.java) { source.open(spec("/closed")) }
        assertEquals(403, refused.responseCode)
        assertEquals(3, agents.size)
    }

    @Test
    fun aListenerAddedBeforeOpenHearsTheOpenedTransfer() {
        val source = ResilientHttpDataSourceFactory(maxRetries = 2).createDataSource() as HttpDataSource
        val started = mutableListOf<Uri>()
        source.addTransferListener(object : TransferListener {
            override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
            override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) { started += dataSpec.uri }
            override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int) {}
            override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
        })
        source.open(spec("/live"))
        source.close()
        // /live is refused on the first agent here too, yet the listener hears one start for the
        // requested URI, so only the open that succeeds is reported.
        assertEquals(listOf(spec("/live").uri), started)
    }
}
