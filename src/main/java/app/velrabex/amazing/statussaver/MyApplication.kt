/*
 * Application subclass that, at startup, publishes the app context and config URL in its companion
 * and hands the private shared preferences to Prefs, which both Prefs methods need first.
 */
package app.velrabex.amazing.statussaver

import android.app.Application
import android.content.Context
import app.velrabex.amazing.statussaver.prefs.Prefs

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        configUrl = getString(R.string.config_url)
        Prefs.preferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)
    }

    companion object {
        lateinit var context: Context

        val appContext: Context
            get() = context

        // Where the splash fetches the WebView config from (R.string.config_url)
        var configUrl = ""
    }
}
