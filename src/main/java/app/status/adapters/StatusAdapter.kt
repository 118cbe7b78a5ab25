/*
 * Binds StatusModel items to selectable thumbnail cells. Each bind reads the shared selectionMode
 * flag and the item's selected flag to set the check box's visibility and drawable. It uses
 * videoMode to show or hide the video badge for every item alike, and loads the thumbnail through
 * Glide. The click listeners change selectionMode or selected and then call notifyDataSetChanged,
 * so every cell is rebound from the new state; changing the flags without that call leaves the
 * screen stale.
 */
package app.status.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.velrabex.amazing.statussaver.ids.ResourceIds
import app.velrabex.amazing.statussaver.R
import app.velrabex.amazing.statussaver.status.helpers.SquareImageView
import app.status.model.StatusModel
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.File

/**
 * videoMode is fixed for the adapter's lifetime, so the badge is shown on every cell or on none.
 */
class StatusAdapter(val activity: Activity, var statusList: List<StatusModel>, val statusType: String, val videoMode: Boolean) : RecyclerView.Adapter<StatusAdapter.StatusViewHolder>() {
    // Selection Mode
    var selectionMode = false

    inner class StatusViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): StatusViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        val view = inflater.inflate(R.layout.item_status, viewGroup, false)
        return StatusViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: StatusViewHolder, position: Int) {
        // Showing the check if selection mode in on
        if (selectionMode) {
            viewHolder.itemView.findViewById<ImageButton>(ResourceIds.btn_check)!!.visibility = View.VISIBLE
        } else {
            viewHolder.itemView.findViewById<ImageButton>(ResourceIds.btn_check)!!.visibility = View.GONE
        }
        // setting whether the item is video or not
        if (videoMode) {
            viewHolder.itemView.findViewById<ImageView>(ResourceIds.iv_icon_video)!!.visibility = View.VISIBLE
        } else {
            viewHolder.itemView.findViewById<ImageView>(ResourceIds.iv_icon_video)!!.visibility = View.GONE
        }
        // Setting status of checked button
        if (statusList[position].selected) {
            viewHolder.itemView.findViewById<ImageButton>(ResourceIds.btn_check)!!.setBackgroundResource(R.drawable.chck_box_set)
        } else {
            viewHolder.itemView.findViewById<ImageButton>(ResourceIds.btn_check)!!.setBackgroundResource(R.drawable.chck_box_unset)
        }
        // Creating the preview of the file
        val file = File(statusList[position].imagePath)
        val thumbView = viewHolder.itemView.findViewById<SquareImageView>(ResourceIds.iv_thumb)
        try {
            val requestBuilder = Glide.with(activity).load(file).asBitmap()
            // Null placeholder and error drawables leave the cell blank while loading and on
            // failure. With DiskCacheStrategy.NONE, the file is decoded again whenever the memory
            // cache misses.
            requestBuilder.placeholder(null as Drawable?)
            requestBuilder.dontAnimate()
            requestBuilder.skipMemoryCache(false)
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE)
            requestBuilder.error(null as Drawable?)
            requestBuilder.into(thumbView)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // Registering onLongClick listener
        viewHolder.itemView.setOnLongClickListener(StatusLongClickListener(this, position))
        // Registering onClick Listener
        viewHolder.itemView.setOnClickListener(StatusClickListener(this, position))
    }

    override fun getItemCount(): Int {
        return statusList.size
    }
}
