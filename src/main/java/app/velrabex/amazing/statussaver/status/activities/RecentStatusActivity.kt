/*
 * Lists status media files from one of two folders, splits them into picture and video lists, and
 * shows each in its own grid behind a two-tab header. onCreate reads the "status_type" extra:
 * "recent" (any case) reads a fixed hidden statuses folder under external storage, and any other
 * value reads the folder named after the app. The split lists are fixed after onCreate, and the
 * adapters are built lazily from them. ActionClickListener drives the tab switches, sharing and
 * the save-or-delete button. It reads showingVideos to decide which list those actions use.
 */
package app.velrabex.amazing.statussaver.status.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.status.adapters.StatusAdapter
import app.status.listeners.MenuToggleListener
import app.status.listeners.RecentDeleteListener
import app.status.model.StatusModel
import app.status.util.StatusFileUtils
import app.velrabex.amazing.statussaver.MyApplication
import app.velrabex.amazing.statussaver.R
import app.velrabex.amazing.statussaver.textstyle.RegularStyleTextView
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import java.io.File
import java.util.ArrayList
import java.util.Collections

class RecentStatusActivity : AppCompatActivity() {
    var videoAdapter: StatusAdapter? = null

    var pictureAdapter: StatusAdapter? = null
    /**
     * Not changed anywhere in this class; updatePictureAdapter and updateVideoAdapter copy it into
     * an existing adapter on each refresh.
     */
    var selectionMode = false
    /**
     * True while the videos tab is showing; the share and save branches of ActionClickListener
     * pick videoList or pictureList from it.
     */
    var showingVideos = false
    /**
     * Null only when the saved folder cannot be listed; an empty list means the folder was listed
     * but held nothing.
     */
    var statusList: ArrayList<StatusModel>? = ArrayList()
    val pictureList = ArrayList<StatusModel>()

    val videoList = ArrayList<StatusModel>()

    /**
     * Compared against "recent" ignoring case; every other value, including an unexpected one, is
     * treated as the saved view.
     */
    var statusType: String = ""


    /**
     * Plain delegation to findViewById each time; nothing is cached despite the name.
     */
    fun findCachedViewById(id: Int): View? = findViewById(id)

