package app.status.listeners

import app.velrabex.amazing.statussaver.status.activities.RecentStatusActivity
import com.github.clans.fab.FloatingActionMenu

/**
 * Copies the menu's opened state into selectionMode, then rebinds only the adapter of the list on
 * screen.
 */
class MenuToggleListener(private val activity: RecentStatusActivity) : FloatingActionMenu.OnMenuToggleListener {
    override fun onMenuToggle(opened: Boolean) {
        // Handling the Toggling Action
        activity.selectionMode = opened

        // Updating the list to reflect the changes of selection
        if (activity.showingVideos) {
            activity.updateVideoAdapter()
        } else {
            activity.updatePictureAdapter()
        }
    }
}
