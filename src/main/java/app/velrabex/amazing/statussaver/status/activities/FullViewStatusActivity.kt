/*
 * Shows status files full screen in a swipeable pager, built from the list passed in the intent.
 * onCreate reads the status_type, pos, type and status_list extras, then sets the title and button
 * icons. It feeds each file path to a StatusPageFragment through StatusPagerAdapter. statusType
 * and statuses are public, so ButtonClickListener and the companion functions can pair them with
 * view_pager.currentItem to find the file on screen. That means onCreate must have filled them
 * before any button is pressed.
 */
package app.velrabex.amazing.statussaver.status.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.velrabex.amazing.statussaver.R
import app.status.model.StatusModel
import com.daimajia.slider.library.Transformers.AccordionTransformer
import kotlinx.android.synthetic.main.activity_full_view_status.*
import java.io.File
import java.util.ArrayList
import java.util.Collections

class FullViewStatusActivity : AppCompatActivity() {

    private var pagerAdapter: StatusPagerAdapter?=null
    /**
     * Index of the first page to show, taken from "pos" and 0 if missing.
     */
    private var startPosition: Int=0
    /**
     * Compared case-insensitively with "recent" and "home" to choose between saving and deleting.
     */
    var statusType: String = ""
    var statuses: ArrayList<StatusModel>?=null
    /**
     * Read from the "type" extra; it only decides whether the title says Videos or Pictures.
     */
    private var isVideo:Boolean=false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_view_status)
        // The !! throws if the starting intent carries no status_type extra.
        statusType=intent.getStringExtra("status_type")!!
        startPosition=intent.getIntExtra("pos", 0)
        isVideo=intent.getBooleanExtra("type", false)
        statuses=intent.getSerializableExtra("status_list")!! as ArrayList<StatusModel>
        if (statusType.equals("recent", ignoreCase = true) || statusType.equals("home", ignoreCase = true)) {
            btn_delete.setImageResource(R.drawable.ic_download)
        } else {
            btn_delete.setImageResource(R.drawable.ic_delete)
        }
        // For "home" the list is reversed in place before the pager is set up, so "pos" indexes
        // the reversed order. With 5 items, pos 0 shows the item that arrived last.
        if (!TextUtils.isEmpty(statusType) && statusType.equals("home", ignoreCase = true)) {
            supportActionBar!!.title = "Recent Status"
            if (statuses != null) Collections.reverse(statuses!!)
        } else if(isVideo){
            supportActionBar!!.title = "Videos"
        }else{
            supportActionBar!!.title = "Pictures"
        }

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        view_pager.visibility=View.VISIBLE
        pagerAdapter = StatusPagerAdapter(supportFragmentManager)
        // The adapter is attached before currentItem is set; without pages the start position
        // could not be selected.
        view_pager.adapter=pagerAdapter!!
        view_pager.setPageTransformer(true, AccordionTransformer())
        view_pager.currentItem = startPosition
        // Only the starting file is checked, so the set-as icon reflects the first page shown, not
        // later pages.
        val file = File(statuses!![view_pager.currentItem].imagePath)
        val formats = arrayOf("jpg", "png", "gif", "jpeg")
        var isImage = false
        for (format in formats) {
            // Matches on the name's ending without a dot, for example "a.JPG" becomes "a.jpg",
            // which ends with "jpg".
            if (file.name.toLowerCase().endsWith(format)) isImage = true
        }
        if (!isImage) {
            // Files with no image extension get a different icon, tinted white.
            btn_set_as.setImageResource(R.drawable.ic_whats_stories_saver)
            btn_set_as.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
        }
        btn_delete.setOnClickListener(ButtonClickListener(0, this))
        btn_set_as.setOnClickListener(ButtonClickListener(1, this))
        btn_share.setOnClickListener(ButtonClickListener(2, this))
        btn_next.setOnClickListener(ButtonClickListener(3, this))
        btn_previous.setOnClickListener(ButtonClickListener(4, this))
    }

    /**
     * Performs no caching of its own; each call searches the view tree again.
     */
    fun findCachedViewById(id: Int): View? = findViewById(id)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The toolbar's up arrow just closes this screen.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)

    }

    /**
     * Reads the outer activity's statuses, so it must only be created after onCreate has filled
     * that list.
     */
    inner class StatusPagerAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm!!) {

        override fun getCount(): Int {
            return statuses!!.size
        }

        override fun getItem(position: Int): Fragment {
            val fragment = StatusPageFragment()
            // Each page gets a new fragment that receives only the file path, under the "path"
            // argument.
            fragment.arguments = Bundle().apply { putString("path", statuses!![position].imagePath) }
            return fragment
        }

    }

    companion object {

        /**
         * Does nothing for files without an image extension, and any exception is only printed.
         */
        fun setAsWallpaper(activity: FullViewStatusActivity) {
            try {
                val file = File(activity.statuses!![activity.view_pager.currentItem].imagePath)
                val formats = arrayOf("jpg", "png", "gif", "jpeg")
                var isImage = false
                for (format in formats) {
                    if (file.name.toLowerCase().endsWith(format)) {
                        isImage = true
                        break
                    }
                }
                if (!isImage) {
                    return
                }
                val uri = Uri.fromFile(File(activity.statuses!![activity.view_pager.currentItem].imagePath))
                val intent = Intent(Intent.ACTION_ATTACH_DATA)
                // The MIME type is "image/jpg" for every accepted extension, png and gif included.
                intent.setDataAndType(uri, "image/jpg")
                intent.putExtra("mimeType", "image/jpg")
                activity.startActivityForResult(Intent.createChooser(intent, "Set As"), 200)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun showNextStatus(activity: FullViewStatusActivity) {
            // Wraps around: from the last page, for example index 4 of 5, it goes back to index 0.
            if (activity.view_pager.currentItem >= activity.statuses!!.size - 1) activity.view_pager.currentItem = 0 else activity.view_pager.currentItem = activity.view_pager.currentItem + 1
        }

        fun showPreviousStatus(activity: FullViewStatusActivity) {
            // Does not wrap: on the first page it stays at index 0.
            if (activity.view_pager.currentItem <= 0) activity.view_pager.currentItem = 0 else activity.view_pager.currentItem = activity.view_pager.currentItem - 1
        }

        fun shareStatus(activity: FullViewStatusActivity) {
            // trimIndent removes the shared indentation and the blank first and last lines of this
            // literal.
            val mainText = """
            Hey! Check this awesome status. Download Whats Statuses Saver and keep track of your friend's stories. 
            https://play.google.com/store/apps/details?id=${activity.packageName}
            """.trimIndent()
            val intentShare = Intent()
            // A multiple-send action is used even though EXTRA_STREAM carries a one-item list.
            intentShare.action = Intent.ACTION_SEND_MULTIPLE
            intentShare.putExtra(Intent.EXTRA_TEXT, mainText)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Lets file paths be shared on API 24+ without a FileUriExposedException
                try {
                    // The method is looked up by reflection. If the call fails, the error is only
                    // printed and sharing goes on.
                    val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                    m.invoke(null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val file = File(activity.statuses!![activity.view_pager.currentItem].imagePath)
            val formats = arrayOf("jpg", "png", "gif", "jpeg")
            var isImage = false
            for (format in formats) {
                if (file.name.toLowerCase().endsWith(format)) {
                    isImage = true
                    break
                }
            }
            // Any file without an image extension is shared as video.
            if (isImage) {
                intentShare.type = "image/*"
            } else {
                intentShare.type = "video/*"
            }
            intentShare.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(Uri.fromFile(file)))
            // Starts the send intent directly, without a chooser, unlike MainActivity.shareApp.
            activity.startActivity(intentShare)
        }
    }

}