    /**
     * Shows the picture grid, marks the pictures tab active and refreshes its adapter;
     * showingVideos is cleared before updatePictureAdapter so a first-time adapter is built with
     * false.
     */
    fun showPictures() {
        val floatingMenu: FloatingActionMenu = findViewById(R.id.floating_menu_btn)
        floatingMenu.close(true)
        findViewById<RecyclerView>(R.id.rv_video_status).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv_picture_status).visibility = View.VISIBLE
        showingVideos = false
        findViewById<RegularStyleTextView>(R.id.tv_videos).setTextColor(resources.getColor(R.color.grey))
        findViewById<ImageView>(R.id.iv_videos).setImageResource(R.drawable.ic_videos_tab_unset)
        findViewById<RegularStyleTextView>(R.id.tv_pictures).setTextColor(resources.getColor(R.color.colorPrimary))
        findViewById<ImageView>(R.id.iv_pictures).setImageResource(R.drawable.ic_pictures_set)
        updatePictureAdapter()
    }

    /**
     * The first call configures a 3-column grid and builds the adapter over pictureList. Later
     * calls re-point the adapter at the same list, push the current selectionMode and redraw
     * everything with notifyDataSetChanged.
     */
    fun updatePictureAdapter() {
        if (pictureAdapter == null) {
            findViewById<RecyclerView>(R.id.rv_picture_status).setHasFixedSize(true)
            val manager = GridLayoutManager(this, 3)
            manager.setAutoMeasureEnabled(true)
            findViewById<RecyclerView>(R.id.rv_picture_status).layoutManager = manager
            pictureAdapter = StatusAdapter(this, pictureList, statusType, showingVideos)
            findViewById<RecyclerView>(R.id.rv_picture_status).adapter = pictureAdapter
        } else {
            pictureAdapter!!.statusList = pictureList
            pictureAdapter!!.selectionMode = selectionMode
            pictureAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Same as updatePictureAdapter but with a 2-column grid. It is first reached from the videos
     * tab click after showingVideos is set true, so the adapter is created with true.
     */
    fun updateVideoAdapter() {
        if (videoAdapter == null) {
            findViewById<RecyclerView>(R.id.rv_video_status).setHasFixedSize(true)
            val manager = GridLayoutManager(this, 2)
            manager.setAutoMeasureEnabled(true)
            findViewById<RecyclerView>(R.id.rv_video_status).layoutManager = manager
            videoAdapter = StatusAdapter(this, videoList, statusType, showingVideos)
            findViewById<RecyclerView>(R.id.rv_video_status).adapter = videoAdapter
        } else {
            videoAdapter!!.statusList = videoList
            videoAdapter!!.selectionMode = selectionMode
            videoAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recent_status)
        // The launching intent must carry "status_type"; a missing extra makes the !! throw and
        // the screen fail to open.
        statusType = intent.getStringExtra("status_type")!!
        supportActionBar!!.title =
            getString(if (statusType.equals("recent", ignoreCase = true)) R.string.recent_status else R.string.saved_status)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val floatingButton: FloatingActionButton = findViewById(R.id.f_btn_delete)
        if (statusType.equals("recent", ignoreCase = true)) {
            floatingButton.setImageResource(R.drawable.ic_download)
        } else {
            floatingButton.setImageResource(R.drawable.ic_delete)
        }

        // In recent mode, files are sorted by lastModified with the oldest first; for example,
        // times 300, 100 and 200 give the order 100, 200, 300, which the reversal further down
        // turns into newest first.
        statusList = if (statusType.equals("recent", ignoreCase = true)) {
            val arrayList = ArrayList<StatusModel>()
            val path = Environment.getExternalStorageDirectory().absolutePath + "/WhatsApp/Media/.Statuses"
            val directory = File(path)
            val files = directory.listFiles()
            if (files != null) {
                for (file in files.sortedBy { it.lastModified() }) {
                    val filePath = file.absolutePath
                    arrayList.add(
                            StatusModel(filePath)
                    )
                }
            }
            arrayList
        } else {
            val arrayList = ArrayList<StatusModel>()
            // The saved folder is kept in whatever order listFiles returns: it is neither sorted
            // nor reversed.
            val path = (Environment.getExternalStorageDirectory().toString() + "/" + MyApplication.appContext.getString(R.string.app_name))
            Log.d("Files", "Path: $path")
            val directory = File(path)
            val files = directory.listFiles()
            if(files != null){
                Log.d("Files", "Size: " + files.size)
                for (i in files.indices) {
                    Log.d("Files", "FileName:" + files[i].name)
                    val filePath = files[i].absolutePath
                    arrayList.add(StatusModel(filePath))
                }
                arrayList
            }
            else{
                // Saved folder is missing or unreadable
                null
            }
        }
        // Items are split by file-name suffix after lowercasing: "A.JPG" ends with "jpg" and goes
        // to pictures, while "clip.mp4" matches nothing and goes to videos. Any other file or
        // folder also lands in the video list.
        if (statusList != null) {
            for (i in 0 until statusList!!.size) {
                val path = statusList!![i].imagePath
                val formats = arrayOf("jpg", "png", "gif", "jpeg")
                var isPicture = false
                for (element in formats) {
                    if (File(path).name.toLowerCase().endsWith(element)) {
                        isPicture = true
                        break
                    }
                }
                if (isPicture) {
                    pictureList.add(statusList!![i])
                } else {
                    videoList.add(statusList!![i])
                }
            }
        }
        // Reversing only in recent mode undoes the oldest-first sort above, so the newest statuses
        // appear first in both grids.
        if (statusType.equals("recent", ignoreCase = true)) {
            Collections.reverse(pictureList)
            Collections.reverse(videoList)
        }
        // A null or empty listing hides the whole floating menu, so share and save/delete cannot
        // be reached; the pictures tab is still set up below with an empty grid.
        if (statusList == null || statusList!!.isEmpty()) {
            Toast.makeText(this, "No Status available!", Toast.LENGTH_LONG).show()
            val floatingMenu: FloatingActionMenu = findViewById(R.id.floating_menu_btn)
            floatingMenu.visibility = View.GONE
        }
        // Only the picture adapter is built at startup; the video grid gets its adapter on the
        // first videos tab click.
        showPictures()
        val floatingMenu: FloatingActionMenu = findViewById(R.id.floating_menu_btn)
        floatingMenu.setOnMenuToggleListener(
                MenuToggleListener(
                    this
                )
        )
        // Index codes used by ActionClickListener: 0 shows pictures, 1 shows videos, 2 shares and
        // 3 saves or deletes.
        findViewById<LinearLayout>(R.id.container_pictures).setOnClickListener(ActionClickListener(0, this))
        findViewById<LinearLayout>(R.id.container_videos).setOnClickListener(ActionClickListener(1, this))
        findViewById<FloatingActionButton>(R.id.f_btn_share).setOnClickListener(ActionClickListener(2, this))
        findViewById<FloatingActionButton>(R.id.f_btn_delete).setOnClickListener(ActionClickListener(3, this))
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return if (menuItem.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(menuItem)
        }
    }

    /**
     * One listener type serves all four controls, with the index passed in the constructor
     * choosing the branch.
     */
    class ActionClickListener(private val index: Int, private val activity: RecentStatusActivity) : View.OnClickListener {
        override fun onClick(view: View) {
            when (index) {
                0 -> {
                    activity.showPictures()
                }
                // Mirrors showPictures for the video tab: it closes the menu, swaps grid
                // visibility, sets showingVideos and restyles both tabs before refreshing the
                // video adapter.
                1 -> {
                    val floatingMenu: FloatingActionMenu =
                            activity.findViewById(R.id.floating_menu_btn)
                    floatingMenu.close(true)
                    activity.findViewById<RecyclerView>(R.id.rv_video_status).visibility = View.VISIBLE
                    activity.findViewById<RecyclerView>(R.id.rv_picture_status).visibility = View.GONE
                    activity.showingVideos = true
                    activity.findViewById<RegularStyleTextView>(R.id.tv_videos)
                            .setTextColor(activity.resources.getColor(R.color.colorPrimary))
                    activity.findViewById<ImageView>(R.id.iv_videos)
                            .setImageResource(R.drawable.ic_videos_tab_set)
                    activity.findViewById<RegularStyleTextView>(R.id.tv_pictures)
                            .setTextColor(activity.resources.getColor(R.color.grey))
                    activity.findViewById<ImageView>(R.id.iv_pictures).setImageResource(R.drawable.ic_pictures_unset)
                    activity.updateVideoAdapter()
                }
                // Sends the promotional text plus a file Uri for every selected item in the
                // visible tab's list. If nothing is selected, EXTRA_STREAM is still attached as an
                // empty list.
                2 -> {
                    val actionText = """
                    Hey! Check some awesome stories. Download Whats Stories Saver and keep track of your friend's stories. 
                    https://play.google.com/store/apps/details?id=${activity.packageName}
                    """.trimIndent()
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND_MULTIPLE
                    shareIntent.putExtra(Intent.EXTRA_TEXT, actionText)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        // Allows file:// URIs to be shared on API 24 and later
                        try {
                            val method = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                            method.invoke(null)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    if (activity.showingVideos) {
                        shareIntent.type = "video/*"
                        val uris = ArrayList<Uri>()
                        for (model in activity.videoList) {
                            if (model.selected) {
                                uris.add(Uri.fromFile(File(model.imagePath)))
                            }
                        }
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                    } else {
                        shareIntent.type = "image/*"
                        val uris = ArrayList<Uri>()
                        for (model in activity.pictureList) {
                            if (model.selected) {
                                uris.add(Uri.fromFile(File(model.imagePath)))
                            }
                        }
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                    }
                    activity.startActivity(shareIntent)
                }
                // The same button saves in recent mode and deletes in saved mode, matching the
                // icon chosen in onCreate.
                3 -> {
                    if (activity.statusType.equals("recent", ignoreCase = true)) {
                        if (activity.showingVideos) {
                            // The whole list of the visible tab is handed to
                            // StatusFileUtils.saveStatuses, not a filtered selection.
                            StatusFileUtils.saveStatuses(activity.videoList)
                        } else {
                            StatusFileUtils.saveStatuses(activity.pictureList)
                        }
                        val floatingMenu: FloatingActionMenu =
                                activity.findViewById(R.id.floating_menu_btn)
                        floatingMenu.close(true)
                    } else {
                        // One RecentDeleteListener instance receives both the Delete and Cancel
                        // clicks, so it must tell them apart by the button it is given.
                        val deleteDialogListener = RecentDeleteListener(
                            activity
                        )
                        AlertDialog.Builder(activity)
                                .setMessage("Are you sure you want to delete?")
                                .setPositiveButton("Delete", deleteDialogListener)
                                .setNegativeButton("Cancel", deleteDialogListener)
                                .show()
                    }
                }
                else -> throw NullPointerException()
            }
        }

    }
}
