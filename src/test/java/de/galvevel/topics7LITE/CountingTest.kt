/*
 * Robolectric tests of how finished tracks are counted into the shared preferences keys
 * heuteGehoert, insgesamtGehoert and lastDateListened, and of how those counts reach the stats
 * page and the toasts. Each test either seeds the stats with storeStats or starts from empty
 * preferences, then launches MainActivity through StartApp.launch. It drives playback with taps
 * and with idle, which advances the main looper's clock, and then reads back the preferences and
 * the views. Every track lasts TRACK_DURATION_MS, 90 s, as the shadow player reports it.
 */
package de.galvevel.topics7LITE

import android.widget.SeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class CountingTest {

    /**
     * The day before, in the same ISO form as today(); storing it marks the saved stats as
     * belonging to an earlier day.
     */
    private val yesterday = LocalDate.now().minusDays(1).toString()

    /**
     * The default of -1 keeps a missing key apart from a stored 0.
     */
    private fun heardToday() = prefs().getInt("heuteGehoert", -1)

    private fun heardInAll() = prefs().getInt("insgesamtGehoert", -1)

    @Test
    fun trackHeardToItsEndCountsAndRebuildsTheStatsPage() {
        val activity = StartApp.launch()
        activity.tap(R.id.play_button)
        idle(StartApp.TRACK_DURATION_MS.toLong())
        assertEquals("1/5 deines Tagesziels erreicht", ShadowToast.getTextOfLatestToast())
        assertEquals(1, heardToday())
        assertEquals(1, heardInAll())
        assertEquals(today(), prefs().getString("lastDateListened", null))
        assertEquals("1 / 5", activity.text(R.id.heute_anzahl_tv))
        assertEquals("1", activity.text(R.id.gesamt_anzahl_tv))
        assertFalse(activity.showsPause())
        activity.tap(R.id.play_button)
        assertTrue(activity.showsPause())
    }

    @Test
    fun onlyListeningAndPositionBothWithinTheLastFourSecondsCount() {
        val activity = StartApp.launch()
        activity.tapTrack(0)
        idle(85_500)
        activity.tapTrack(1)
        assertEquals(0, heardToday())
        idle(87_000)
        activity.tapTrack(2)
        assertEquals(1, heardToday())
        val slider = activity.page<SeekBar>(R.id.track_slider)
        slider.touchAt(0.99f)
        idle(2_000)
        assertEquals(1, heardToday())
        activity.tapTrack(0)
        idle(10_000)
        activity.tap(R.id.play_button)
        idle(100_000)
        activity.tap(R.id.play_button)
        slider.touchAt(0.96f)
        idle(4_000)
        assertEquals(1, heardToday())
    }

    @Test
    fun trackReachedWithForwardCountsWhenHeardToItsEnd() {
        val activity = StartApp.launch()
        activity.tap(R.id.play_button)
        activity.tap(R.id.forward_button)
        idle(StartApp.TRACK_DURATION_MS.toLong())
        assertEquals(1, heardToday())
    }

    @Test
    fun toastTellsWhenTheGoalIsReachedAndCountsOnPastIt() {
        storeStats(1, 7, 2)
        val activity = StartApp.launch()
        activity.tap(R.id.play_button)
        idle(StartApp.TRACK_DURATION_MS.toLong())
        assertEquals("Tagesziel erreicht", ShadowToast.getTextOfLatestToast())
        activity.tap(R.id.play_button)
        idle(StartApp.TRACK_DURATION_MS.toLong())
        assertEquals("Heute geh\u00f6rt: 3", ShadowToast.getTextOfLatestToast())
        assertEquals(9, heardInAll())
    }

    @Test
    fun newDayRestartsTodaysCountAtStart() {
        storeStats(3, 10, 5, yesterday)
        val activity = StartApp.launch()
        assertEquals(0, heardToday())
        assertEquals("0 / 5", activity.text(R.id.heute_anzahl_tv))
        assertEquals("10", activity.text(R.id.gesamt_anzahl_tv))
    }

    @Test
    fun firstTrackOfANewDayCountsLikeAnyOther() {
        storeStats(3, 10, 5)
        val activity = StartApp.launch()
        // Midnight passes while the app is open.
        prefs().edit().putString("lastDateListened", yesterday).commit()
        activity.tap(R.id.play_button)
        idle(StartApp.TRACK_DURATION_MS.toLong())
        assertEquals(1, heardToday())
        assertEquals(11, heardInAll())
        assertEquals("1/5 deines Tagesziels erreicht", ShadowToast.getTextOfLatestToast())
        assertEquals(today(), prefs().getString("lastDateListened", null))
        assertEquals("1 / 5", activity.text(R.id.heute_anzahl_tv))
    }
}
