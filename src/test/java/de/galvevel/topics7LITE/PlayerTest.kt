/*
 * Robolectric tests of the player on the tracks page, and of the tabs that keep step with the
 * pager. The track list holds 17 entries. ShadowMediaPlayer plays no sound but reports 90 s for
 * each track, and idle advances the looper clock, which moves the shown progress. times() reads
 * "elapsed / remaining", and the expected values show that both labels drop fractions of a second.
 * The selected track is stored in preferences, so it survives a new launch or a recreated
 * activity.
 */
package de.galvevel.topics7LITE

import android.media.AudioManager
import android.media.MediaPlayer
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.widget.ListView
import android.widget.SeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    @Test
    fun startShowsTabsInStepWithThePagerTheTracksAndTheStats() {
        val activity = StartApp.launch()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(listOf("Tracks", "Statistik"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })
        tabs.getTabAt(1)!!.select()
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0
        assertEquals(0, tabs.selectedTabPosition)
        assertEquals(R.id.settings_icon, activity.supportActionBar!!.customView.id)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is StatsFragment)
        assertEquals(17, activity.page<ListView>(R.id.list_view).adapter.count)
        assertEquals("1 | London -1-", activity.text(R.id.track_name_tv))
        assertEquals("0:00 / 1:30", activity.times())
        assertEquals("0 / 5", activity.text(R.id.heute_anzahl_tv))
        assertEquals("0", activity.text(R.id.gesamt_anzahl_tv))
    }

    @Test
    fun tappingATrackPlaysIt() {
        val activity = StartApp.launch()
        activity.tapTrack(2)
        assertEquals("3 | London -3-", activity.text(R.id.track_name_tv))
        assertEquals(StartApp.TRACK_DURATION_MS, activity.page<SeekBar>(R.id.track_slider).max)
        assertTrue(activity.showsPause())
        idle(3_500)
        assertEquals("0:03 / 1:26", activity.times())
    }

    @Test
    fun playButtonPausesAndResumes() {
        val activity = StartApp.launch()
        assertFalse(activity.showsPause())
        activity.tap(R.id.play_button)
        assertTrue(activity.showsPause())
        idle(5_500)
        activity.tap(R.id.play_button)
        assertFalse(activity.showsPause())
        idle(10_000)
        activity.tap(R.id.play_button)
        idle(0)
        assertTrue(activity.showsPause())
        assertEquals("0:05 / 1:24", activity.times())
    }

    @Test
    fun forwardWrapsToTheFirstTrackAndBackStepsBackOrRestarts() {
        prefs().edit().putInt("currentPosition", 16).commit()
        val activity = StartApp.launch()
        activity.tap(R.id.play_button)
        activity.tap(R.id.forward_button)
        assertEquals("1 | London -1-", activity.text(R.id.track_name_tv))
        assertTrue(activity.showsPause())
        idle(1_000)
        activity.tap(R.id.back_button)
        assertEquals("1 | London -1-", activity.text(R.id.track_name_tv))
        assertEquals("0:00 / 1:30", activity.times())
        activity.tap(R.id.forward_button)
        idle(1_000)
        activity.tap(R.id.back_button)
        assertEquals("1 | London -1-", activity.text(R.id.track_name_tv))
        idle(3_000)
        activity.tap(R.id.back_button)
        assertEquals("1 | London -1-", activity.text(R.id.track_name_tv))
        assertEquals("0:00 / 1:30", activity.times())
        assertTrue(activity.showsPause())
    }

    @Test
    fun pausedPlayerStaysPausedOnForwardAndBack() {
        val activity = StartApp.launch()
        activity.tap(R.id.play_button)
        idle(3_000)
        activity.tap(R.id.play_button)
        activity.tap(R.id.back_button)
        assertEquals("1 | London -1-", activity.text(R.id.track_name_tv))
        assertFalse(activity.showsPause())
        activity.tap(R.id.forward_button)
        assertEquals("2 | London -2-", activity.text(R.id.track_name_tv))
        assertFalse(activity.showsPause())
        idle(3_000)
        assertEquals("0:00 / 1:30", activity.times())
    }

    @Test
    fun draggingTheTrackSliderSeeksAndTheLabelsFollow() {
        val activity = StartApp.launch()
        activity.tap(R.id.play_button)
        activity.page<SeekBar>(R.id.track_slider).touchAt(0.5f)
        idle(200)
        assertEquals("0:45 / 0:44", activity.times())
        idle(1_000)
        assertEquals("0:46 / 0:43", activity.times())
    }

    @Test
    fun volumeSliderStartsAtTheMusicVolumeAndSetsIt() {
        val audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0)
        val slider = StartApp.launch().page<SeekBar>(R.id.volume_slider)
        assertEquals(4, slider.progress)
        slider.touchAt(1f)
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test
    fun selectedTrackOpensAgainOnTheNextStart() {
        StartApp.launch().tapTrack(2)
        val again = StartApp.launch()
        assertEquals("3 | London -3-", again.text(R.id.track_name_tv))
        assertFalse(again.showsPause())
        again.tap(R.id.play_button)
        assertEquals("3 | London -3-", again.text(R.id.track_name_tv))
        assertTrue(again.showsPause())
    }

    @Test
    fun turningTheScreenReleasesTheOldPlayerAndStopsItsLoops() {
        val controller = StartApp.start()
        controller.get().tapTrack(2)
        val player = TracksFragment::class.java.getDeclaredField("mediaPlayer").run {
            isAccessible = true
            get(controller.get().supportFragmentManager.fragments.first { it is TracksFragment }) as MediaPlayer
        }
        controller.recreate()
        idle(1_000)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertEquals("3 | London -3-", controller.get().text(R.id.track_name_tv))
    }
}
