/*
 * Hosts the main screen: a two-tab ViewPager fed by SectionsPagerAdapter, with the TabLayout and
 * pager kept in step in both directions, plus a stats fragment placed in a separate container. It
 * receives callbacks from both fragments, and a tracks callback makes the adapter refresh its
 * pages. The settings icon in the custom action bar opens ImprintsActivity.
 */
package de.galvevel.topics7LITE

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.view.Window
import android.view.WindowManager
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), TracksFragment.TracksFragmentListener,
    StatsFragment.StatsFragmentListener {


    private var statsFragment: StatsFragment? = null
    private var tracksFragment: TracksFragment? = null
    // Kept as a field so sendFromTracksFragment can ask it to refresh the pages later.
    var mSectionsPagerAdapter: SectionsPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )


        setContentView(R.layout.activity_main)

        addCustomActionBar()


        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)
        view_pager.adapter = mSectionsPagerAdapter

        // Two listeners are needed: swiping a page moves the tab indicator, and tapping a tab
        // moves the pager.
        view_pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))
        tabs.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(view_pager))

        tracksFragment = TracksFragment()
        statsFragment = StatsFragment()

        // Only the stats instance goes into fragment_container. replace drops any fragment already
        // in that container, and the tag lets it be found by name.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, statsFragment!!, "StatsFragment").commit()
    }


    private fun addCustomActionBar() {
        val actionbar = supportActionBar
        val layoutParams = ActionBar.LayoutParams(
            ActionBar.LayoutParams.MATCH_PARENT,
            ActionBar.LayoutParams.MATCH_PARENT
        )
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        actionbar?.setCustomView(R.layout.actionbar_custom_view_home)
        actionbar?.setDisplayShowTitleEnabled(false)
        actionbar?.setDisplayShowCustomEnabled(true)

        // The settings icon exists only after setCustomView above has inflated the custom layout,
        // so this lookup must come after it.
        findViewById<View>(R.id.settings_icon)
            .setOnClickListener { showSettings() }

    }

    /**
     * Inflate Menu
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    private fun showSettings() {
        val intent = Intent(this, ImprintsActivity::class.java)
        startActivity(intent)
    }

    override fun sendFromTracksFragment(input: Int) {
        // The argument is not used. notifyDataSetChanged makes the pager ask getItemPosition for
        // each page, which rebuilds the stats page so it reads its numbers from the preferences
        // again.
        mSectionsPagerAdapter?.notifyDataSetChanged()
    }

    override fun sendFromStatsListener(input: Int) {
        TODO("not implemented")
    }

}
