package app.status.listeners

import android.content.DialogInterface
import android.widget.Toast
import app.velrabex.amazing.statussaver.ids.ResourceIds
import app.velrabex.amazing.statussaver.MyApplication
import app.velrabex.amazing.statussaver.status.activities.RecentStatusActivity
import com.github.clans.fab.FloatingActionMenu
import java.io.File

/**
 * Deletes the files of all selected items in whichever list is on screen and removes them from
 * that list.
 */
class RecentDeleteListener(private val activity: RecentStatusActivity) : DialogInterface.OnClickListener {

    // Final Decision After Taking Confirmation
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // We will Access the object position according to the UI - before modifying it.
            // After modifying the first item, the indices will be updated automatically
            var pos = 0
            // With zero selected items no toast is shown, though the menu below is still handled.
            var deletionCount = 0
            var message = "Statuses Deleted!"
            if (activity.showingVideos) {
                val videoList = activity.videoList
                while (pos < videoList.size) {
                    try {
                        if (videoList[pos].selected) {
                            // Delete the file at that path; a file that stays keeps its item and
                            // is not counted
                            val fileToDelete = File(videoList[pos].imagePath)
                            if (fileToDelete.delete()) {
                                deletionCount++
                                // Remove the item from the list
                                videoList.removeAt(pos)
                                // removeAt shifts later items down one place, so the index steps
                                // back and the pos++ below re-checks the same slot. With items 2
                                // and 3 selected, removing 2 moves old 3 into slot 2, which is
                                // visited next.
                                pos--
                            }
                        }
                    } catch (ex: Exception) {
                        // If File or delete() throws, removeAt is skipped, so the item stays in
                        // the list and the loop moves past it.
                        ex.printStackTrace()
                    }

                    pos++
                }
                // A single deletion switches to the singular message, and more than one keeps the
                // plural set above.
                if (deletionCount == 1) {
                    message = "Status Deleted!"
                    Toast.makeText(MyApplication.context, message, Toast.LENGTH_LONG).show()
                } else if (deletionCount > 1) {
                    Toast.makeText(MyApplication.context, message, Toast.LENGTH_LONG).show()
                }
            } else {
                val pictureList = activity.pictureList
                while (pos < pictureList.size) {
                    try {
                        if (pictureList[pos].selected) {
                            // Delete the image at that path, as in the video loop
                            val fileToDelete = File(pictureList[pos].imagePath)
                            if (fileToDelete.delete()) {
                                deletionCount++
                                // Remove the item from the list
                                pictureList.removeAt(pos)
                                // This is the same index step-back as in the video loop.
                                pos--
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                    pos++
                }
                if (deletionCount == 1) {
                    message = "Status Deleted!"
                    Toast.makeText(MyApplication.context, message, Toast.LENGTH_LONG).show()
                } else if (deletionCount > 1) {
                    Toast.makeText(MyApplication.context, message, Toast.LENGTH_LONG).show()
                }
            }

            // Hiding the Floating Action Menu
            val floatingMenu = activity.findCachedViewById(ResourceIds.floating_menu_btn) as FloatingActionMenu
            // This runs for both lists whether or not anything was deleted.
            floatingMenu.close(true)
        }
    }
}
