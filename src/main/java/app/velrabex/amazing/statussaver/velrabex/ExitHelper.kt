package app.velrabex.amazing.statussaver.velrabex

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Leaves the web screen, which sets itself here when it is created.
 */
object ExitHelper {
    var activity: WeakReference<Activity>? = null

    fun exit() {
        activity?.get()?.finish()
    }
}
