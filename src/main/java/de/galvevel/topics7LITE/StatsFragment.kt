/*
 * Shows how many items were heard today against a daily goal, and how many in total, all read from
 * the private sharedPrefs file. The number picker edits the daily goal. Each change goes through
 * DefaultValueChangedListener, which stores the goal, applies it and redraws the counters.
 * onActivityCreated must open the preferences and the editor before loadStats runs, because the
 * listener writes through them. The hosting activity must implement StatsFragmentListener or
 * attaching throws.
 */
package de.galvevel.topics7LITE

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ch.poole.android.numberpicker.library.Enums.ActionEnum
import ch.poole.android.numberpicker.library.Interface.ValueChangedListener
import ch.poole.android.numberpicker.library.NumberPicker

class StatsFragment : Fragment() {

    private var tagesZielPicker: RecyclerView? = null
    private var heuteGehoertTV: TextView? = null
    private var insgesamtGehoertTV: TextView? = null
    private var statsFragmentListener: StatsFragmentListener? = null
    private var heuteGehoert: Int = 0
    private var insgesamtGehoert: Int = 0
    /**
     * Daily goal; 5 is also the fallback when no goal is stored yet.
     */
    var tagesZiel: Int = 5

    var editor: SharedPreferences.Editor? = null
    var defaultValueChangedListener: DefaultValueChangedListener? = null
    private var sharedPreferences: SharedPreferences? = null
    /**
     * File name and keys are shared by every read and write below. Renaming one leaves values
     * stored under the old name unread.
     */
    val SHARED_PREFS = "sharedPrefs"
    val HEUTEGEHOERT = "heuteGehoert"
    val INSGESAMTGEHOERT = "insgesamtGehoert"
    val TAGESZIEL = "tagesZiel"

    interface StatsFragmentListener {
        fun sendFromStatsListener(input: Int)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_stats, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        heuteGehoertTV = view?.findViewById(R.id.heute_anzahl_tv)
        insgesamtGehoertTV = view?.findViewById(R.id.gesamt_anzahl_tv)

        sharedPreferences = activity!!.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE)
        // One editor is created here and reused for every later goal change.
        editor = sharedPreferences?.edit()

        defaultValueChangedListener = DefaultValueChangedListener()

        val numberPicker: NumberPicker =
            view?.findViewById<View>(R.id.number_picker) as NumberPicker
        // The picker covers 1 to 99 in steps of 1 and starts at the stored goal, or at 5 if none
        // is stored.
        numberPicker.max = 99
        numberPicker.min = 1
        numberPicker.unit = 1
        numberPicker.value = sharedPreferences!!.getInt(TAGESZIEL, 5)
        numberPicker.setValueChangedListener(defaultValueChangedListener)

        loadStats()
        updateStatsTVs()

    }


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is StatsFragmentListener) {
            statsFragmentListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement TracksFragmentListener")
        }

    }

    override fun onDetach() {
        super.onDetach()
        statsFragmentListener = null
    }

    private fun updateStatsTVs() {
        // Example: 3 heard with a goal of 5 shows "3 / 5" in red; 5 or more heard shows green.
        heuteGehoertTV?.setText("$heuteGehoert / $tagesZiel")
        insgesamtGehoertTV?.setText(insgesamtGehoert.toString())
        if (heuteGehoert < tagesZiel) {
            heuteGehoertTV?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.topicsRed
                )
            )
        } else {
            heuteGehoertTV?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.myGreen
                )
            )
        }

    }

    private fun loadStats() {
        heuteGehoert = sharedPreferences!!.getInt(HEUTEGEHOERT, 0)
        insgesamtGehoert = sharedPreferences!!.getInt(INSGESAMTGEHOERT, 0)
        tagesZiel = sharedPreferences!!.getInt(TAGESZIEL, 5)
        // Calls the listener by hand, so the loaded goal is written back and the views are
        // refreshed by the same path as a picker change. heuteGehoert is loaded above, so the
        // redraw sees it.
        DefaultValueChangedListener()
            .valueChanged(tagesZiel, ActionEnum.MANUAL)

        Log.i("heuteGehört", heuteGehoert.toString())

    }

    inner class DefaultValueChangedListener : ValueChangedListener {
        override fun valueChanged(value: Int, action: ActionEnum) {
            tagesZiel = value
            // If the editor is null, nothing is written, but the new goal is still kept in memory
            // and shown.
            if (editor != null) {
                editor!!.putInt(TAGESZIEL, tagesZiel)
            }
            if (editor != null) editor!!.apply()
            // Reads the stored goal back for the log. This needs sharedPreferences to be set, so
            // the listener must not run before onActivityCreated.
            Log.v("sharedPrefs: tagesZiel", sharedPreferences!!.getInt(TAGESZIEL, 0).toString())
            updateStatsTVs()
            val actionString: String
            // Any action other than MANUAL or INCREMENT is logged as "decremented".
            actionString = if (action == ActionEnum.MANUAL) {
                "manually set"
            } else if (action == ActionEnum.INCREMENT) {
                "incremented"
            } else {
                "decremented"
            }
            Log.v(
                this.javaClass.simpleName,
                String.format("NumberPicker is %s to %d", actionString, value)
            )
        }
    }
}
