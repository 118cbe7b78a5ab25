/*
 * Home screen that gives each of four cards its own CardClickListener, told apart by index. It
 * also provides shareApp, which that listener calls for index 3 to send a plain-text invitation
 * through a chooser.
 */
package app.velrabex.amazing.statussaver

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The indexes 0 to 3 must match the branches of CardClickListener.onClick, or a card will
        // run the wrong action.
        card_web.setOnClickListener(CardClickListener(0, this))
        card_status.setOnClickListener(CardClickListener(1, this))
        card_rate.setOnClickListener(CardClickListener(2, this))
        card_share.setOnClickListener(CardClickListener(3, this))
    }

    companion object {

        fun shareApp(main: MainActivity) {
            // The store link is built from the running package name, so it always points at the
            // installed app.
            val mainText = """Hey! Download Whats Web & Stories Saver. The fastest app to open the same whatsapp account on multiple smartphones or tablets for Free!
https://play.google.com/store/apps/details?id=${main.packageName}""".trimIndent()
            val sharingIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, main.getString(R.string.app_name))
                putExtra(Intent.EXTRA_TEXT, mainText)
            }
            // The chooser makes the user pick a target app each time, rather than reusing a
            // default.
            main.startActivity(Intent.createChooser(sharingIntent, "Share Using"))
        }

    }

}
