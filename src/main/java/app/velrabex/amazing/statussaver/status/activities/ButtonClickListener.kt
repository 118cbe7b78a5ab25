/*
 * Handles the five action buttons of FullViewStatusActivity, with the action fixed by the index
 * given at construction. Each action works on the file on the pager's current page, found through
 * the activity's public statuses list. Index 0 saves that file when statusType is "recent" or
 * "home", and otherwise asks for confirmation before deleting. Indexes 1 to 4 hand off to the
 * activity's companion functions for set-as, share, next and previous.
 */
package app.velrabex.amazing.statussaver.status.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.velrabex.amazing.statussaver.MyApplication
import app.status.listeners.FullViewDeleteListener
import app.status.util.StatusFileUtils
import kotlinx.android.synthetic.main.activity_full_view_status.*

class ButtonClickListener(private val index: Int, private val activity: FullViewStatusActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        when (index) {
            // This is the same test onCreate uses to show the download icon instead of the delete
            // icon, so the icon and the action stay in step.
            0 -> if (activity.statusType.equals("recent", ignoreCase = true) || activity.statusType.equals("home", ignoreCase = true)) {
                // The saved copy is the file to scan
                val imageFile = StatusFileUtils.copyFile(activity.statuses!![activity.view_pager.currentItem].imagePath)
                Toast.makeText(MyApplication.context, "Status Saved!", Toast.LENGTH_LONG).show()
                // From KitKat on, the media scanner is asked to scan just the copied file. Older
                // releases fall back to a media-mounted broadcast that carries the file path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    intent.data = Uri.fromFile(imageFile)
                    activity.sendBroadcast(intent)
                } else {
                    activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse(imageFile.absolutePath)))
                }
            } else {
                // A single listener receives both the Delete and the Cancel click.
                val listener = FullViewDeleteListener(activity)
                val builder = AlertDialog.Builder(activity)
                builder.setMessage("Are you sure you want to delete?")
                builder.setPositiveButton("Delete", listener)
                builder.setNegativeButton("Cancel", listener)
                builder.create().show()
            }
            1 -> FullViewStatusActivity.setAsWallpaper(activity)
            2 -> FullViewStatusActivity.shareStatus(activity)
            3 -> FullViewStatusActivity.showNextStatus(activity)
            4 -> FullViewStatusActivity.showPreviousStatus(activity)
        }
    }

}
