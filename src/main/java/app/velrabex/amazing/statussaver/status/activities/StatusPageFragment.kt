/*
 * Chooses the page's view by file suffix alone and builds it in code with no layout; image loading
 * is handed to Glide, bound to this fragment's lifecycle.
 */
package app.velrabex.amazing.statussaver.status.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import java.io.File

/**
 * A page of FullViewStatusActivity: the status at argument "path", an image or a playing video.
 */
class StatusPageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val path = requireArguments().getString("path")!!
        // The name is lowercased first, so c.PNG matches png and shows as an image; any other
        // suffix, such as mp4 or 3gp, falls through to video.
        val name = File(path).name.toLowerCase()
        if (arrayOf("jpg", "png", "gif", "jpeg").any { name.endsWith(it) }) {
            val imageView = ImageView(requireContext())
            Glide.with(this).load(File(path)).into(imageView)
            return imageView
        }
        val videoView = VideoView(requireContext())
        videoView.setVideoPath(path)
        videoView.start()
        return videoView
    }
}
