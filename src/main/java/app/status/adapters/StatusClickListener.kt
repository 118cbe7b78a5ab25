package app.status.adapters

import android.content.Intent
import android.view.View
import app.velrabex.amazing.statussaver.status.activities.FullViewStatusActivity
import java.io.Serializable

/**
 * The list is sent as a Serializable extra, so both the list and its StatusModel items must be
 * serializable. Otherwise putExtra or the launch fails.
 */
class StatusClickListener(private val adapter: StatusAdapter, private val position: Int) : View.OnClickListener {

    // On Click, if we are in selection mode then, selection of the
    // item will be toggled otherwise full view will be shown for that status.
    override fun onClick(view: View) {
        // Selection Mode
        if (adapter.selectionMode) {
            // Flips only this item. notifyDataSetChanged then rebinds every row so all check boxes
            // redraw.
            adapter.statusList[position].selected = !adapter.statusList[position].selected
            // Information for updation has been set, now UI to be updated
            adapter.notifyDataSetChanged()
        } else {
            // Opening the full view of the status
            adapter.activity.startActivity(Intent(adapter.activity, FullViewStatusActivity::class.java)
                    .putExtra("status_type", adapter.statusType)
                    .putExtra("type", adapter.videoMode)
                    .putExtra("status_list", adapter.statusList as Serializable)
                    .putExtra("pos", position))
        }
    }
}
