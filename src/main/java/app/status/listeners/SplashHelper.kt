package app.status.listeners

import app.velrabex.amazing.statussaver.status.activities.SplashActivity
import com.loopj.android.http.JsonHttpResponseHandler
import cz.msebera.android.httpclient.Header
import org.json.JSONObject

/**
 * Stores the config that the server answers with, then leaves the splash. With no answer, or one
 * that isn't JSON, the splash is left all the same.
 */
class SplashHelper(private val activity: SplashActivity) : JsonHttpResponseHandler() {

    override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject) {
        SplashActivity.saveWebViewSettings(activity, response)
        SplashActivity.scheduleDelayedStart(activity)
    }

    override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
        SplashActivity.scheduleDelayedStart(activity)
    }

    override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable?) {
        SplashActivity.scheduleDelayedStart(activity)
    }
}
