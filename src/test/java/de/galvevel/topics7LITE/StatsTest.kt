/*
 * Robolectric tests of the stats page. The count for today turns from red to green when it reaches
 * the goal. The number picker changes the daily goal, keeps it between 1 and 99, and stores it
 * under tagesZiel. The helpers look up views through the pager, because the stats views live on
 * one of its pages.
 */
package de.galvevel.topics7LITE

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatsTest {

    private fun MainActivity.todayColor() = page<TextView>(R.id.heute_anzahl_tv).currentTextColor

    /**
     * increment and decrement are ids of the buttons inside the number picker; a click on either
     * one changes the goal by one step.
     */
    private fun MainActivity.tapPicker(button: Int) = page<View>(R.id.number_picker).findViewById<View>(button).performClick()

    @Test
    fun todayAgainstTheGoalIsRedBelowItAndGreenFromItOn() {
        storeStats(4, 12, 5)
        val below = StartApp.launch()
        assertEquals("4 / 5", below.text(R.id.heute_anzahl_tv))
        assertEquals("12", below.text(R.id.gesamt_anzahl_tv))
        assertEquals(ContextCompat.getColor(below, R.color.topicsRed), below.todayColor())
        storeStats(5, 12, 5)
        val reached = StartApp.launch()
        assertEquals(ContextCompat.getColor(reached, R.color.myGreen), reached.todayColor())
    }

    @Test
    fun pickerChangesAndStoresTheGoal() {
        val activity = StartApp.launch()
        activity.tapPicker(R.id.increment)
        assertEquals("0 / 6", activity.text(R.id.heute_anzahl_tv))
        assertEquals(6, prefs().getInt("tagesZiel", 0))
        activity.tapPicker(R.id.decrement)
        activity.tapPicker(R.id.decrement)
        assertEquals("0 / 4", activity.text(R.id.heute_anzahl_tv))
        assertEquals(4, prefs().getInt("tagesZiel", 0))
    }

    @Test
    fun pickerKeepsTheGoalWithin1To99() {
        storeStats(0, 12, 99)
        val top = StartApp.launch()
        top.tapPicker(R.id.increment)
        assertEquals("0 / 99", top.text(R.id.heute_anzahl_tv))
        storeStats(0, 12, 1)
        val bottom = StartApp.launch()
        bottom.tapPicker(R.id.decrement)
        assertEquals("0 / 1", bottom.text(R.id.heute_anzahl_tv))
        assertEquals(1, prefs().getInt("tagesZiel", 0))
    }
}
