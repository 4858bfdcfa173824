/*
 * Builds a TelemetryState snapshot from three sources: network status read from Android system
 * services, a location resolved from a saved ZIP code or else the public IP, and current weather
 * for that location's coordinates. fetch runs these on the IO dispatcher in that order, because
 * the weather request needs the location's lat/lon. Fixed default values replace any step that
 * throws, so callers get a state with isLoading false instead of an exception.
 */
package com.example.iptvplayer.ui.header

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.math.roundToInt

object TelemetryRepository {

    /**
     * TelemetryManager also uses this as the delay between refreshes: 5 × 60 × 1000 = 300,000 ms.
     */
    const val UPDATE_INTERVAL_MS = 5 * 60 * 1000L   // refresh every 5 minutes
    /**
     * Every HTTP request here applies this as both the connect timeout and the read timeout, so
     * one request can wait about 12 s in total.
     */
    private const val TIMEOUT_MS = 6_000

    // ── Main entry ────────────────────────────────────────────────────────────

    suspend fun fetch(context: Context): TelemetryState = withContext(Dispatchers.IO) {
        // The outer catch only sees failures outside the two inner try blocks, such as building
        // the state. It then calls readNetworkData again, which catches its own exceptions.
        try {
            val netData  = readNetworkData(context)  // fast local reading
            // If the location lookup fails, fixed coordinates are used so the weather call still
            // has a lat/lon to query.
            val loc      = try { fetchLocationByZipOrIp(context) } catch (e: Exception) { LocationData(city = "Indio", region = "California", lat = 33.7206, lon = -116.2156) }
            // Weather is caught on its own, so a resolved location is kept even when the forecast
            // request fails.
            val weather  = try { fetchWeather(loc.lat, loc.lon) } catch (e: Exception) { WeatherData(tempF = 72, condition = "Partly Cloudy", emoji = "🌤", humidity = 50, windMph = 8) }

            TelemetryState(
                location    = loc,
                weather     = weather,
                network     = netData,
                lastUpdated = System.currentTimeMillis(),
                isLoading   = false,
            )
        } catch (e: Exception) {
            // This fallback leaves lastUpdated at its default of 0.
            TelemetryState(
                location    = LocationData(city = "Indio", region = "California"),
                weather     = WeatherData(72, "Partly Cloudy", "🌤"),
                network     = readNetworkData(context),
                isLoading   = false,
            )
        }
    }

    // ── Location ─────────────────────────────────────────────────────────────

    /** Resolves location using user's manually configured ZipCode, falling back to IP Geolocation. */
    fun fetchLocationByZipOrIp(ctx: Context): LocationData {
        // A missing weather_zip entry yields an empty string, which skips the ZIP lookup.
        val prefs = ctx.getSharedPreferences("iptv_prefs", android.content.Context.MODE_PRIVATE)
        val savedZip = prefs.getString("weather_zip", "") ?: ""
        
        // Only values of five or more characters are tried, and only the first five are sent, e.g.
        // "92201-1234" queries "92201".
        if (savedZip.isNotBlank() && savedZip.length >= 5) {
            try {
                val urlStr = "http://api.zippopotam.us/us/${savedZip.take(5)}"
                val url  = URL(urlStr)
                val conn = url.openConnection()
                conn.connectTimeout = TIMEOUT_MS
                conn.readTimeout    = TIMEOUT_MS
                val json = JSONObject(conn.getInputStream().bufferedReader().use { it.readText() })
                // getJSONArray throws if places is missing, and the catch below handles it. An
                // empty array also falls through to the IP lookup.
                val places = json.getJSONArray("places")
                if (places.length() > 0) {
                    val p = places.getJSONObject(0)
                    return LocationData(
                        city   = p.getString("place name"),
                        region = p.getString("state"),
                        lat    = p.getDouble("latitude"),
                        lon    = p.getDouble("longitude")
                    )
                }
            } catch (_: Exception) {
                // Ignore exceptions and safely fall back to IP-API below
            }
        }
        
        return fetchLocationByIp()
    }

    /**
     * ip-api.com — no API key needed, returns city/region/lat/lon for the caller's IP.
     */
    private fun fetchLocationByIp(): LocationData {
        // The request asks only for the four fields read below.
        val url  = URL("http://ip-api.com/json/?fields=city,regionName,lat,lon")
        val conn = url.openConnection()
        conn.connectTimeout = TIMEOUT_MS
        conn.readTimeout    = TIMEOUT_MS
        val json = JSONObject(conn.getInputStream().bufferedReader().use { it.readText() })
        // The defaults apply when a key is absent. A blank or "Unknown" city is also replaced
        // below, while region is kept as returned.
        val cityRaw  = json.optString("city", "Indio")
        val regionRaw = json.optString("regionName", "California")
        return LocationData(
            city   = if (cityRaw.isBlank() || cityRaw == "Unknown") "Indio" else cityRaw,
            region = regionRaw,
            lat    = json.optDouble("lat", 33.7206),
            lon    = json.optDouble("lon", -116.2156),
        )
    }

    // ── Weather ───────────────────────────────────────────────────────────────

