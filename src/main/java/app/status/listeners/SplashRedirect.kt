/*
 * Runnable that opens MainActivity and then finishes the splash; if startActivity throws, finish
 * is skipped and the splash stays.
 */
package app.status.listeners

import android.content.Intent
import app.velrabex.amazing.statussaver.MainActivity
import app.velrabex.amazing.statussaver.status.activities.SplashActivity

class SplashRedirect(private val activity: SplashActivity) : Runnable {

    override fun run() {
        try {
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        } catch (ex: Exception) {
            // Ignored
        }

    }
}
