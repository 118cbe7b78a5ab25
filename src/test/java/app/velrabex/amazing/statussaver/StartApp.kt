/*
 * Prints instead of asserting, so only a crash or a missing view fails it. The stored user agent
 * is read from Prefs after the wait, and the home screen is built from the very intent the splash
 * started.
 */
package app.velrabex.amazing.statussaver

import android.os.Looper
import android.widget.TextView
import app.velrabex.amazing.statussaver.prefs.Prefs
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * Starts the app from its launcher as a device would, under Robolectric, and prints the screens it
 * reaches. Run by the README's start command (the surefire run of the tests leaves it out).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher class is looked up by name, so whichever activity the manifest marks as
        // launcher is the one built.
        val splash = Robolectric.buildActivity(Class.forName(launcher.component!!.className).asSubclass(android.app.Activity::class.java), launcher).setup().get()
        println("Screen: ${splash.javaClass.simpleName}, fetching ${MyApplication.configUrl}")
        // Waits up to 30 s for the splash to finish, and carries on afterwards even if it has not.
        val end = System.currentTimeMillis() + 30000
        while (!splash.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        println("Stored user agent: " + Prefs.getStringValue("WV_USR_AGNT", "(none, no config was served)"))
        // With no started screen, the elvis branch prints and returns, ending the run without
        // failing.
        val next = shadowOf(splash).nextStartedActivity ?: return println("The splash started no screen")
        val home = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val cards = listOf(R.id.card_web, R.id.card_status, R.id.card_rate, R.id.card_share).map { home.findViewById<TextView>(it).text }
        println("Screen: ${home.javaClass.simpleName}, cards: ${cards.joinToString(" | ")}")
    }
}
