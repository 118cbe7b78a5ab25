/*
 * Copies status files into the app's saved folder on external storage and opens the app's store
 * listing. saveStatuses copies each selected model through copyFile, which asks savedFolder for
 * the folder anew each time, and then shows at most one toast.
 */
package app.status.util

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import app.status.model.StatusModel
import app.velrabex.amazing.statussaver.MyApplication
import app.velrabex.amazing.statussaver.R
import java.io.File

object StatusFileUtils {

    @JvmStatic
    fun openStoreListing() {
        val context = MyApplication.context
        // The intent is started from the application context rather than an activity, so
        // FLAG_ACTIVITY_NEW_TASK is required.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    // The folder that RecentStatusActivity lists for "saved"
    fun savedFolder(): File {
        val folder = File(Environment.getExternalStorageDirectory().toString() + "/" + MyApplication.context.getString(R.string.app_name))
        // Creates the folder on every call if it is absent; the mkdirs result is ignored.
        folder.mkdirs()
        return folder
    }

    fun copyFile(path: String): File {
        val file = File(path)
        // Overwrite is on, so copying the same name twice replaces the first copy.
        return file.copyTo(File(savedFolder(), file.name), true)
    }

    fun saveStatuses(list: List<StatusModel>) {
        val selected = list.filter { it.selected }
        for (model in selected) {
            copyFile(model.imagePath)
        }
        // No toast appears when nothing was selected, and a failed copy throws before any toast is
        // shown.
        if (selected.size == 1) {
            Toast.makeText(MyApplication.context, "Status Saved!", Toast.LENGTH_LONG).show()
        } else if (selected.size > 1) {
            Toast.makeText(MyApplication.context, "Statuses Saved!", Toast.LENGTH_LONG).show()
        }
    }
}
