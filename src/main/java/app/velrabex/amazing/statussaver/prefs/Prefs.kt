/*
 * Provides string get and put over a shared preferences handle, which must be set before either
 * call because both dereference it with !!.
 */
package app.velrabex.amazing.statussaver.prefs

import android.content.SharedPreferences

/**
 * The app's settings; MyApplication sets up the preferences.
 */
object Prefs {
    @JvmField
    var preferences: SharedPreferences? = null

    @JvmField
    var editor: SharedPreferences.Editor? = null

    @JvmStatic
    fun getStringValue(key: String, defaultValue: String): String {
        return preferences!!.getString(key, defaultValue)!!
    }

    @JvmStatic
    fun save(key: String, value: String) {
        editor = preferences!!.edit()
        editor!!.putString(key, value)
        // commit writes synchronously, so a following getStringValue sees the value.
        editor!!.commit()
    }
}
