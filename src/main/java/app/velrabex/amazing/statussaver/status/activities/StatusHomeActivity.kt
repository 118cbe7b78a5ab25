/*
 * Status home screen: a horizontal row of the recent status files plus two cards that open
 * RecentStatusActivity with status_type recent or saved. The row's list is read once in onCreate,
 * so files added later appear only when the screen is created again.
 */
package app.velrabex.amazing.statussaver.status.activities

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.status.adapters.SmallStatusAdapter
import app.status.model.StatusModel
import app.velrabex.amazing.statussaver.R
import kotlinx.android.synthetic.main.activity_status_home.*
import java.io.File
import java.util.ArrayList

class StatusHomeActivity : AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_status_home)

        // The recent statuses, newest first, from the folder RecentStatusActivity lists for "recent"
        val statuses = ArrayList<StatusModel>()
        // listFiles returns null when the folder is missing or unreadable, so the row then stays
        // empty.
        val files = File(Environment.getExternalStorageDirectory().absolutePath + "/WhatsApp/Media/.Statuses").listFiles()
        // Files stamped a < b < c come out as c, b, a.
        files?.sortedByDescending { it.lastModified() }?.forEach { statuses.add(StatusModel(it.absolutePath)) }
        rv_status.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_status.adapter = SmallStatusAdapter(this, statuses)

        card_recent_status.setOnClickListener {
            startActivity(Intent(this, RecentStatusActivity::class.java).putExtra("status_type", "recent"))
        }
        card_saved_status.setOnClickListener {
            startActivity(Intent(this, RecentStatusActivity::class.java).putExtra("status_type", "saved"))
        }
    }
}
