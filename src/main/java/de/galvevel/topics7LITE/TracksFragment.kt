/*
 * Plays a fixed list of bundled audio tracks and counts how many tracks the user has really
 * listened to each day. A tap on a list row goes through playTrack, and so do the play, back and
 * forward buttons, which click a row in code. playTrack swaps in a new MediaPlayer, starts a 200
 * ms loop that refreshes the time labels and seek bar, and restarts a 1 s loop that adds up
 * listening time by the wall clock. A track counts once, when both that listened time and the
 * playback position come within 4 s of its end. Then today's count and the total rise, are stored
 * with today's date, and today's count is sent to the host activity. The chosen row, daily goal,
 * counts and last listening date persist across launches in one preferences file.
 */
package de.galvevel.topics7LITE

import android.content.Context
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import java.sql.Date

/**
 * The view lookups, preferences and toasts all assume the fragment is attached to an activity, and
 * that activity must implement TracksFragmentListener (see onAttach).
 */
@Suppress("DEPRECATION")
class TracksFragment : Fragment() {

    //Player
    private var mediaPlayer : MediaPlayer? = null

    //Layout
    private var trackNameTV : TextView? = null
    private var currentTimeTV : TextView? = null
    private var timeLeftTV : TextView? = null
    private var trackListView : ListView? = null
    private var trackSlider : SeekBar? = null
    private var playButton : ImageButton? = null
    private var pager : ViewPager? = null

    //Time Tracking
    private var currentTime = "?:??"
    private var timeLeft = "?:??"
    /**
     * Listening time of the current play in milliseconds, measured by the system clock between
     * counter ticks rather than read from the player's position.
     */
    private var trackTimeCounted : Int = 0
    /**
     * When counting last started or resumed; the first tick of a play measures from here.
     */
    private var beginToPlayTimeStamp : Long = 0
    /**
     * Time of the last counter tick; 0 means no tick yet in this play, and resetTimeCounter sets
     * it back to 0.
     */
    private var lapTimeStamp : Long = 0
    private var oldTrackTimeCounted : Int = 0
    private var oldLapTimeStamp : Long = 0
    private var oldTrackTimeAdded : Boolean = false
    /**
     * Set once a play has been counted, so one play adds at most 1 to the stats.
     */
    private var hasFinishedTrack : Boolean = false
    private var pausedTimeCounted : Int = 0
    /**
     * When the counter was paused; nonzero only until the first tick after resuming, which
     * subtracts the paused span.
     */
    private var pauseTimeStamp : Long = 0

    //Tracks
    private val fileList = ArrayList<String>()
    private val trackList = ArrayList<String>()

    /**
     * Index of the selected row in trackNames and fileList, not a playback position; it is saved
     * under CURRENTPOSITION.
     */
    private var currentPosition = 0
    private val trackNames : Array<String> = arrayOf(
            "1 | London -1-",
            "2 | London -2-",
            "3 | London -3-",
            "4 | Our private guide",
            "5 | On the tube -1-",
            "6 | On the tube -2-",
            "7 | At Covent Garden -1-",
            "8 | At Covent Garden -2-",
            "9 | At Covent Garden -3-",
            "10 | The London Eye -1-",
            "Basistext 1: Mika\u2019s trip to London",
            "Basistext 2: The tour of London -1-",
            "Basistext 2: The tour of London -2-",
            "Basistext 3: At Covent Garden",
            "Basistext 4: The London Eye -1-",
            "Basistext 4: The London Eye -2-",
            "Basistext 4: The London Eye -3-"
    )

    //Preferences
    private var tagesZiel : Int? = null
    /**
     * Today's and the total count of finished tracks; null until loadStats runs at the end of
     * onActivityCreated, and the counting code unwraps them with !!.
     */
    private var heuteGehoert : Int? = null
    private var insgesamtGehoert : Int? = null
    private var tracksFragmentListener: TracksFragmentListener? = null
    private var lastDateListened : String = ""
    private lateinit var sharedPreferences : SharedPreferences
    val ma: MainActivity = MainActivity()
    /**
     * Keys in one private preferences file; the daily goal is only read here, never written.
     */
    private val SHARED_PREFS = "sharedPrefs"
    private val CURRENTPOSITION = "currentPosition"
    private val TAGESZIEL = "tagesZiel"
    private val HEUTEGEHOERT = "heuteGehoert"
    private val INSGESAMTGEHOERT = "insgesamtGehoert"
    private val LASTDATELISTENED = "lastDateListened"
    /**
     * One editor shared by every save; each apply writes all puts made on it so far.
     */
    private var editor : SharedPreferences.Editor? = null

