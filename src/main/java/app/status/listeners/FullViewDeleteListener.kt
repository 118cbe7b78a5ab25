package app.status.listeners

import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast
import app.velrabex.amazing.statussaver.ids.ResourceIds
import app.velrabex.amazing.statussaver.MyApplication
import app.velrabex.amazing.statussaver.status.activities.FullViewStatusActivity
import app.velrabex.amazing.statussaver.status.activities.RecentStatusActivity
import com.daimajia.slider.library.Tricks.ViewPagerEx
import java.io.File

/**
 * Confirms deleting the status on the current pager page, then reopens the status list as a fresh
 * task.
 */
class FullViewDeleteListener(private val activity: FullViewStatusActivity) : DialogInterface.OnClickListener {

    // Delete This Status
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Getting Status List
            val statusList = activity.statuses!!
            val viewPager = activity.findCachedViewById(ResourceIds.view_pager) as ViewPagerEx
            // The pager's current index picks the entry, so statuses must be in the same order as
            // the pager pages.
            val status = statusList[viewPager.currentItem]
            // Getting Path of the Status
            val path = status.imagePath
            // Deleting Image from the provided Path
            try {
                val fileToDelete = File(path)
                // A file that stays, whether delete() returns false or throws, leaves the screen
                // as it is.
                if (!fileToDelete.delete()) return
            } catch (ex: Exception) {
                ex.printStackTrace()
                return
            }
            Toast.makeText(MyApplication.context, "Status Deleted!", Toast.LENGTH_LONG).show()
            // Going back to the status list after deleting the status
            activity.startActivity(Intent(activity, RecentStatusActivity::class.java)
                    .putExtra("status_type", activity.statusType)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            // The cleared task rebuilds the list without the deleted file, and finishing means
            // Back cannot reach this screen.
            activity.finish()
        }
    }
}
