package de.galvevel.topics7LITE

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.widget.ListView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Instant

/**
 * Starts the app on its host here, Robolectric: `mvn -q test -Dtest=StartApp`. It prints what the main
 * screen shows and saves it as target/main-screen.png. The host's part is [launch].
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val activity = launch()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        println("Tabs: " + (0 until tabs.tabCount).joinToString(" | ") { tabs.getTabAt(it)!!.text!! })
        println("Track: ${activity.text(R.id.track_name_tv)}  ${activity.times()}")
        println("Tracks listed: ${activity.page<ListView>(R.id.list_view).adapter.count}")
        println("Heute: ${activity.text(R.id.heute_anzahl_tv)}  Insgesamt: ${activity.text(R.id.gesamt_anzahl_tv)}")

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to target/main-screen.png")
    }

    companion object {
        /** ShadowMediaPlayer plays no sound; this is the length it reports for every track. */
        const val TRACK_DURATION_MS = 90_000

        /**
         * Sets the device's clock to today (Robolectric's starts in 1970; the app's counts are per day), gives
         * the media player its track durations and starts MainActivity as the launcher does.
         */
        fun launch(): MainActivity = start().get()

        /** As [launch], with the controller that takes the activity through its later states. */
        fun start(): ActivityController<MainActivity> {
            SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli())
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(TRACK_DURATION_MS, 0) }
            return Robolectric.buildActivity(MainActivity::class.java).setup()
        }
    }
}