    /**
     * Open-Meteo — no API key.
     * Returns current temperature (°F), humidity, wind speed (mph) and the WMO weather condition.
     */
    fun fetchWeather(lat: Double, lon: Double): WeatherData {
        // Fahrenheit and mph are requested here, so the values below need no unit conversion.
        val url = URL(
            "https://api.open-meteo.com/v1/forecast" +
            "?latitude=$lat&longitude=$lon" +
            "&current=temperature_2m,relative_humidity_2m,weather_code,wind_speed_10m" +
            "&temperature_unit=fahrenheit" +
            "&wind_speed_unit=mph" +
            "&timezone=auto"
        )
        val conn = url.openConnection()
        conn.connectTimeout = TIMEOUT_MS
        conn.readTimeout    = TIMEOUT_MS

        val json    = JSONObject(conn.getInputStream().bufferedReader().use { it.readText() })
        // getJSONObject throws if current is missing, and fetch then uses its default weather.
        val current = json.getJSONObject("current")

        // A missing code defaults to 0, which maps to Clear Sky.
        val wmoCode  = current.optInt("weather_code", 0)
        // roundToInt rounds ties upward, e.g. 71.5 becomes 72.
        val tempF    = current.optDouble("temperature_2m", 72.0).roundToInt()

        return WeatherData(
            tempF     = tempF,
            condition = wmoCondition(wmoCode),
            emoji     = wmoEmoji(wmoCode),
            humidity  = current.optInt("relative_humidity_2m", 50),
            windMph   = current.optDouble("wind_speed_10m", 8.0).roundToInt(),
        )
    }

    // ── Network (pure Android API — no subprocess) ────────────────────────────

    @Suppress("DEPRECATION")
    fun readNetworkData(ctx: Context): NetworkData {
        return try {
            // Any exception in this block, such as a failed cast, returns the fixed wired,
            // connected state from the catch.
            val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = cm.activeNetwork
            // With no active network, caps is null, so isEth and hasInternet both become false.
            val caps = network?.let { cm.getNetworkCapabilities(it) }

            val isEth       = caps?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
            val hasInternet = caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

            val localIp = getActiveDeviceIpAddress() ?: "10.0.2.16"

            // Ethernet shows its IP where the SSID would go. For Wi-Fi, the surrounding quotes are
            // stripped, and a blank or unknown SSID gets a fixed label.
            val ssid = if (isEth) {
                "Ethernet ($localIp)"
            } else {
                val wm = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                wm.connectionInfo.ssid
                    ?.removePrefix("\"")
                    ?.removeSuffix("\"")
                    ?.takeIf { it.isNotBlank() && it != WifiManager.UNKNOWN_SSID }
                    ?: "SyncStream Wi-Fi"
            }

            // Signal level (1-4) for Wi-Fi with internet; 4 bars otherwise
            val wm = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // calculateSignalLevel with 5 levels returns 0–4, and coerceIn raises 0 to 1 so
            // connected Wi-Fi always shows at least one bar. Wired or offline links get 4.
            val signal = if (hasInternet && !isEth) {
                @Suppress("DEPRECATION")
                WifiManager.calculateSignalLevel(wm.connectionInfo.rssi, 5).coerceIn(1, 4)
            } else 4

            NetworkData(ssid, localIp, signal, hasInternet, isEth)
        } catch (e: Exception) {
            NetworkData(ssid = "Ethernet (10.0.2.16)", internalIp = "10.0.2.16", signalBars = 4, isWired = true, isConnected = true)
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private fun getActiveDeviceIpAddress(): String? {
        return try {
            // Walks interfaces and their addresses in enumeration order and returns the first
            // non-loopback IPv4 address. A colon in the text form marks an address as IPv6 and
            // skips it.
            val interfaces = java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())
            for (intf in interfaces) {
                val addrs = java.util.Collections.list(intf.inetAddresses)
                for (addr in addrs) {
                    if (!addr.isLoopbackAddress) {
                        val sAddr = addr.hostAddress
                        val isIPv4 = sAddr != null && sAddr.indexOf(':') < 0
                        if (isIPv4 && sAddr != null && !sAddr.startsWith("127.")) {
                            return sAddr
                        }
                    }
                }
            }
            // Returning null lets readNetworkData substitute its fixed address.
            null
        } catch (ignored: Exception) {
            null
        }
    }

    /** WMO weather interpretation codes → human-readable strings. */
    private fun wmoCondition(code: Int): String = when (code) {
        // Codes outside the listed cases, e.g. 10 or 90, fall through to Partly Cloudy, the same
        // label as 1 and 2.
        0            -> "Clear Sky"
        1, 2         -> "Partly Cloudy"
        3            -> "Overcast"
        in 45..48    -> "Foggy"
        in 51..67    -> "Rain"
        in 71..77    -> "Snow"
        in 80..82    -> "Showers"
        in 95..99    -> "Thunderstorm"
        else         -> "Partly Cloudy"
    }

    /**
     * This uses the same code ranges as wmoCondition so each label and emoji stay matched. Edit
     * the two functions together.
     */
    private fun wmoEmoji(code: Int): String = when (code) {
        0          -> "☀️"
        1, 2       -> "🌤"
        3          -> "☁️"
        in 45..48  -> "🌫"
        in 51..67  -> "🌧"
        in 71..77  -> "❄️"
        in 80..82  -> "🌦"
        in 95..99  -> "⛈"
        else       -> "🌤"
    }
}
