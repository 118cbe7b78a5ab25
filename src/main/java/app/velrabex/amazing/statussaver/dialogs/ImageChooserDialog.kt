package app.velrabex.amazing.statussaver.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import app.velrabex.amazing.statussaver.R

/**
 * Offers the sources of a file to upload; a tap hands its number (1 camera, 2 video, 3 sound
 * recorder, 4 gallery, 5 documents) to the listener.
 */
class ImageChooserDialog(activity: Activity, private val listener: ChooserListener) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_image_chooser)
        val options = intArrayOf(R.id.ll_camera, R.id.ll_camcorder, R.id.ll_sound_recorder, R.id.ll_gallery, R.id.ll_documents)
        for (i in options.indices) {
            findViewById<View>(options[i]).setOnClickListener {
                dismiss()
                listener.onOptionSelected(i + 1)
            }
        }
    }
}
