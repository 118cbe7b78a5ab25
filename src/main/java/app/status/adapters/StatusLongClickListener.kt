package app.status.adapters

import android.view.View
import app.velrabex.amazing.statussaver.ids.ResourceIds
import app.velrabex.amazing.statussaver.status.activities.RecentStatusActivity
import com.github.clans.fab.FloatingActionMenu

/**
 * Turns on selection mode and selects the pressed item. The cast throws unless the adapter's
 * activity is a RecentStatusActivity.
 */
class StatusLongClickListener(private val adapter: StatusAdapter, private val position: Int) : View.OnLongClickListener {

    // Selection of the item on which long press occurs
    override fun onLongClick(view: View): Boolean {
        // Showing the check boxes explicitly by updating the adapter
        adapter.selectionMode = true
        // Selecting the current item by updating selection
        adapter.statusList[position].selected = true
        // Information for updation has been set, now UI to be updated
        adapter.notifyDataSetChanged()

        // Showing the Floating Menu
        ((adapter.activity as RecentStatusActivity).findCachedViewById(ResourceIds.floating_menu_btn) as FloatingActionMenu).open(true)
        // Consumed, so the release that ends the press is not also taken as a tap, which would
        // toggle the item off again.
        return true
    }
}
