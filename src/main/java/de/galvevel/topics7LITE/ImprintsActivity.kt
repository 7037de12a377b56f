/*
 * Shows the imprint screen full-screen without a title bar and with a custom action bar view. The
 * licenses text is tinted and underlined so it looks like a link, and tapping it opens
 * LicensesActivity. Links inside the feedback text become tappable.
 */
package de.galvevel.topics7LITE

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.method.LinkMovementMethod
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

class ImprintsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView adds the content, otherwise
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_imprints)

        supportActionBar!!.setCustomView(R.layout.actionbar_custom_view_imprints)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayShowCustomEnabled(true)

        val licenseBtn = findViewById<TextView>(R.id.licenses)

        licenseBtn.setOnClickListener {
            showLicenses()
        }
        // Without LinkMovementMethod, taps on link spans in the feedback text are ignored.
        findViewById<TextView>(R.id.feedback).movementMethod = LinkMovementMethod.getInstance()

        // underline the licenses text
        licenseBtn.setTextColor(ContextCompat.getColor(applicationContext!!, R.color.myYellow))
        licenseBtn.paintFlags = licenseBtn.paintFlags or Paint.UNDERLINE_TEXT_FLAG

    }

    private fun showLicenses() {
        val intent = Intent(this,LicensesActivity::class.java)
        startActivity(intent)
    }


}
