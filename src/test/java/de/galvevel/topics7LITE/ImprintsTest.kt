/*
 * Tests for the imprint screen, which the settings icon in the main screen's action bar opens, and
 * for the licences screen that the imprint screen opens in turn. Robolectric does not actually
 * start a new activity. openImprints therefore takes the intent recorded on the shadow of the
 * launching activity and builds ImprintsActivity from it. Native graphics mode gives the TextView
 * a measured text layout, from which the link tap's coordinates are computed.
 */
package de.galvevel.topics7LITE

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.SystemClock
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBar
import android.text.Spanned
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImprintsTest {

    /**
     * The assertion on the intent's class name fails the calling test if the icon opens anything
     * other than ImprintsActivity.
     */
    private fun openImprints(): ImprintsActivity {
        val main = StartApp.launch()
        main.findViewById<android.view.View>(R.id.settings_icon).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ImprintsActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(ImprintsActivity::class.java, intent).setup().get()
    }

    @Test
    fun settingsIconOpensTheImprintWithItsBarATappableLinkAndTheLicensesText() {
        val imprints = openImprints()
        val bar = imprints.supportActionBar!!
        assertTrue(bar.customView != null && bar.displayOptions and ActionBar.DISPLAY_SHOW_CUSTOM != 0)

        val feedback = imprints.findViewById<TextView>(R.id.feedback)
        val text = feedback.text as Spanned
        val link = text.getSpans(0, text.length, URLSpan::class.java).single()
        val offset = text.getSpanStart(link) + 1
        val line = feedback.layout.getLineForOffset(offset)
        val x = feedback.totalPaddingLeft + feedback.layout.getPrimaryHorizontal(offset) + 1
        val y = feedback.totalPaddingTop + (feedback.layout.getLineTop(line) + feedback.layout.getLineBottom(line)) / 2f
        val now = SystemClock.uptimeMillis()
        feedback.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        feedback.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0))
        idle(0)
        val mail = shadowOf(imprints).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, mail.action)
        assertEquals(Uri.parse(link.url), mail.data)

        val licenses = imprints.findViewById<TextView>(R.id.licenses)
        assertEquals(ContextCompat.getColor(imprints, R.color.myYellow), licenses.currentTextColor)
        assertTrue(licenses.paintFlags and Paint.UNDERLINE_TEXT_FLAG != 0)
    }

    @Test
    fun licensesTextOpensTheLicencesOfTheLibraries() {
        val imprints = openImprints()
        imprints.findViewById<TextView>(R.id.licenses).performClick()
        val intent = shadowOf(imprints).nextStartedActivity
        assertEquals(LicensesActivity::class.java.name, intent.component!!.className)
        val licences = Robolectric.buildActivity(LicensesActivity::class.java, intent).setup().get()
        val shown = (licences.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0)
        val text = (shown as TextView).text.toString()
        for (library in listOf("Android Support Library", "NumberPicker", "Kotlin Standard Library")) {
            assertTrue(library, text.contains(library))
        }
        assertTrue(text.contains("Apache License 2.0"))
    }
}
