/*
 * Binds each StatusModel to a small thumbnail cell. On each bind, the file name's ending decides
 * whether the video badge shows. Glide then loads the file as a bitmap into a RoundedImageTarget
 * on the thumb view, and a SmallStatusClickListener holding that position is attached. The list is
 * only read here.
 */
package app.status.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.velrabex.amazing.statussaver.ids.ResourceIds
import app.velrabex.amazing.statussaver.R
import app.velrabex.amazing.statussaver.status.helpers.SquareImageView
import app.status.model.StatusModel
import app.status.util.RoundedImageTarget
import com.bumptech.glide.Glide
import java.io.File

/**
 * activity and statusList are public because SmallStatusClickListener reads both from the adapter
 * when it opens the full view.
 */
class SmallStatusAdapter(val activity: Activity, val statusList: List<StatusModel>) : RecyclerView.Adapter<SmallStatusAdapter.SmallViewHolder>() {

    inner class SmallViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SmallViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        val view = inflater.inflate(R.layout.item_status_small, viewGroup, false)
        return SmallViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: SmallViewHolder, position: Int) {
        // setting whether the item is video or not
        val path = statusList[position].imagePath

        // Matching is on the end of the lowercased name, with no dot required: "a.JPG" becomes
        // "a.jpg" and counts as an image, while "a.mp4" matches none of these and gets the badge.
        val imageExts = arrayOf("jpg", "png", "gif", "jpeg")
        var isImage = false
        for (ext in imageExts) {
            if (File(path).name.toLowerCase().endsWith(ext)) {
                isImage = true
                break
            }
        }

        // Both branches set visibility because holders are recycled; a cell reused from a video
        // item would otherwise keep its badge.
        if (isImage) {
            viewHolder.itemView.findViewById<ImageView>(ResourceIds.iv_icon_video)!!.visibility = View.GONE
        } else {
            viewHolder.itemView.findViewById<ImageView>(ResourceIds.iv_icon_video)!!.visibility = View.VISIBLE
        }

        // Creating the preview of the file
        val file = File(statusList[position].imagePath)
        val thumbView: SquareImageView = viewHolder.itemView.findViewById(ResourceIds.iv_thumb)
        try {
            val requestBuilder = Glide.with(activity).load(file).asBitmap()
            // The same placeholder is used on error, so a missing or unreadable file looks the
            // same as one still loading.
            requestBuilder.placeholder(R.drawable.placeholder)
            requestBuilder.skipMemoryCache(false)
            requestBuilder.error(R.drawable.placeholder)
            requestBuilder.dontAnimate()
            requestBuilder.into(RoundedImageTarget(activity, thumbView, thumbView))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // Registering onClick Listener
        viewHolder.itemView.setOnClickListener(SmallStatusClickListener(this, position))
    }

    override fun getItemCount(): Int {
        return statusList.size
    }
}
