/*
 * Runs one scripted coordinates screen through all three input formats, checking the converted
 * texts and the latitude and longitude the Go button sends. The played "search" answer stores its
 * two doubles in searched, which goAndAssert reads after each Go. The "getText" answer supplies
 * the format labels. Later steps build on earlier ones, since fields typed in one step keep their
 * values into the next, so the helper checks run in a fixed order after the three basic
 * conversions.
 */
package com.lorvonex.androidsphere

import android.widget.TextView
import com.lorvonex.androidsphere.search.SearchCoordinatesActivity
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

/**
 * The coordinates search in its three formats: what the user types is converted into the other two formats on the
 * screen, and Go sends the engine the position in decimal degrees.
 */
@RunWith(RobolectricTestRunner::class)
class SearchCoordinatesTest {
    /**
     * The view class is looked up by name at run time, and open reads its Kotlin object instance
     * from the static INSTANCE field.
     */
    private val view = Class.forName("com.lorvonex.androidsphere.search.GEMSearchCoordinatesView")
    /**
     * Set by the played search answer; it stays null until the first Go, and goAndAssert's !! then
     * fails.
     */
    private var searched: Pair<Double, Double>? = null

    /** The engine opens the screen; its format names are those of TSearchFieldType's first three texts. */
    private fun open(): SearchCoordinatesActivity {
        EnginePlayer.startToMap()
        val labels = listOf("Lat/Long DMS", "Lat/Long DDD MM.MMM", "Lat/Long decimal degrees")
        EngineScript.play(view, mapOf(
            "getText" to { args -> labels.getOrElse(args[1] as Int) { "" } },
            "search" to { args -> searched = args[1] as Double to args[2] as Double; null }))
        EnginePlayer.call(view.getField("INSTANCE").get(null), "open", 21L)
        return EnginePlayer.openStarted(SearchCoordinatesActivity::class.java)
    }

    /**
     * As used here, position 0 leads to the decimal fields, 1 to degrees, minutes and seconds, and
     * 2 to degrees with decimal minutes.
     */
    private fun SearchCoordinatesActivity.chooseFormat(position: Int) {
        binding.menuAutocomplete.performClick()
        formatsPopup.performItemClick(position)
        EnginePlayer.idle()
    }

    private fun SearchCoordinatesActivity.goAndAssert(latitude: Double, longitude: Double, vararg shown: String) {
        val text = findViewById<TextView>(R.id.coordinates_text).text.toString()
        shown.forEach { assertTrue("$it in $text", text.contains(it)) }
        binding.goButton.performClick()
        // Compared within 1e-9 degrees, so rounding in the conversion does not fail the check.
        assertEquals(latitude, searched!!.first, 1e-9)
        assertEquals(longitude, searched!!.second, 1e-9)
    }

    @Test
    fun eachFormatIsConvertedToTheOthersAndSearchedInDecimalDegrees() {
        val screen = open()
        screen.decimalCoordinatesFragment.binding.apply {
            latEditText.setText("45.5")
            longEditText.setText("-23.25")
        }
        EnginePlayer.idle()
        // 0.5 degrees is 30 minutes and 0.25 is 15, so -23.25 reads 23°15' W.
        screen.goAndAssert(45.5, -23.25, "45°30'0\" N, 23°15'0\" W", "45°30.0000' N, 23°15.0000' W", "45.500000, -23.250000")

        screen.chooseFormat(1)
        screen.dmsCoordinatesFragment.binding.apply {
            latDegreesEditText.setText("45")
            latMinutesEditText.setText("30")
            latSecondsEditText.setText("36")
            longDegreesEditText.setText("23")
            longMinutesEditText.setText("15")
            longSpinner.performClick()
        }
        EnginePlayer.idle()
        // 45°30'36" is 45 + 30/60 + 36/3600 = 45.51 degrees, which is also 30.6 decimal minutes.
        screen.goAndAssert(45.51, -23.25, "45°30'36\" N, 23°15'0\" W", "45°30.6000' N, 23°15.0000' W", "45.510000, -23.250000")

        screen.chooseFormat(2)
        screen.degreesDecimalMinutesCoordinatesFragment.binding.apply {
            latDegreesEditText.setText("45")
            latMinutesEditText.setText("30.6")
            longDegreesEditText.setText("23")
            longMinutesEditText.setText("15")
            latSpinner.performClick()
        }
        EnginePlayer.idle()
        // With decimal minutes as the source, the expected minutes carry one decimal (30.6 and
        // 15.0), not four; after the latitude spinner click the latitude is expected south and
        // negative.
        screen.goAndAssert(-45.51, 23.25, "45°30'36\" S, 23°15'0\" E", "45°30.6' S, 23°15.0' E", "-45.510000, 23.250000")

        sixtySecondsAreCarriedIntoMinutesAndDegrees(screen)
        decimalsArePrintedWithAPointInACommaLocale(screen)
        erasingADigitAgainAndAgainAddsNoWatchers(screen)
        typingConvertsAfterReturningFromTheBackground(screen)
    }

