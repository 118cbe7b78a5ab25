/*
 * Dialog that previews a status held in memory and saves it on demand. onCreate reveals either the
 * ImageView or the VideoView. A save click runs save, then toasts and dismisses; save writes a new
 * file, named by the current time, into StatusFileUtils' saved folder.
 */
package app.velrabex.amazing.statussaver.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import android.widget.VideoView
import app.status.util.StatusFileUtils
import app.velrabex.amazing.statussaver.R
import java.io.File
import java.io.FileOutputStream

/**
 * Shows a status taken from the page, an "Image" bitmap or "Video" bytes, and saves it into the
 * saved folder.
 */
class PreviewDialog(context: Context, private val type: String, private val bitmap: Bitmap?, private val videoBytes: ByteArray?, extra: Any?) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_preview)
        // Only the exact string Image picks the image branch; any other type is treated as video
        // and needs non-null videoBytes, or !! throws.
        if (type == "Image") {
            val imageView = findViewById<ImageView>(R.id.iv_preview)
            imageView.visibility = View.VISIBLE
            imageView.setImageBitmap(bitmap)
        } else {
            val previewFile = File(context.cacheDir, "preview.mp4")
            // VideoView plays from a path, so the bytes go to a single cache file that each video
            // preview overwrites.
            previewFile.writeBytes(videoBytes!!)
            val videoView = findViewById<VideoView>(R.id.vv_preview)
            videoView.visibility = View.VISIBLE
            videoView.setVideoPath(previewFile.absolutePath)
            videoView.start()
        }
        findViewById<View>(R.id.btn_save).setOnClickListener {
            // If save throws, the toast and dismiss after it do not run.
            save()
            Toast.makeText(context, "Status Saved!", Toast.LENGTH_LONG).show()
            dismiss()
        }
        findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
    }

    private fun save() {
        // The current millisecond names the file; for example, 1600000000000 gives
        // IMG_1600000000000.jpg.
        val name = System.currentTimeMillis().toString()
        if (type == "Image") {
            FileOutputStream(File(StatusFileUtils.savedFolder(), "IMG_$name.jpg")).use {
                // The bitmap is re-encoded as JPEG at quality 100, and use closes the stream even
                // if compress throws.
                bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
        } else {
            File(StatusFileUtils.savedFolder(), "VID_$name.mp4").writeBytes(videoBytes!!)
        }
    }
}
