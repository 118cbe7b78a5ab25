/*
 * Robolectric tests of the status home row and RecentStatusActivity's lists, built over files that
 * StatusFiles stamps one second apart so the newest-first order is known in advance. item forces a
 * layout so row views exist, and press or performLongClick starts selection mode. The floating
 * menu's buttons then share, save or delete the selected rows, and started pops the next launched
 * intent.
 */
package app.velrabex.amazing.statussaver.status.activities

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.status.adapters.SmallStatusAdapter
import app.status.model.StatusModel
import app.velrabex.amazing.statussaver.R
import com.github.clans.fab.FloatingActionMenu
import kotlinx.android.synthetic.main.activity_recent_status.*
import kotlinx.android.synthetic.main.activity_status_home.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StatusListTest {

    private fun list(type: String): RecentStatusActivity {
        val intent = Intent().putExtra("status_type", type)
        // status_type picks the folder and the title: recent or saved.
        return Robolectric.buildActivity(RecentStatusActivity::class.java, intent).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun item(list: RecyclerView, position: Int): View {
        idle()
        // findViewHolderForAdapterPosition only finds rows that have been laid out, so the list is
        // measured and laid out at a fixed 480 × 800 first; otherwise !! would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    // A finger held past the long-press timeout, then lifted
    private fun press(view: View) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Idles for twice the long-press timeout, so the pending long-press callback has fired
        // before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(2L * ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS)
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // Runs whatever the lift posted before the caller checks.
        idle()
    }

    private fun names(models: List<StatusModel>) = models.map { File(it.imagePath).name }

    private fun started(activity: android.app.Activity) = shadowOf(activity).nextStartedActivity

    @Test
    fun statusHomeShowsTheRecentRowAndOpensBothLists() {
        StatusFiles.make(StatusFiles.recent, "a.jpg", "b.mp4", "c.PNG")
        val home = Robolectric.buildActivity(StatusHomeActivity::class.java).setup().get()
        val adapter = home.rv_status.adapter as SmallStatusAdapter
        // Stamps a < b < c give newest first: c.PNG, b.mp4, a.jpg.
        assertEquals(listOf("c.PNG", "b.mp4", "a.jpg"), names(adapter.statusList))
        // c.PNG counts as an image despite its upper-case suffix, so its video badge is hidden,
        // while b.mp4 shows it.
        assertEquals(View.GONE, item(home.rv_status, 0).findViewById<View>(R.id.iv_icon_video).visibility)
        assertEquals(View.VISIBLE, item(home.rv_status, 1).findViewById<View>(R.id.iv_icon_video).visibility)

        item(home.rv_status, 0).performClick()
        val full = started(home)
        assertEquals(FullViewStatusActivity::class.java.name, full.component!!.className)
        assertEquals("home", full.getStringExtra("status_type"))
        // A tap on row 0 of three sends pos 2, the index counted from the other end.
        assertEquals(2, full.getIntExtra("pos", -1))

        home.card_recent_status.performClick()
        assertEquals("recent", started(home).getStringExtra("status_type"))
        home.card_saved_status.performClick()
        val saved = started(home)
        assertEquals(RecentStatusActivity::class.java.name, saved.component!!.className)
        assertEquals("saved", saved.getStringExtra("status_type"))
    }

    @Test
    fun recentListSplitsPicturesAndVideosNewestFirst() {
        StatusFiles.make(StatusFiles.recent, "1.jpg", "2.mp4", "3.jpeg", "4.3gp", "5.gif")
        val activity = list("recent")
        assertEquals("Recent Status", activity.supportActionBar!!.title)
        // jpg, jpeg and gif go to pictures, and mp4 and 3gp go to videos, each newest first.
        assertEquals(listOf("5.gif", "3.jpeg", "1.jpg"), names(activity.pictureList))
        assertEquals(listOf("4.3gp", "2.mp4"), names(activity.videoList))
        assertEquals(View.VISIBLE, activity.rv_picture_status.visibility)
        // The pictures tab is on screen at the start.
        assertEquals(View.GONE, activity.rv_video_status.visibility)

        activity.container_videos.performClick()
        assertTrue(activity.showingVideos)
        assertEquals(View.VISIBLE, activity.rv_video_status.visibility)
        assertEquals(View.GONE, activity.rv_picture_status.visibility)
        activity.container_pictures.performClick()
        assertFalse(activity.showingVideos)
        assertEquals(View.VISIBLE, activity.rv_picture_status.visibility)
    }

    @Test
    fun anEmptyFolderSaysSoAndHidesTheMenu() {
        val activity = list("saved")
        assertEquals("Saved Status", activity.supportActionBar!!.title)
        // With no files made, the saved list is empty: a toast appears and the menu is hidden.
        assertEquals("No Status available!", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.floating_menu_btn.visibility)
    }

    @Test
    fun longPressStartsSelectionAndClosingTheMenuEndsIt() {
        StatusFiles.make(StatusFiles.recent, "1.jpg", "2.jpg", "3.jpg")
        val activity = list("recent")
        // A press held past the timeout selects row 0 and opens the floating menu.
        press(item(activity.rv_picture_status, 0))
        val menu = activity.floating_menu_btn as FloatingActionMenu
        assertTrue(menu.isOpened)
        assertTrue(activity.pictureAdapter!!.selectionMode)
        // Row 0 is 3.jpg, the newest, and it is the only one selected.
        assertEquals(listOf(true, false, false), activity.pictureList.map { it.selected })
        // Unselected rows show their check button too.
        assertEquals(View.VISIBLE, item(activity.rv_picture_status, 2).findViewById<View>(R.id.btn_check).visibility)

        item(activity.rv_picture_status, 2).performClick()
        item(activity.rv_picture_status, 0).performClick()
        // In selection mode a tap toggles a row instead of opening it: row 2 turns on and row 0
        // turns off.
        assertEquals(listOf(false, false, true), activity.pictureList.map { it.selected })
        assertTrue(shadowOf(activity).nextStartedActivity == null)

        // close(true) animates, so idle runs its callbacks before selection is checked.
        menu.close(true)
        idle()
        assertFalse(activity.pictureAdapter!!.selectionMode)
        assertEquals(View.GONE, item(activity.rv_picture_status, 2).findViewById<View>(R.id.btn_check).visibility)
    }

    @Test
    fun shareSendsTheSelectedFilesOfTheTabOnScreen() {
        val files = StatusFiles.make(StatusFiles.recent, "1.jpg", "2.jpg", "3.mp4")
        val activity = list("recent")
        // Pictures are [2.jpg, 1.jpg], so a long click on row 0 selects files[1].
        item(activity.rv_picture_status, 0).performLongClick()
        activity.f_btn_share.performClick()
        val share = started(activity)
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        assertEquals("image/*", share.type)
        assertEquals(listOf(Uri.fromFile(files[1])), share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))

        // The picture selection stays set, yet the share below sends only the video tab's choice.
        activity.container_videos.performClick()
        item(activity.rv_video_status, 0).performLongClick()
        activity.f_btn_share.performClick()
        val videos = started(activity)
        assertEquals("video/*", videos.type)
        // 3.mp4 is files[2], the only video.
        assertEquals(listOf(Uri.fromFile(files[2])), videos.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun saveCopiesTheSelectedRecentFilesIntoTheSavedFolder() {
        StatusFiles.make(StatusFiles.recent, "1.jpg", "2.jpg", "3.jpg")
        val activity = list("recent")
        item(activity.rv_picture_status, 0).performLongClick()
        // Rows 0 and 1 are 3.jpg and 2.jpg, so the tap adds 2.jpg to the long-clicked 3.jpg.
        item(activity.rv_picture_status, 1).performClick()
        // For recent statuses the delete button copies instead, with no confirmation.
        activity.f_btn_delete.performClick()
        assertEquals("Statuses Saved!", ShadowToast.getTextOfLatestToast())
        // Exactly the two selected copies land in the saved folder, and 1.jpg is left out.
        assertEquals(setOf("3.jpg", "2.jpg"), StatusFiles.saved.list()!!.toSet())
        assertEquals("2.jpg", File(StatusFiles.saved, "2.jpg").readText())
        idle()
        assertFalse((activity.floating_menu_btn as FloatingActionMenu).isOpened)
    }

    private fun deleteSelected(activity: RecentStatusActivity, button: Int) {
        // Row 0 is the newest saved file; a long click selects it before the delete button asks
        // for confirmation.
        item(activity.rv_picture_status, 0).performLongClick()
        activity.f_btn_delete.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(button).performClick()
        idle()
    }

    @Test
    fun deleteRemovesTheSelectedSavedFilesOnlyWhenConfirmed() {
        val files = StatusFiles.make(StatusFiles.saved, "1.jpg", "2.jpg")
        val activity = list("saved")
        // Cancelling keeps both files and both rows.
        deleteSelected(activity, DialogInterface.BUTTON_NEGATIVE)
        assertTrue(files.all { it.exists() })
        assertEquals(2, activity.pictureList.size)

        // Row 0's path is captured before deleting, since the list shrinks afterwards.
        val selected = File(activity.pictureList[0].imagePath)
        deleteSelected(activity, DialogInterface.BUTTON_POSITIVE)
        assertFalse(selected.exists())
        // The deleted row leaves the in-memory list as well as the disk.
        assertEquals(1, activity.pictureList.size)
        assertEquals("Status Deleted!", ShadowToast.getTextOfLatestToast())
        idle()
        assertFalse((activity.floating_menu_btn as FloatingActionMenu).isOpened)
    }

    @Test
    fun aTapOpensTheFullViewOfThatStatus() {
        StatusFiles.make(StatusFiles.recent, "1.jpg", "2.jpg")
        val activity = list("recent")
        item(activity.rv_picture_status, 1).performClick()
        val full = started(activity)
        assertEquals(FullViewStatusActivity::class.java.name, full.component!!.className)
        assertEquals("recent", full.getStringExtra("status_type"))
        // Row 1 of [2.jpg, 1.jpg] is 1.jpg, so pos is 1 of the list as shown.
        assertEquals(1, full.getIntExtra("pos", -1))
        // The default of true makes this prove the extra was sent as false, for the pictures tab.
        assertFalse(full.getBooleanExtra("type", true))
        // The whole tab list travels in the extra, not just the tapped status.
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("2.jpg", "1.jpg"), names(full.getSerializableExtra("status_list") as List<StatusModel>))
    }
}
