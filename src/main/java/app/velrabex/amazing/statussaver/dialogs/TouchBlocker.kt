package app.velrabex.amazing.statussaver.dialogs

import android.view.View

/**
 * Gives the touched view focus, so that the page's fields get the keyboard, and leaves the touch
 * to the view.
 */
object TouchBlocker {
    val listener = View.OnTouchListener { view, _ ->
        if (!view.hasFocus()) {
            view.requestFocus()
        }
        false
    }
}
