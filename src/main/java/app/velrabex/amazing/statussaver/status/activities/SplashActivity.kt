/*
 * Shows a splash layout and, on creation, starts an asynchronous GET of MyApplication.configUrl
 * with SplashHelper as the response handler. The companion helpers are called with the activity
 * passed in. scheduleDelayedStart posts a SplashRedirect one second later on the activity's
 * handler. saveWebViewSettings copies twelve string fields of a JSON object into Prefs under "WV_"
 * keys. The handler is created before the request is sent, so it already exists when a callback
 * schedules the redirect.
 */
package app.velrabex.amazing.statussaver.status.activities

import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import app.status.listeners.SplashHelper
import app.status.listeners.SplashRedirect
import app.velrabex.amazing.statussaver.prefs.Prefs
import app.velrabex.amazing.statussaver.MyApplication
import app.velrabex.amazing.statussaver.R
import com.loopj.android.http.AsyncHttpClient
import org.json.JSONObject

@Suppress("PLUGIN_WARNING")
class SplashActivity : AppCompatActivity() {
    var handler: Handler? = null
    var asyncClient: AsyncHttpClient?=null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_splash)
        handler = Handler()
        asyncClient = AsyncHttpClient()
        // The connect timeout is in milliseconds, so 60000 allows up to one minute to connect.
        asyncClient!!.setConnectTimeout(60000)
        asyncClient!!.get(
                this,
                MyApplication.configUrl,
                SplashHelper(
                    this
                )
        )
    }

    companion object {

        /**
         * If the handler is null, the safe call posts nothing, and any exception from posting is
         * swallowed, so the redirect can silently never happen.
         */
        fun scheduleDelayedStart(activity: SplashActivity) {
            try {
                activity.handler?.postDelayed(
                    SplashRedirect(
                        activity
                    ), 1000
                )
            } catch (e: Exception) {

            }
        }

        /**
         * Each getString throws JSONException if its key is absent. Values saved before the
         * failing key stay in Prefs, and the later ones are not written.
         */
        fun saveWebViewSettings(activity: SplashActivity, json: JSONObject) {
            Prefs.save("WV_USR_AGNT", json.getString("userAgent"))
            Prefs.save("WV_IS_GALLERY_OPEN", json.getString("checkIfGalleryOpened"))
            Prefs.save("WV_GALLERY", json.getString("checkIfGalleryIsOpened"))
            Prefs.save("WV_REARRANGE_GALLERY", json.getString("reArrangeGallaryUI"))
            Prefs.save("WV_REARRANGE_STATUS", json.getString("reArragngeStatusUI"))
            Prefs.save("WV_CLOSE_CHAT_BTN", json.getString("closeCrossBtn"))
            Prefs.save("WV_CLOSE_STATUS_BTN", json.getString("closestatusCrossBtn"))
            Prefs.save("WV_STATUS_IMG_DL", json.getString("statusImageDaownload"))
            Prefs.save("WV_STATUS_VDO_DL", json.getString("statusVideoDownload"))
            Prefs.save("WV_MEDIA_DL", json.getString("MediaDownloadScript"))
            Prefs.save("WV_SHOW_IMG_BTN", json.getString("showimagebutton"))
            Prefs.save("WV_SHOW_VDO_BTN", json.getString("showvidebutton"))
        }
    }
}
