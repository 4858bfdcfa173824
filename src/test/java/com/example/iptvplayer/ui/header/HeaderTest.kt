/*
 * Checks the dashboard header's hand-offs to other apps and the contact form's rule for
 * submitting, then TelemetryRepository's place and weather lookups by zip with the IP-based
 * fallback. Started activities are read from the activity's Robolectric shadow. Clicks go through
 * semantics actions, and the zip is given through the iptv_prefs preferences file before each
 * fetch.
 */
package com.example.iptvplayer.ui.header

import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.iptvplayer.ui.AppUiMode
import com.example.iptvplayer.ui.MainStreamingDashboard
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.PortalStandIn

// Robolectric's default window: a Dialog holding a text field never idles in a window wider than 320dp.
@RunWith(AndroidJUnit4::class)
class HeaderTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    @Test
    fun vendorLinkAndContactFormsHandOnWhatTheyShould() {
        activity.setContent { MainStreamingDashboard(emptyList(), AppUiMode.STANDARD, {}, { _, _ -> }, {}) }
        // The shadow keeps started activities in order, and each nextStartedActivity takes the
        // next one.
        val started = shadowOf(activity)
        // The semantics click action calls the handler directly, without touch injection.
        compose.onNodeWithText("vendor.example").performSemanticsAction(SemanticsActions.OnClick)
        assertEquals("https://vendor.example", started.nextStartedActivity.dataString)
        compose.onNodeWithContentDescription("Contact").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Send Email").performSemanticsAction(SemanticsActions.OnClick)
        // The started intent carries the mail intent in EXTRA_INTENT, so action and data are read
        // from there.
        val mail = started.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO to "mailto:support@app.example", mail.action to mail.dataString)

        // The contact form's content sends only with a name, a message and an email or phone
        val fields = List(4) { mutableStateOf("") }
        // Stays null until the form calls its send callback.
        var sent: List<String>? = null
        var dismissed = false
        activity.setContent {
            // The four fields are passed as state, so setting their values below updates the form.
            ContactSupportDialogContent(fields[0], fields[1], fields[2], fields[3], { dismissed = true }, { a, b, c, d -> sent = listOf(a, b, c, d) })
        }
        compose.onNodeWithText("SUBMIT FEEDBACK").performSemanticsAction(SemanticsActions.OnClick)
        // With every field blank, submit sends nothing.
        assertNull(sent)
        // Three fields are filled and the second is left empty, so the send below shows that field
        // is not required.
        listOf("Ann", "", "555", "hi").forEachIndexed { i, v -> fields[i].value = v }
        compose.onNodeWithText("SUBMIT FEEDBACK").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("CANCEL").performSemanticsAction(SemanticsActions.OnClick)
        // Values reach the send callback in field order; cancel then calls dismiss.
        assertEquals(listOf("Ann", "", "555", "hi"), sent)
        assertTrue(dismissed)
    }

    @Test
    fun telemetryTakesPlaceAndWeatherFromTheLookupsAndFallsBackToTheIpPlace() {
        PortalStandIn.start()
        val prefs = activity.getSharedPreferences("iptv_prefs", Context.MODE_PRIVATE)
        // commit writes synchronously, so the fetch right after reads the new zip.
        prefs.edit().putString("weather_zip", "60601").commit()
        // fetch suspends, so runBlocking waits for both place and weather.
        val byZip = runBlocking { TelemetryRepository.fetch(activity) }
        assertEquals(LocationData("Chicago", "Illinois", 41.8858, -87.6181), byZip.location)
        assertEquals(WeatherData(26, "Snow", "❄️", 80, 15), byZip.weather)
        // A temperature at or below 0 °F is shown as it is
        prefs.edit().putString("weather_zip", "99701").commit()
        assertEquals(WeatherData(-13, "Snow", "❄️", 70, 5), runBlocking { TelemetryRepository.fetch(activity) }.weather)
        // A zip the lookup doesn't know: the IP lookup's place and its weather
        prefs.edit().putString("weather_zip", "99999").commit()
        // For an unknown zip, the place and weather come from the IP lookup instead.
        val byIp = runBlocking { TelemetryRepository.fetch(activity) }
        assertEquals(LocationData("Indio", "California", 33.7206, -116.2156), byIp.location)
        assertEquals(WeatherData(89, "Clear Sky", "☀️", 18, 7), byIp.weather)
    }
}
