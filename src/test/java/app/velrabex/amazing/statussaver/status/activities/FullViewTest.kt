/*
 * Robolectric tests of FullViewStatusActivity opened the way the list screens open it. open builds
 * the activity from the status_type, type, pos and status_list extras and idles the looper.
 * current reads the name of the status on the pager's current page, and each test drives the next,
 * previous, save or delete, set-as and share buttons.
 */
package app.velrabex.amazing.statussaver.status.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import app.status.model.StatusModel
import kotlinx.android.synthetic.main.activity_full_view_status.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.ArrayList

@RunWith(RobolectricTestRunner::class)
class FullViewTest {

    // The intent that StatusClickListener and SmallStatusClickListener send
    private fun open(type: String, files: List<File>, pos: Int, videos: Boolean = false): FullViewStatusActivity {
        // type is the videos flag, not a MIME type; the models are wrapped in an ArrayList so the
        // list goes in as a Serializable extra.
        val intent = Intent().putExtra("status_type", type).putExtra("type", videos).putExtra("pos", pos)
                .putExtra("status_list", ArrayList(files.map { StatusModel(it.absolutePath) }))
        val activity = Robolectric.buildActivity(FullViewStatusActivity::class.java, intent).setup().get()
        // Lets the pager attach its first pages before callers inspect it.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun current(activity: FullViewStatusActivity) = File(activity.statuses!![activity.view_pager.currentItem].imagePath).name

    /**
     * Only the pages the pager has attached are its children, not one per status.
     */
    private fun pages(activity: FullViewStatusActivity) = (0 until activity.view_pager.childCount).map { activity.view_pager.getChildAt(it) }

    @Test
    fun pagesShowTheStatusesWithNextWrappingAndPreviousStoppingAtTheFirst() {
        val files = StatusFiles.make(StatusFiles.recent, "a.jpg", "b.mp4", "c.jpg")
        // The status home row holds c, b, a; a tap on c sends pos 2 of the list reversed here
        val home = open("home", files.reversed(), 2)
        assertEquals("Recent Status", home.supportActionBar!!.title)
        assertEquals("c.jpg", current(home))
        // Pages of both kinds must be attached: image views for the jpg files and video views for
        // the mp4.
        assertTrue(pages(home).any { it is ImageView } && pages(home).any { it is VideoView })

        val activity = open("recent", files, 1)
        // The title follows the type and videos extras: recent with pictures gives Pictures, and
        // saved with videos gives Videos.
        assertEquals("Pictures", activity.supportActionBar!!.title)
        assertEquals("b.mp4", current(activity))
        activity.btn_next.performClick()
        assertEquals("c.jpg", current(activity))
        // Next from the last status, index 2, wraps to index 0.
        activity.btn_next.performClick()
        assertEquals("a.jpg", current(activity))
        // Previous on index 0 stays there rather than wrapping.
        activity.btn_previous.performClick()
        assertEquals("a.jpg", current(activity))
        assertEquals("Videos", open("saved", files, 0, true).supportActionBar!!.title)
    }

    @Test
    fun saveCopiesTheCurrentRecentStatusAndAsksTheMediaScanner() {
        val files = StatusFiles.make(StatusFiles.recent, "a.jpg", "b.jpg")
        val activity = open("recent", files, 1)
        // In the recent list this button saves a copy rather than deleting.
        activity.btn_delete.performClick()
        // StatusFiles writes each file's name as its content, so this proves the copy holds the
        // bytes of b.
        assertEquals("b.jpg", File(StatusFiles.saved, "b.jpg").readText())
        assertEquals("Status Saved!", ShadowToast.getTextOfLatestToast())
        // The copy is announced to the media scanner by a broadcast that carries its file URI.
        val scan = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        assertEquals(File(StatusFiles.saved, "b.jpg").absolutePath, scan.data!!.path)
    }

    private fun delete(activity: FullViewStatusActivity, button: Int) {
        activity.btn_delete.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun deleteRemovesTheCurrentSavedStatusWhenConfirmedAndReopensTheSavedList() {
        val files = StatusFiles.make(StatusFiles.saved, "a.jpg", "b.jpg")
        val activity = open("saved", files, 1)
        // Cancelling leaves both the file and the screen in place.
        delete(activity, DialogInterface.BUTTON_NEGATIVE)
        assertTrue(files[1].exists())
        assertFalse(activity.isFinishing)

        delete(activity, DialogInterface.BUTTON_POSITIVE)
        assertFalse(files[1].exists())
        // Only the current status, index 1, is deleted.
        assertTrue(files[0].exists())
        assertEquals("Status Deleted!", ShadowToast.getTextOfLatestToast())
        val list = shadowOf(activity).nextStartedActivity
        assertEquals(RecentStatusActivity::class.java.name, list.component!!.className)
        assertEquals("saved", list.getStringExtra("status_type"))
        // After a confirmed delete, the screen reopens the saved list and finishes itself.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun setAsOffersImagesOnly() {
        val files = StatusFiles.make(StatusFiles.recent, "a.jpg", "b.mp4")
        val activity = open("recent", files, 0)
        activity.btn_set_as.performClick()
        // Set-as is started for a result, so it is read from the for-result queue.
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("Set As", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        assertEquals(Intent.ACTION_ATTACH_DATA, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)

        activity.btn_next.performClick()
        activity.btn_set_as.performClick()
        // On the mp4 page the button starts nothing.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun shareSendsTheCurrentStatusByItsKind() {
        val files = StatusFiles.make(StatusFiles.recent, "a.jpg", "b.mp4")
        val activity = open("recent", files, 0)
        activity.btn_share.performClick()
        val image = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, image.action)
        assertEquals("image/*", image.type)
        // Even a single status goes out as SEND_MULTIPLE with a one-item stream list.
        assertEquals(listOf(android.net.Uri.fromFile(files[0])), image.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM))

        activity.btn_next.performClick()
        activity.btn_share.performClick()
        assertEquals("video/*", shadowOf(activity).nextStartedActivity.type)
    }
}