    //Others
    private var audioManager: AudioManager? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tracks, container, false)
    }

    /**
     * Order matters: fileList and the preferences must be loaded before the saved row is prepared,
     * and loadStats must have run before a track can be counted, since the counting code unwraps
     * the counts.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        trackNameTV = view?.findViewById(R.id.track_name_tv)
        currentTimeTV = view?.findViewById(R.id.current_time_tv)
        timeLeftTV = view?.findViewById(R.id.time_left_tv)
        trackListView = view?.findViewById(R.id.list_view)
        val volumeSlider = view?.findViewById<SeekBar>(R.id.volume_slider)
        trackSlider = view?.findViewById(R.id.track_slider)
        playButton = view?.findViewById(R.id.play_button)
        val back_button: ImageButton? = view?.findViewById(R.id.back_button)
        val forward_button : ImageButton? = view?.findViewById(R.id.forward_button)
        pager = view?.findViewById(R.id.view_pager)

        //SharedPreferences TracksFragment
        sharedPreferences = activity!!.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
        // Daily goal, 5 when never stored; playTrack reads it again before each play so a changed
        // goal takes effect.
        tagesZiel = sharedPreferences.getInt(TAGESZIEL, 5)

        //Slider
        val sliderColor = ContextCompat.getColor(activity!!, R.color.lightGrey)
        volumeSlider?.thumb?.setColorFilter(sliderColor, PorterDuff.Mode.SRC_ATOP)

        //Listview with track names
        getTrackNames()
        val listAdapter = ArrayAdapter(view!!.context, android.R.layout.simple_list_item_1, trackNames)
        trackListView?.adapter = listAdapter

        //Prepare last Trackposition
        loadCurrentTrack()
        // The player is prepared for the saved track, but not started: the programmatic click runs
        // before the list's click listener is set, so a tap on play starts the track (its position
        // is 0).
        preparePlayer(currentPosition)
        clickOnListItemProgrammatically()
        trackNameTV?.text = trackNames[currentPosition]
        updateTimeTVs()


        //OnClickListener for List
        trackListView?.setOnItemClickListener { _, view, position, _ ->

            trackNameTV?.text = trackNames[currentPosition]
            // playTrack changes currentPosition, so the name set before it is the old row's and
            // the one set after it the new row's.
            playTrack(position)
            trackListView?.smoothScrollToPositionFromTop(currentPosition, 0)
            setPlayButtonImage()
            trackNameTV?.text = trackNames[currentPosition]
            updateTimeTVs()
            view.isSelected = true

        }

        //OnClickListener back and forward buttons
        back_button?.setOnClickListener {
            fastBackTapped()
        }
        forward_button?.setOnClickListener {
            fastForwardTapped()
        }

        //OnClickListener for playButton
        playButton?.setOnClickListener {
            playButtonTapped()
        }

        trackListView?.setItemChecked(0, true)
        //Volume control
        try {
            // A failure anywhere in this block is only printed, leaving the volume slider without
            // a listener.
            audioManager = activity!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // The slider's range is the music stream's own index range, so its progress is passed
            // straight on as the volume index.
            volumeSlider?.max = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            volumeSlider?.progress = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)

            volumeSlider?.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
                override fun onStartTrackingTouch(arg0: SeekBar) {}

                override fun onStopTrackingTouch(arg0: SeekBar) {}

                override fun onProgressChanged(arg0: SeekBar, progress: Int, arg2: Boolean) {
                    // Flags 0: the volume changes without showing the system volume panel.
                    audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
                }
            })
        }
        catch(e: Exception) {
            e.printStackTrace()
        }

        trackSlider?.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {

            }

            override fun onProgressChanged(p0: SeekBar?, progress: Int, didUserInteract: Boolean) {
                // Only user drags seek. updateTrackSlider sets the progress from the player every
                // 200 ms, and acting on those changes would seek the player to where it already
                // is.
                if (mediaPlayer != null && didUserInteract) {
                    mediaPlayer!!.seekTo(progress)
                    updateTimeTVs()
                }
            }
        })
        loadStats()

        super.onActivityCreated(savedInstanceState)
    }

    /**
     * While posted, refreshes the labels and the slider every 200 ms; playTrack and
     * playButtonTapped post it, and a pause and onDetach remove it.
     */
    var currentTimeHandler = Handler()
    private val currentTimeRunnable = object : Runnable {

        override fun run() {

            updateTimeTVs()
            currentTimeHandler.postDelayed(this, 200)

        }
    }

    /**
     * Called when the player completes. Seeking to 0 makes the next play tap replay the track
     * through the list click, since playButtonTapped treats position 0 as not started.
     */
    private fun trackEnded() {
        countPlayTimeHandler.removeCallbacks(countPlayTimeRunnable)
        mediaPlayer?.seekTo(0)
        setPlayButtonImage()
    }

    private fun getTrackNames() {

        //reads the resource names of the raw folder into fileList and trackList
        val fields = R.raw::class.java.fields
        Log.i("fields", fields.size.toString())
        for (count in fields.indices) {
            Log.i("fields", fields.size.toString())
            val rawName = fields[count].name
            Log.i("Raw Asset: ", rawName)
            fileList.add(rawName)
            Log.i("count", fileList.size.toString())
            // trackList receives the name with underscores replaced by spaces.
            val newRawName = rawName.replace("_", " ")
            Log.i("Raw Asset: ", newRawName)
            trackList.add(newRawName)
        }
        Log.i("fileList", fileList.toString())

    }

    private fun preparePlayer(trackPosition: Int) {

        // Builds an android.resource URI from the package name and the raw resource name;
        // MediaPlayer.create returns a player that is already prepared, or null if it cannot open
        // the file.
        val trackPath = Uri.parse("android.resource://de.galvevel.topics7LITE/raw/${fileList[trackPosition]}")
        Log.i("trackPath", "$trackPath")
        mediaPlayer = MediaPlayer.create(activity, trackPath)

    }

    private fun updateTimeTVs() {

        val currentTime : Int
        val timeLeft : Int
        if (mediaPlayer != null) {

            currentTime = mediaPlayer!!.currentPosition
            // Example: a duration of 180000 ms at position 60000 ms leaves 120000 ms, shown as
            // 2:00.
            timeLeft = mediaPlayer!!.duration - mediaPlayer!!.currentPosition

        } else {

            currentTime = 0
            timeLeft = 0
            // These dashes are replaced at once below, so with no player both labels show 0:00.
            currentTimeTV?.text = "-:--"
            timeLeftTV?.text = "-:--"

        }

        this.currentTime = formatTime(currentTime)
        this.timeLeft = formatTime(timeLeft)

        currentTimeTV?.text = this.currentTime
        timeLeftTV?.text = this.timeLeft

        updateTrackSlider()

    }

    /**
     * Whole seconds only, and minutes have no upper bound: 125400 ms gives 125 s, that is 2
     * minutes and 5 seconds, shown as 2:05; 3725000 ms shows as 62:05.
     */
    private fun formatTime(timeInMillis: Int): String {

        val duration_s: Int = timeInMillis / 1000
        val duration_m: Int = duration_s / 60
        val leftSeconds: Int = duration_s % 60

        return String.format("%d:%02d", duration_m, leftSeconds)

    }

    /**
     * Selects, checks and clicks the row at currentPosition in code. Once the list listener is
     * set, the click goes through it and so plays that track via playTrack; back, forward and the
     * play button all change tracks this way.
     */
    private fun clickOnListItemProgrammatically() {

        trackListView?.requestFocusFromTouch()
        trackListView?.setSelection(currentPosition)
        trackListView?.setItemChecked(currentPosition, true)
        trackListView?.performItemClick(trackListView, currentPosition, trackListView!!.getItemIdAtPosition(currentPosition))
        Log.i("getItem", trackListView?.getItemAtPosition(currentPosition).toString())
        updateTimeTVs()
        trackListView?.smoothScrollToPositionFromTop(currentPosition, 0)

    }

    /**
     * The row is saved before the old player is released and a new one created. The slider range
     * comes from the new duration, and the counter is reset before it is started, so each play
     * counts from zero.
     */
    private fun playTrack(trackPosition: Int) {

        tagesZiel = sharedPreferences.getInt(TAGESZIEL, 5)
        currentPosition = trackPosition
        saveCurrentTrack()
        mediaPlayer?.release()
        preparePlayer(trackPosition)
        trackSlider?.max = mediaPlayer!!.duration
        mediaPlayer?.start()
        currentTimeHandler.postDelayed(currentTimeRunnable,0)
        resetTimeCounter()
        startTimeCounter()
        mediaPlayer?.setOnCompletionListener {
            trackEnded()
        }

    }

    /**
     * Clears all counting state for a new play and stops the tick loop, so the counter stays idle
     * until startTimeCounter.
     */
    private fun resetTimeCounter() {

        countPlayTimeHandler.removeCallbacks(countPlayTimeRunnable)
        hasFinishedTrack = false
        trackTimeCounted = 0
        beginToPlayTimeStamp = (0)
        lapTimeStamp = 0
        pausedTimeCounted = 0
        pauseTimeStamp = 0
        Log.i("systemTimerReset", "${System.currentTimeMillis()}")

    }

    /**
     * Starts or resumes counting. The tick posted with 0 delay runs right away; on a fresh play it
     * takes its first lap at the start stamp and adds about nothing.
     */
    private fun startTimeCounter() {

        oldTrackTimeCounted = trackTimeCounted
        beginToPlayTimeStamp = System.currentTimeMillis()
        countPlayTimeHandler.postDelayed(countPlayTimeRunnable, 0)
        Log.i("systemTimerStart", "${System.currentTimeMillis()}")

    }

    /**
     * Takes a last tick so time up to the pause is counted, then stops ticking and stamps the
     * pause for the first tick after resuming to subtract.
     */
    private fun pauseTimeCounter() {

        countPlayTimeHandler.removeCallbacks(countPlayTimeRunnable)
        updateTrackTimeCounted()
        oldTrackTimeAdded = false
        pauseTimeStamp = System.currentTimeMillis()
        Log.i("pauseTimeStamp", "$pauseTimeStamp")
    }

    var countPlayTimeHandler = Handler()
    /**
     * While posted, adds the elapsed wall-clock time to trackTimeCounted once a second.
     */
    private val countPlayTimeRunnable = object: Runnable {

        override fun run() {

            updateTrackTimeCounted()
            countPlayTimeHandler.postDelayed(this, 1000)

        }
    }

    private fun saveCurrentTrack() {

        editor?.putInt(CURRENTPOSITION, currentPosition)
        editor?.apply()

    }

    private fun loadCurrentTrack() {

        currentPosition = sharedPreferences.getInt(CURRENTPOSITION, 0)

    }

    private fun updateTrackSlider() {

        activity!!.runOnUiThread {

            if (mediaPlayer != null) {

                trackSlider?.progress = mediaPlayer!!.currentPosition

            }

        }

    }

    private fun setPlayButtonImage() {

        if (mediaPlayer?.isPlaying == true) {

            playButton?.setImageResource(R.drawable.pause)

        } else {

            playButton?.setImageResource(R.drawable.play)

        }

    }

    private fun playButtonTapped() {

        // Posted first so that resuming keeps the labels moving; the pause branch removes it
        // again.
        currentTimeHandler.postDelayed(currentTimeRunnable, 0)
        if (mediaPlayer?.isPlaying == true) {

            mediaPlayer?.pause()
            currentTimeHandler.removeCallbacks(currentTimeRunnable)
            pauseTimeCounter()

        } else {

            // Position 0 means the player was prepared but never started, or the track ended
            // (trackEnded seeks to 0). Either way the row is replayed through the list click,
            // which starts a fresh play and counter.
            if (mediaPlayer?.currentPosition == 0) {

                clickOnListItemProgrammatically()

            } else {

                mediaPlayer?.start()
                startTimeCounter()
            }
        }
        setPlayButtonImage()

    }

    /**
     * Within the first 2 s it moves to the previous row, or at row 0 just seeks to 0; later it
     * restarts the current row. Example: 1500 ms into row 3 selects row 2, while 30 s into row 3
     * restarts row 3.
     */
    private fun fastBackTapped() {

        Log.i("CLICKED2", "2")
        // Captured first because the steps below stop and replace the player.
        val wasPlaying = mediaPlayer!!.isPlaying
        if (mediaPlayer!!.currentPosition < 2000) {
            if (currentPosition > 0) {

                currentPosition--

            } else {

                mediaPlayer?.seekTo(0)

            }
        } else {

            if (mediaPlayer!!.isPlaying) {

                mediaPlayer!!.stop()

            }
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            playTrack(currentPosition)
            Log.i("CLICKED1", "1")

        }
        // The list click always plays the selected row. If playback was paused before, the new
        // track is paused again at once and its counter cleared, so the button keeps showing play.
        if (mediaPlayer != null && !wasPlaying) {

            clickOnListItemProgrammatically()
            mediaPlayer?.pause()
            setPlayButtonImage()
            resetTimeCounter()

        } else {

            clickOnListItemProgrammatically()

        }

    }

    /**
     * Moves to the next row and plays it through the list click. As in fastBackTapped, a paused
     * player leaves the new track paused with a cleared counter. Example: from the last of 17
     * rows, index 16, it goes to row 0.
     */
    private fun fastForwardTapped() {

        // Forward wraps from the last entry of trackNames back to 0.
        if (currentPosition < trackNames.lastIndex) {

            currentPosition++

        } else {

            currentPosition = 0

        }
        // The playing check is made on the old player, before the click replaces it.
        if (mediaPlayer != null && !mediaPlayer!!.isPlaying) {

            clickOnListItemProgrammatically()
            mediaPlayer?.pause()
            setPlayButtonImage()
            resetTimeCounter()

        } else {

            clickOnListItemProgrammatically()

        }

    }

    /**
     * Each tick adds the time since the previous tick, or since the start stamp on a play's first
     * tick. Example: ticks at 20000 and 21000 add 1000 ms. Paused at 21000 and resumed at 51000,
     * the first tick adds 51000 − 21000 = 30000, then the pause correction subtracts 51000 − 21000
     * again, netting 0, so paused time is not counted.
     */
    private fun updateTrackTimeCounted() {

        oldTrackTimeCounted = trackTimeCounted
        if (!oldTrackTimeAdded) {

            oldTrackTimeCounted = trackTimeCounted
            oldTrackTimeAdded = true

        }

        if (lapTimeStamp != 0L) {

            oldLapTimeStamp = lapTimeStamp
            Log.i("oldLapTimeStamp 1", "$oldLapTimeStamp")

        } else {

            oldLapTimeStamp = beginToPlayTimeStamp
            Log.i("oldLapTimeStamp 2", "$oldLapTimeStamp")

        }
        lapTimeStamp = System.currentTimeMillis()

        trackTimeCounted = ((oldTrackTimeCounted + (lapTimeStamp - oldLapTimeStamp).toInt()))

        Log.i("oldTrackTimeCounted", "$oldTrackTimeCounted")
        Log.i("trackTimeCounted", "$trackTimeCounted")
        Log.i("currentTime", "${mediaPlayer!!.currentPosition}")

        if (pauseTimeStamp != 0L) {
            trackTimeCounted -= (beginToPlayTimeStamp - pauseTimeStamp).toInt()
            pauseTimeStamp = 0
        }

        // Once the play has been counted, later ticks only add time.
        if (!hasFinishedTrack) {
            checkIfFinished()
        }

    }

    /**
     * A play counts only when both the listened time and the player position reach 4000 ms before
     * the end, so seeking to the end alone does not count. Example: for a 180000 ms track both
     * must be at least 176000 ms.
     */
    private fun checkIfFinished() {
        val finalSecondCheck = 4000
        if (trackTimeCounted >= (mediaPlayer!!.duration - finalSecondCheck)) {
            if (mediaPlayer!!.currentPosition >= (mediaPlayer!!.duration - finalSecondCheck)) {

                hasFinishedTrack = true
                val date: java.sql.Date = Date(System.currentTimeMillis())

                // With no date stored yet, today's is stored, so the first track ever counts as
                // today's.
                if (sharedPreferences.getString(LASTDATELISTENED, null) == null) {

                    editor?.putString(LASTDATELISTENED, date.toString())
                    editor?.apply()

                }

                // On a new day (the stored date is not today's) today's count restarts, and this
                // track is its first. Either way it adds 1 to today's and the total count and shows
                // the toast.
                if (!checkDate(date)) {

                    lastDateListened = date.toString()
                    heuteGehoert = 0

                }

                // Both counts are non-null here because loadStats ran when the view was set up.
                heuteGehoert = heuteGehoert!! + 1
                Log.i("INSG1", "$insgesamtGehoert")
                insgesamtGehoert = insgesamtGehoert!! + 1
                Log.i("INSG2", "$insgesamtGehoert")
                updateStats()

                // The toast reports progress toward the goal. With a goal of 5, counts of 3, 5 and
                // 7 show 3/5, goal reached, and today's count.
                if (heuteGehoert!! < tagesZiel!!) {

                    Toast.makeText(activity,"$heuteGehoert/$tagesZiel deines Tagesziels erreicht", Toast.LENGTH_LONG).show()

                } else if (heuteGehoert == tagesZiel) {

                    Toast.makeText(activity, "Tagesziel erreicht", Toast.LENGTH_LONG).show()

                } else {

                    Toast.makeText(activity, "Heute geh\u00f6rt: $heuteGehoert", Toast.LENGTH_LONG).show()

                }

                // Stores today's date as the last listening day, so checkDate sees the same day on
                // the next counted track.
                saveLastDateListened(date)

            }

        }

    }

    private fun saveLastDateListened(dateNow: java.sql.Date) {

        editor?.putString(LASTDATELISTENED, dateNow.toString())
        editor?.apply()
        Log.i("date", lastDateListened)
        lastDateListened = dateNow.toString()
        Log.i("date", lastDateListened)

    }

    /**
     * java.sql.Date prints as yyyy-mm-dd, so equal strings mean the same day; with no stored date
     * the empty default never matches.
     */
    private fun checkDate(dateNow: java.sql.Date) : Boolean {

        lastDateListened = sharedPreferences.getString(LASTDATELISTENED, "")!!
        return lastDateListened == dateNow.toString()

    }

    /**
     * Saves first, then passes today's count to the host activity, if one is attached.
     */
    private fun updateStats() {

        saveStats()
        tracksFragmentListener?.sendFromTracksFragment(heuteGehoert!!)

    }

    private fun saveStats() {

        editor?.putInt(HEUTEGEHOERT, heuteGehoert!!)
        editor?.putInt(INSGESAMTGEHOERT, insgesamtGehoert!!)
        editor?.apply()
        Log.i("sharedPrefs: heuteGeh", "${sharedPreferences.getInt(HEUTEGEHOERT, 0)}")
        Log.i("sharedPrefs: insges", "${sharedPreferences.getInt(INSGESAMTGEHOERT, 0)}")

    }

    /**
     * Fails at once when the host does not implement TracksFragmentListener, since the counts are
     * reported to it.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is TracksFragmentListener) {
            tracksFragmentListener = context
        } else {
            throw RuntimeException("$context must implement TracksFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        tracksFragmentListener = null
        // The loops and the player end with the fragment; a new one builds its own.
        currentTimeHandler.removeCallbacks(currentTimeRunnable)
        countPlayTimeHandler.removeCallbacks(countPlayTimeRunnable)
        mediaPlayer?.release()
    }

    /**
     * On a new day today's count is reset to 0 and saved; the stored date itself changes only when
     * a track is counted. The total is always loaded as stored, 0 when absent.
     */
    private fun loadStats() {

        val date: Date = Date(System.currentTimeMillis())
        if (!checkDate(date)) {

            lastDateListened = date.toString()
            heuteGehoert = 0
            editor?.putInt(HEUTEGEHOERT, heuteGehoert!!)
            editor?.apply()
            Log.i("sharedPrefs: heuteGeh", "${sharedPreferences.getInt(HEUTEGEHOERT, 0)}")

        } else {

            heuteGehoert = sharedPreferences.getInt(HEUTEGEHOERT, 0)
            Log.i("dateCheck", "that ${sharedPreferences.getInt(HEUTEGEHOERT, 0)}")

        }

        insgesamtGehoert = sharedPreferences.getInt(INSGESAMTGEHOERT, 0)

    }

    /**
     * Implemented by the host activity to receive today's count each time a track is counted.
     */
    interface TracksFragmentListener {

        fun sendFromTracksFragment(input: Int)

    }

}
