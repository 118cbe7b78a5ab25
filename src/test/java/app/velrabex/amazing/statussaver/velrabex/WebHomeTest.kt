/*
 * Drives WebHomeActivity under Robolectric and checks its behavior from outside, through the
 * shadows of its WebView, the bridge object it registers as "NativeInterface", its dialogs and the
 * platform services it calls. Each test builds a fresh activity with open(), which grants the
 * listed permissions before setup. Helpers then reach the WebView, the bridge and the main looper.
 * Posted and delayed work, such as script loads and timed watchers, only runs when idle() advances
 * the main looper, so tests idle between an action and its assertion. Prefs values saved before an
 * action are read by the activity in place of its built-in scripts and user agent.
 */
package app.velrabex.amazing.statussaver.velrabex

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.velrabex.amazing.statussaver.R
import app.velrabex.amazing.statussaver.dialogs.ImageChooserDialog
import app.velrabex.amazing.statussaver.dialogs.PreviewDialog
import app.velrabex.amazing.statussaver.prefs.Prefs
import app.velrabex.amazing.statussaver.status.activities.SplashActivity
import kotlinx.android.synthetic.main.activity_web_home.*
import org.junit.Assert.assertArrayEquals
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
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WebHomeTest {
    /**
     * The application whose shadow takes permission grants and whose package manager gets the
     * extra activity in the chooser test.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Grants must come before setup(), because setup() runs the activity through create, start and
     * resume, and the permission check already happens then. With no arguments nothing is granted,
     * so the activity asks for storage.
     */
    private fun open(vararg granted: String): WebHomeActivity {
        shadowOf(app).grantPermissions(*granted)
        return Robolectric.buildActivity(WebHomeActivity::class.java).setup().get()
    }

    /**
     * The cast holds only while the WebView is the first child of wvLayout; if another view comes
     * first, every test that uses this helper fails.
     */
    private fun webView(activity: WebHomeActivity) = activity.wvLayout.getChildAt(0) as WebView

    /**
     * Calls on the returned object do what the page's script would do when it calls into the app.
     */
    private fun bridge(activity: WebHomeActivity) =
            shadowOf(webView(activity)).getJavascriptInterface("NativeInterface") as WebHomeActivity.NativeBridge

    /**
     * Work posted to the main looper waits until it is advanced. idleFor(0) runs only what is due
     * now, while larger values also fire delayed Runnables up to that time.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS)

    /**
     * Saved statuses go to a folder named after the app_name string at the root of external
     * storage. listFiles() gives null while that folder does not exist, which is why callers use
     * !!.
     */
    private fun savedFiles() = File(android.os.Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)).listFiles()

    @Test
    fun openConfiguresTheWebViewAndAsksForStorage() {
        // Saved before open() so the stored agent is there when the activity builds the WebView
        // settings.
        Prefs.save("WV_USR_AGNT", "StoredAgent/1.0")
        val activity = open()
        val webView = webView(activity)
        assertEquals("StoredAgent/1.0", webView.settings.userAgentString)
        assertTrue(webView.settings.javaScriptEnabled)
        assertEquals(activity.homeUrl, shadowOf(webView).lastLoadedUrl)
        // Nothing was granted, so opening the activity asks for WRITE_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])

        // The touch listener returns false, so it does not consume the event and the WebView still
        // handles it.
        val touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0)
        assertFalse(shadowOf(webView).onTouchListener.onTouch(webView, touch))
    }

    @Test
    fun userAgentFallsBackToTheDefaultAndStoragePermissionIsNotAskedTwice() {
        val activity = open(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // No agent is stored, so the default string holding this Chrome version is used.
        assertTrue(webView(activity).settings.userAgentString.contains("Chrome/41.0.2227.1"))
        // Storage was already granted, so no request is made.
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun downloadButtonsFollowThePageAndRunTheDownloadScripts() {
        val activity = open()
        val bridge = bridge(activity)
        // The page passes 1 to show a button and 0 to hide it, as the end of this test checks.
        bridge.setStatusImgDownloadButton(1)
        bridge.setStatusVideoDownloadButton(1)
        assertEquals(View.VISIBLE, activity.iv_image_download.visibility)
        assertEquals(View.VISIBLE, activity.iv_video_download.visibility)

        activity.iv_image_download.performClick()
        // Runs any work the click posted before the loaded URL is checked.
        idle()
        assertTrue(shadowOf(webView(activity)).lastLoadedUrl.contains("getElementsByTagName('img')"))
        assertEquals("Downloading File", ShadowToast.getTextOfLatestToast())

        // A stored video script takes the place of the built-in one and is wrapped as shown:
        // "storedVideoScript();" becomes "javascript:(function() { storedVideoScript();})()".
        Prefs.save("WV_STATUS_VDO_DL", "storedVideoScript();")
        activity.iv_video_download.performClick()
        idle()
        assertEquals("javascript:(function() { storedVideoScript();})()", shadowOf(webView(activity)).lastLoadedUrl)

        bridge.setStatusImgDownloadButton(0)
        bridge.setStatusVideoDownloadButton(0)
        assertEquals(View.GONE, activity.iv_image_download.visibility)
        assertEquals(View.GONE, activity.iv_video_download.visibility)
    }

    @Test
    fun savedImagesAndVideosArePreviewedAndWrittenToTheSavedFolder() {
        val denied = open()
        // Without storage permission, saveImage asks for it and shows no preview.
        bridge(denied).saveImage("data:image/png;base64,AAAA", "blob:x")
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(denied).lastRequestedPermission.requestedPermissions[0])
        assertFalse(ShadowDialog.getLatestDialog() is PreviewDialog)

        val activity = open(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val png = ByteArrayOutputStream()
        // A real 4x4 PNG is encoded so the preview has decodable image data.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        bridge(activity).saveImage("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), "blob:x")
        val imageDialog = ShadowDialog.getLatestDialog() as PreviewDialog
        assertEquals(View.VISIBLE, imageDialog.findViewById<View>(R.id.iv_preview)!!.visibility)
        imageDialog.findViewById<View>(R.id.btn_save)!!.performClick()
        assertFalse(imageDialog.isShowing)
        assertEquals("Status Saved!", ShadowToast.getTextOfLatestToast())
        // The saved name ends in ".jpg" even though the data URL said image/png.
        assertTrue(savedFiles()!!.single().name.endsWith(".jpg"))

        // A short payload; the test only checks that it is written back unchanged.
        val video = byteArrayOf(0, 0, 0, 24, 102, 116, 121, 112, 109, 112, 52, 50)
        bridge(activity).saveImage("data:video/mp4;base64," + Base64.encodeToString(video, Base64.NO_WRAP), "blob:y")
        val videoDialog = ShadowDialog.getLatestDialog() as PreviewDialog
        // Video data shows the VideoView preview instead of the image view.
        assertEquals(View.VISIBLE, videoDialog.findViewById<View>(R.id.vv_preview)!!.visibility)
        videoDialog.findViewById<View>(R.id.btn_cancel)!!.performClick()
        assertFalse(videoDialog.isShowing)
        // Cancel writes nothing, so only the earlier .jpg is present.
        assertEquals(1, savedFiles()!!.size)
        bridge(activity).saveImage("data:video/mp4;base64," + Base64.encodeToString(video, Base64.NO_WRAP), "blob:y")
        (ShadowDialog.getLatestDialog() as PreviewDialog).findViewById<View>(R.id.btn_save)!!.performClick()
        // Saving writes exactly the decoded bytes to a .mp4 file.
        assertArrayEquals(video, savedFiles()!!.single { it.name.endsWith(".mp4") }.readBytes())
    }

    /**
     * Chooser parameters for a single-file open of any type, with no capture.
     */
    private val params = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("*/*")
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }

    /**
     * option is 1-based over ids: 1 camera, 2 camcorder, 3 sound recorder, 4 gallery, 5 documents;
     * for example, option 4 clicks ids[3], ll_gallery. onShowFileChooser must return true, which
     * keeps the callback, and the returned intent is the one the activity then started for a
     * result.
     */
    private fun choose(activity: WebHomeActivity, option: Int, callback: ValueCallback<Array<Uri>>): Intent {
        val webView = webView(activity)
        assertTrue(shadowOf(webView).webChromeClient!!.onShowFileChooser(webView, callback, params))
        val dialog = ShadowDialog.getLatestDialog() as ImageChooserDialog
        val ids = intArrayOf(R.id.ll_camera, R.id.ll_camcorder, R.id.ll_sound_recorder, R.id.ll_gallery, R.id.ll_documents)
        dialog.findViewById<View>(ids[option - 1])!!.performClick()
        assertFalse(dialog.isShowing)
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    // Plays the platform's media provider, which turns the video capture's file:// output into a
    // content:// one for apps that target below 30
    class MediaProvider : ContentProvider() {
        /**
         * Every call returns the same content URI under EXTRA_STREAM, whatever the method.
         */
        override fun call(method: String, arg: String?, extras: Bundle?) =
                Bundle().apply { putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1")) }
        override fun onCreate() = true
        /**
         * The other operations do nothing: no cursor, no type and zero rows changed.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun fileChooserOptionsStartTheirIntentsAndHandTheResultToThePage() {
        // Registers the provider under MediaStore.AUTHORITY, so media provider calls made during
        // this test reach it.
        Robolectric.buildContentProvider(MediaProvider::class.java).create(MediaStore.AUTHORITY)
        // Camera and storage are granted up front, so each chooser option starts its intent
        // without asking for permission first.
        val activity = open(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        var received: Array<Uri>? = null
        // received holds the last value handed to the page's callback.
        val callback = ValueCallback<Array<Uri>> { received = it }

        val camera = choose(activity, 1, callback)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The capture output is a content URI under the app's own provider authority.
        assertEquals("app.velrabex.amazing.statussaver.provider", output.authority)
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        assertArrayEquals(arrayOf(Uri.fromFile(File(android.os.Environment.getExternalStorageDirectory(), output.lastPathSegment!!))), received)
        val video = choose(activity, 2, callback)
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.action)
        shadowOf(activity).receiveResult(video, Activity.RESULT_CANCELED, null)
        // A cancelled capture hands null to the callback.
        assertNull(received)
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, choose(activity, 3, callback).action)
        // A picker of videos alone is offered for the gallery option
        val picker = ComponentName("com.example.videos", "Picker")
        shadowOf(app.packageManager).addActivityIfNotPresent(picker)
        shadowOf(app.packageManager).addIntentFilterForActivity(picker, IntentFilter(Intent.ACTION_GET_CONTENT).apply { addCategory(Intent.CATEGORY_OPENABLE); addDataType("video/*") })
        // The assertion passes only if the gallery intent matches this filter's action, openable
        // category and video type.
        assertEquals(picker, app.packageManager.resolveActivity(choose(activity, 4, callback), 0)!!.activityInfo.componentName)
        val documents = choose(activity, 5, callback)
        assertEquals(Intent.ACTION_GET_CONTENT, documents.action)

        shadowOf(activity).receiveResult(documents, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        // With a data intent, the page gets its URI as the single result.
        assertArrayEquals(arrayOf(Uri.parse("content://media/1")), received)
    }

    @Test
    fun downloadsGoToDownloadManagerAndLinksToTheirApps() {
        val activity = open(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val webView = webView(activity)
        val downloads = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // One download start queues one request with DownloadManager.
        shadowOf(webView).downloadListener.onDownloadStart("https://example.org/file.pdf", "agent", null, "application/pdf", 10)
        assertEquals(1, downloads.requestCount)

        val client = shadowOf(webView).webViewClient
        // A mailto: link is handled by starting an activity with the link as data, and true keeps
        // the WebView from loading it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:someone@example.org"))
        assertEquals("mailto:someone@example.org", shadowOf(activity).nextStartedActivity.dataString)
        // A link ending in .jpg is queued as a download and starts no activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/photo.jpg"))
        assertEquals(2, downloads.requestCount)
        assertNull(shadowOf(activity).nextStartedActivity)
        // Other web links open in a VIEW intent instead of inside the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/page"))
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://example.org/page", browser.dataString)
    }

    @Test
    fun watcherScriptsRunEverySecondAfterTheFirstLoadAndRearrangeOpenWindows() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The controller is kept so the lifecycle can be ended at the end of the test.
        val controller = Robolectric.buildActivity(WebHomeActivity::class.java).setup()
        val activity = controller.get()
        val webView = webView(activity)
        // Finishing the first page load injects a script that holds "android-app".
        shadowOf(webView).webViewClient.onPageFinished(webView, activity.homeUrl)
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("android-app"))
        // Seven seconds on, the message watcher script has been loaded.
        idle(7000)
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("NativeInterface.newMessage"))
        // Overwriting the last URL and idling one more second shows the watcher loads its script
        // again.
        webView.loadUrl("about:blank")
        idle(1000)
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("NativeInterface.newMessage"))

        // Once the page reports an open status window, a script that looks up that class name runs
        // within 100 ms.
        bridge(activity).statusWindowIsOpened(1)
        idle(100)
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("document.getElementsByClassName('bZ3B9')"))
        Prefs.save("WV_REARRANGE_GALLERY", "rearrangeGallery();")
        // An open chat window runs the stored rearrange script, wrapped like the other stored
        // scripts.
        bridge(activity).chatWindowIsOpened(1)
        idle(1000)
        assertEquals("javascript:(function() { rearrangeGallery();})()", shadowOf(webView).lastLoadedUrl)

        // After destroy no watcher loads anything, so about:blank stays the last URL.
        controller.pause().stop().destroy()
        webView.loadUrl("about:blank")
        idle(1000)
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
    }

    // As since Android 5, the task list holds only the app's own task, in front or not
    private fun inFront(front: Boolean) {
        val task = ActivityManager.RunningTaskInfo()
        task.topActivity = ComponentName(app.packageName, "Top")
        val process = ActivityManager.RunningAppProcessInfo()
        // The process entry carries this process's pid, and its importance alone marks the app as
        // in front or cached.
        process.pid = android.os.Process.myPid()
        process.importance = if (front) ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND else ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        val manager = shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        manager.setTasks(listOf(task))
        manager.setProcesses(listOf(process))
    }

    @Test
    fun newMessagesNotifyOnlyWhenTheCountGrowsInTheBackground() {
        val activity = open(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notifications = shadowOf(manager)
        inFront(true)
        // In front, a new message posts no notification.
        bridge(activity).newMessage("Alice", "Hi", "1")
        assertEquals(0, notifications.size())

        inFront(false)
        bridge(activity).newMessage("Alice", "Hi", "1")
        // In the background, one notification is posted; its title names the sender, and tapping
        // it opens SplashActivity.
        val notification = notifications.allNotifications.single()
        assertEquals("New Message: Alice", shadowOf(notification).contentTitle)
        assertEquals(SplashActivity::class.java.name,
                shadowOf(notification.contentIntent).savedIntent.component!!.className)
        manager.cancelAll()
        // The same count "1" again does not notify, even after the earlier notification was
        // cleared, because the count did not grow.
        bridge(activity).newMessage("Alice", "Hi", "1")
        assertEquals(0, notifications.size())

        // noNewMessages resets the count, so a count of "1" notifies again.
        bridge(activity).noNewMessages()
        bridge(activity).newMessage("Bob", "Hello", "1")
        assertEquals("New Message: Bob", shadowOf(notifications.allNotifications.single()).contentTitle)
    }

    @Test
    fun backAndUpLeaveTheWebScreen() {
        val back = open()
        // Back finishes the activity while the WebView has loaded only its home page.
        back.onBackPressed()
        assertTrue(back.isFinishing)

        val up = open()
        // clickMenuItem returns true because the activity handles the home item, and handling it
        // finishes the activity.
        assertTrue(shadowOf(up).clickMenuItem(android.R.id.home))
        assertTrue(up.isFinishing)
    }
}
