/*
 * Routes a click on one of the four home-screen cards to its action, chosen by the index fixed
 * when MainActivity builds one listener per card. Index 0 opens WebHomeActivity, 1 opens
 * StatusHomeActivity, 2 shows a rating dialog and 3 calls MainActivity.shareApp; any other index
 * does nothing.
 */
package app.velrabex.amazing.statussaver

import android.content.Intent
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.velrabex.amazing.statussaver.ids.NoOpDialogClickListener
import app.velrabex.amazing.statussaver.ids.RatingDialogClickListener
import app.velrabex.amazing.statussaver.status.activities.StatusHomeActivity
import app.velrabex.amazing.statussaver.velrabex.WebHomeActivity
import kotlinx.android.synthetic.main.view_rating.view.*

class CardClickListener(private val index: Int, private val activity: MainActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        when (index) {
            0 -> activity.startActivity(Intent(activity, WebHomeActivity::class.java))
            1 -> activity.startActivity(Intent(activity, StatusHomeActivity::class.java))
            // Skips the dialog while the activity is finishing, so it is not attached to a window
            // that is going away.
            2 -> if (!activity.isFinishing) {
                val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                builder.setTitle(Html.fromHtml("<font color='#007754'>Rate App</font>"))
                val inflater = LayoutInflater.from(activity)
                val view = inflater.inflate(R.layout.view_rating, null)
                // The rating bar is looked up in the freshly inflated dialog layout, not in the
                // activity's own views.
                val rate = view.rating_bar
                builder.setView(view)
                val listener = NoOpDialogClickListener()
                builder.setPositiveButton("Ok", listener)
                builder.setNegativeButton("Cancel", null)
                val dialog = builder.create()
                dialog.show()
                // Replace the positive button's click handling after the dialog is shown
                val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                // A View listener set directly on the button takes over from the dialog's own
                // handling, so Ok no longer closes the dialog by itself; RatingDialogClickListener
                // is given both the bar and the dialog.
                positiveButton.setOnClickListener(RatingDialogClickListener(rate, dialog))
            }
            3 -> MainActivity.shareApp(activity)
        }
    }

}