    private fun sixtySecondsAreCarriedIntoMinutesAndDegrees(screen: SearchCoordinatesActivity) {
        screen.chooseFormat(1)
        screen.dmsCoordinatesFragment.binding.apply {
            latDegreesEditText.setText("45")
            latMinutesEditText.setText("59")
            // 60 seconds carry into a minute, and 59 + 1 minutes carry into a degree, so 45°59'60"
            // becomes 46°0'0" and exactly 46.0.
            latSecondsEditText.setText("60")
            longDegreesEditText.setText("23")
        }
        EnginePlayer.idle()
        screen.goAndAssert(46.0, 23.0, "46°0'0\" N, 23°0'0\" E", "46°0.0' N, 23°0.0' E")

        screen.chooseFormat(2)
        screen.degreesDecimalMinutesCoordinatesFragment.binding.apply {
            latDegreesEditText.setText("45")
            latMinutesEditText.setText("30.9999")
            longDegreesEditText.setText("23")
        }
        EnginePlayer.idle()
        // 0.9999 minutes are 59.994 seconds, which round to 60 and carry, so the DMS text reads
        // 45°31'0" while the value sent stays 45 + 30.9999/60.
        screen.goAndAssert(45 + 30.9999 / 60, 23.0, "45°31'0\" N, 23°0'0\" E")
    }

    private fun decimalsArePrintedWithAPointInACommaLocale(screen: SearchCoordinatesActivity) {
        val locale = Locale.getDefault()
        // The German locale writes decimals with a comma; the texts must still use a point.
        Locale.setDefault(Locale.GERMANY)
        try {
            screen.degreesDecimalMinutesCoordinatesFragment.binding.latMinutesEditText.setText("30.6")
            screen.degreesDecimalMinutesCoordinatesFragment.binding.longMinutesEditText.setText("15")
            EnginePlayer.idle()
            // The degree fields still hold 45 and 23 from the previous step, so only the minutes
            // are typed here.
            screen.goAndAssert(45.51, 23.25, "45.510000, 23.250000")

            screen.chooseFormat(0)
            screen.decimalCoordinatesFragment.binding.apply {
                latEditText.setText("45.5")
                longEditText.setText("-23.25")
            }
            EnginePlayer.idle()
            screen.goAndAssert(45.5, -23.25, "45°30.0000' N, 23°15.0000' W", "45.500000, -23.250000")
        } finally {
            // Restoring the default locale in finally keeps a failed assertion from leaving the
            // comma locale in place for later steps.
            Locale.setDefault(locale)
        }
    }

    /** Typing a digit and erasing it again, over and over, leaves each decimal field with the watchers it had. */
    private fun erasingADigitAgainAndAgainAddsNoWatchers(screen: SearchCoordinatesActivity) {
        val fields = screen.decimalCoordinatesFragment.binding.run { listOf(latEditText, longEditText, latLongEditText) }
        // TextView's private mListeners list holds its text watchers; it is read by reflection,
        // and a null list counts as zero.
        val listeners = TextView::class.java.getDeclaredField("mListeners").apply { isAccessible = true }
        fun counts() = fields.map { (listeners.get(it) as List<*>?)?.size ?: 0 }
        // Clearing first gives a fixed starting point for the counts taken next.
        screen.decimalCoordinatesFragment.clearEditTexts()
        val before = counts()
        repeat(3) { fields[0].setText("5"); fields[0].setText("") }
        assertEquals(before, counts())
    }

    /** The user leaves the app and comes back to the same screen: what is typed in each format is still converted. */
    private fun typingConvertsAfterReturningFromTheBackground(screen: SearchCoordinatesActivity) {
        fun typedAfterComingBack(type: () -> Unit) {
            // Pauses, stops, restarts and resumes the opened activity, as when the user leaves and
            // comes back, before anything is typed.
            EnginePlayer.opened.pause().stop().restart().resume()
            EnginePlayer.idle()
            type()
            EnginePlayer.idle()
            // Each format describes the same point, 10.5 N 23 E, since 10°30' is 10.5 degrees in
            // both minute forms.
            screen.goAndAssert(10.5, 23.0, "10°30'0\" N, 23°0'0\" E")
        }
        typedAfterComingBack {
            screen.decimalCoordinatesFragment.binding.apply {
                latEditText.setText("10.5")
                longEditText.setText("23")
            }
        }
        screen.chooseFormat(1)
        typedAfterComingBack {
            screen.dmsCoordinatesFragment.binding.apply {
                latDegreesEditText.setText("10")
                latMinutesEditText.setText("30")
                longDegreesEditText.setText("23")
            }
        }
        screen.chooseFormat(2)
        typedAfterComingBack {
            screen.degreesDecimalMinutesCoordinatesFragment.binding.apply {
                latDegreesEditText.setText("10")
                latMinutesEditText.setText("30")
                longDegreesEditText.setText("23")
            }
        }
    }
}
