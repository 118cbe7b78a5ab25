package app.status.adapters

import android.content.Intent
import android.view.View
import app.velrabex.amazing.statussaver.status.activities.FullViewStatusActivity
import java.io.Serializable

/**
 * pos is counted from the end, not the start. With 5 items, position 0 sends 4 and position 4
 * sends 0.
 */
class SmallStatusClickListener(private val adapter: SmallStatusAdapter, private val position: Int) : View.OnClickListener {

    // On Click, full view will be shown for that status.
    override fun onClick(view: View) {
        // Opening the full view of the status
        adapter.activity.startActivity(Intent(adapter.activity, FullViewStatusActivity::class.java).putExtra("status_type", "home")
                .putExtra("status_list", adapter.statusList as Serializable)
                .putExtra("pos", adapter.statusList.size - position - 1))
    }
}
