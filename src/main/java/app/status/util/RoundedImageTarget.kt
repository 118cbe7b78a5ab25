/*
 * Glide target that rounds each loaded bitmap and sets it on the first imageView argument, which
 * need not be the view handed to the base class.
 */
package app.status.util

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.request.target.BitmapImageViewTarget

/**
 * Shows the loaded bitmap in imageView with rounded corners.
 */
class RoundedImageTarget(private val context: Context, private val imageView: ImageView, view: ImageView) : BitmapImageViewTarget(view) {

    override fun setResource(resource: Bitmap?) {
        val drawable = RoundedBitmapDrawableFactory.create(context.resources, resource)
        // Gives an 8 dp radius in pixels: at density 2.0 that is 16 px.
        drawable.cornerRadius = 8 * context.resources.displayMetrics.density
        imageView.setImageDrawable(drawable)
    }
}
