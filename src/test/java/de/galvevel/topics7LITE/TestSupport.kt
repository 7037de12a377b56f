package de.galvevel.topics7LITE

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalDate

// What the tests share: the views of the pager's pages, taps and the clock.

fun prefs(): SharedPreferences =
    RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE)

/** The date as the app stores it (yyyy-mm-dd), from the real clock, which StartApp.launch gives the device. */
fun today(): String = LocalDate.now().toString()

fun storeStats(heard: Int, total: Int, goal: Int, date: String = today()) =
    prefs().edit().putInt("heuteGehoert", heard).putInt("insgesamtGehoert", total)
        .putInt("tagesZiel", goal).putString("lastDateListened", date).commit()

fun <T : View> MainActivity.page(id: Int): T = findViewById<ViewPager>(R.id.view_pager).findViewById(id)

fun MainActivity.text(id: Int) = page<TextView>(id).text.toString()

fun MainActivity.tap(id: Int) = page<View>(id).performClick()

fun MainActivity.tapTrack(position: Int) = shadowOf(page<ListView>(R.id.list_view)).performItemClick(position)

fun MainActivity.times() = text(R.id.current_time_tv) + " / " + text(R.id.time_left_tv)

fun MainActivity.showsPause() =
    shadowOf(page<ImageButton>(R.id.play_button).drawable).createdFromResId == R.drawable.pause

fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** A finger put down and lifted at [fraction] of the view's width, as on a slider. */
fun View.touchAt(fraction: Float) {
    val x = paddingLeft + (width - paddingLeft - paddingRight) * fraction
    val now = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, height / 2f, 0))
    }
}
