/*
 * Robolectric tests of the launch flow and the home menu cards. launchAnsweredWith runs the splash
 * screen against a local HTTP server, and launch runs it against whatever URL is set; the tests
 * check what it stored in Prefs and which screen it started, and rate drives the rating dialog.
 * Each check pops the next started intent off a shadow.
 */
package app.velrabex.amazing.statussaver

import android.content.Intent
import android.os.Looper
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRatingBar
import app.velrabex.amazing.statussaver.prefs.Prefs
import app.velrabex.amazing.statussaver.status.activities.SplashActivity
import app.velrabex.amazing.statussaver.status.activities.StatusHomeActivity
import app.velrabex.amazing.statussaver.velrabex.WebHomeActivity
import com.sun.net.httpserver.HttpServer
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private fun launch(): SplashActivity {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // The request runs on loopj's threads; its answer comes back through the main looper
        val end = System.currentTimeMillis() + 20000
        while (!splash.isFinishing && System.currentTimeMillis() < end) {
            // idleFor advances the paused main looper's clock so posted callbacks and delays run,
            // while the short real sleep lets the background request progress.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        return splash
    }

    private fun launchAnsweredWith(status: Int, body: ByteArray): SplashActivity {
        // Port 0 lets the system pick a free loopback port, which is read back through
        // server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/config.json") { exchange ->
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // Overrides the URL MyApplication read from resources; it must be set before launch so
            // the splash fetches from this server.
            MyApplication.configUrl = "http://127.0.0.1:${server.address.port}/config.json"
            return launch()
        } finally {
            // The server is stopped in finally, so a failing launch still frees the port.
            server.stop(0)
        }
    }

    @Test
    fun launchStoresTheServedConfigThenOpensTheHomeMenu() {
        // The body is the stub config file, read relative to the working directory.
        val splash = launchAnsweredWith(200, File("stubs/config-server/config.json").readBytes())
        // Both keys must have been copied from the served config into Prefs before the splash
        // moved on.
        assertTrue(Prefs.getStringValue("WV_USR_AGNT", "").startsWith("Mozilla/5.0 (X11; Linux"))
        assertTrue(Prefs.getStringValue("WV_SHOW_VDO_BTN", "").contains("setStatusVideoDownloadButton"))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun launchWithNoServerOrAPageStillOpensTheHomeMenu() {
        // Binds a free port and closes it straight away, so nothing listens there and the request
        // is refused.
        val port = ServerSocket(0).use { it.localPort }
        MyApplication.configUrl = "http://127.0.0.1:$port/config.json"
        val splash = launch()
        assertTrue(splash.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertEquals("none", Prefs.getStringValue("WV_USR_AGNT", "none"))

        // An error status with an HTML body must likewise leave Prefs untouched and still open the
        // menu.
        val answered = launchAnsweredWith(404, "<html><body>Not Found</body></html>".toByteArray())
        assertTrue(answered.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(answered).nextStartedActivity.component!!.className)
        assertEquals("none", Prefs.getStringValue("WV_USR_AGNT", "none"))
    }

    @Test
    fun cardsOpenTheWebAndStatusScreens() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.card_web.performClick()
        // Each click's intent is popped right after it, so the second assertion sees only the
        // status card's intent.
        assertEquals(WebHomeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.card_status.performClick()
        assertEquals(StatusHomeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    private fun rate(stars: Float): Pair<MainActivity, AlertDialog> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.card_rate.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<AppCompatRatingBar>(R.id.rating_bar)!!.rating = stars
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs whatever the positive click posted to the main thread before the caller checks.
        shadowOf(Looper.getMainLooper()).idle()
        return Pair(main, dialog)
    }

    @Test
    fun fiveStarsOpenTheStoreListingAndCloseTheDialog() {
        val (main, dialog) = rate(5f)
        assertFalse(dialog.isShowing)
        // The store intent is started from the application context, so it is queued on the
        // application's shadow rather than the activity's.
        val store = shadowOf(main.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=app.velrabex.amazing.statussaver", store.dataString)
        assertTrue(store.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun fewerStarsCloseTheDialogAndNoStarsAskForARating() {
        val (main, dialog) = rate(3f)
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(main.application).nextStartedActivity)

        val (_, unrated) = rate(0f)
        // Zero stars keep the dialog open and only show a toast.
        assertTrue(unrated.isShowing)
        assertEquals("Please rate!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareOffersTheStoreLinkInAChooser() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.card_share.performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share Using", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        // Only the end of the text is checked, so any wording may come before the link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://play.google.com/store/apps/details?id=app.velrabex.amazing.statussaver"))
    }
}
