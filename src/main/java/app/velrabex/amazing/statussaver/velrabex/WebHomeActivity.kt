/*
 * Shows a chat web page inside a WebView, links the page to native code, and shows buttons for
 * downloading status images and videos. onCreate sets up the WebView, attaches WebPageClient,
 * FileChooserClient and NativeBridge, loads homeUrl and wires the two download buttons. After the
 * first page finishes, ButtonCheckRunnable injects scripts once a second, and those scripts call
 * back into NativeBridge. NativeBridge updates the shared flags (chatOpen, statusOpen,
 * statusWindowOpen, keyboardShown), toggles the buttons and posts or clears a notification. File
 * inputs in the page open ImageChooserDialog, and the chosen or captured file comes back through
 * onActivityResult to the stored filePathCallback.
 */
package app.velrabex.amazing.statussaver.velrabex

import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.GestureDetectorCompat
import app.velrabex.amazing.statussaver.R
import app.velrabex.amazing.statussaver.dialogs.ChooserListener
import app.velrabex.amazing.statussaver.dialogs.DownloadListener
import app.velrabex.amazing.statussaver.dialogs.ImageChooserDialog
import app.velrabex.amazing.statussaver.dialogs.PreviewDialog
import app.velrabex.amazing.statussaver.dialogs.TouchBlocker
import app.velrabex.amazing.statussaver.prefs.Prefs
import unnamed.StatusDownloadListener
import app.velrabex.amazing.statussaver.status.activities.SplashActivity
import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class WebHomeActivity : AppCompatActivity() {

    /**
     * File-input callback for API 21 and later. It is set in onShowFileChooser and nulled once
     * onActivityResult answers it, so at most one chooser request is pending.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Absolute path of the photo that launchCameraCapture asked the camera to write. It is read
     * back when the camera result carries no data Intent.
     */
    private var cameraPhotoPath: String? = null
    /**
     * Set by saveImage when a preview is skipped because write-storage permission is missing.
     */
    private var imagePermissionPending = false
    private var videoPermissionPending = false
    /**
     * Request code for the write-storage request made at startup and from saveImage.
     */
    private val permissionRequestCode = 111
    private val tag = WebHomeActivity::class.java.simpleName

    /**
     * fileChooserRequestCode is used only on the KitKat-and-older result path. The other three
     * codes mark chooser results for API 21 and later.
     */
    private val fileChooserRequestCode = 1
    private val cameraRequestCode = 2
    private val audioRequestCode = 200
    private val videoRequestCode = 100
    private var initialPageDone = false
    /**
     * Built from a fixed page address plus the device language code, so an English locale ends in
     * "en".
     */
    val homeUrl = "https://web.whatsapp.com/\uD83C\uDF10/" + Locale.getDefault().language

    private lateinit var settings: WebSettings
    private lateinit var webView: WebView
    /**
     * Slide distance for the progress panel: 200dp in pixels, for example 600 px at a density of
     * 3.0. It is set in onCreate.
     */
    private var progressHeight = 0
    /**
     * Makes sure only onPageFinished starts the ButtonCheckRunnable chain, and only once.
     */
    private var firstLoad = true
    private var chatOpen = false
    private var statusOpen = false
    private var statusWindowOpen = false
    private var keyboardShown = false
    private var videoFile: File? = null
    /**
     * Created in onCreate and emptied by noNewMessages.
     */
    private var pendingMessages: HashMap<String, Int>? = null

    /**
     * Single-URI callback used on the KitKat-and-older result path.
     */
    private var uploadMessage: ValueCallback<Uri>? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Gallery picks from dialog options 4 and 5 also use cameraRequestCode, so every API
            // 21+ chooser result passes through here.
            if (requestCode == cameraRequestCode || requestCode == audioRequestCode || videoRequestCode == requestCode) {
                if (filePathCallback == null) {
                    super.onActivityResult(requestCode, resultCode, data)
                    return
                }

                var results: Array<Uri>? = null
                val vf = videoFile

                // The recorder writes to the EXTRA_OUTPUT file, so a successful video result
                // starts as that file's Uri. A data Intent below can still replace it.
                if (videoRequestCode == requestCode && vf != null && resultCode == Activity.RESULT_OK) {
                    results = arrayOf(Uri.fromFile(vf))
                }

                if (resultCode == Activity.RESULT_OK) {
                    // A capture that wrote to EXTRA_OUTPUT may return no Intent. In that case the
                    // photo path saved by launchCameraCapture is used. A returned data string
                    // always takes priority.
                    if (data == null) {
                        if (null != cameraPhotoPath) {
                            results = arrayOf(Uri.fromFile(File(cameraPhotoPath)))
                        }
                    } else {
                        data.dataString?.let {
                            results = arrayOf(Uri.parse(it))
                        }
                    }
                }

                // WebView expects onReceiveValue to be called for every chooser it opened. A null
                // results array reports a cancel or failed pick. Otherwise the file input would
                // stay stuck.
                filePathCallback!!.onReceiveValue(results)
                // Cleared so the next onShowFileChooser does not cancel a callback that has
                // already been answered.
                filePathCallback = null
            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // Older path: a single Uri goes to uploadMessage, or null when the user cancels or no
            // data comes back.
            if (requestCode == fileChooserRequestCode) {
                if (null == uploadMessage) {
                    super.onActivityResult(requestCode, resultCode, data)
                    return
                }

                var result: Uri? = null
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        try {
                            result = data.data
                        } catch (e: Exception) {
                            Toast.makeText(
                                    this@WebHomeActivity,
                                    "activity :" + e,
                                    Toast.LENGTH_LONG
                            ).show()
                        }

                    }
                }
                uploadMessage?.onReceiveValue(result)
                uploadMessage = null
            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun requestPermission(context: Context, permission: String, requestCode: Int) {
        // Casts to Activity, so passing a non-Activity context throws. The permission is requested
        // under the caller's requestCode.
        val activity = context as Activity
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            ActivityCompat.requestPermissions(this@WebHomeActivity, arrayOf(permission), requestCode)
        } else {
            ActivityCompat.requestPermissions(this@WebHomeActivity, arrayOf(permission), requestCode)
        }
    }

    override fun onBackPressed() {
        // Back and the Up arrow both go to ExitHelper.exit instead of moving through the WebView's
        // history.
        ExitHelper.exit()
    }

    @SuppressLint("WrongViewCast", "SetJavaScriptEnabled", "ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_home)
        // Held weakly, so ExitHelper can reach this screen without keeping it alive after it is
        // destroyed.
        ExitHelper.activity = WeakReference(this)

        supportActionBar!!.title = "Whats Web"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        window.setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON)

        // Starts empty for each new activity instance.
        pendingMessages = HashMap()

        // Converts 200dp to whole pixels for the current screen density.
        progressHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200f, resources.displayMetrics).toInt()
        webView = WebView(this)
        webView.clearFormData()

        val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        webView.layoutParams = layoutParams
        webView.requestFocus(View.FOCUS_DOWN)

        settings = webView.settings
        // The user agent comes from Prefs under "WV_USR_AGNT" and falls back to a desktop browser
        // string. The page is therefore requested as if from a desktop browser.
        settings.userAgentString = Prefs.getStringValue("WV_USR_AGNT", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2227.1 Safari/537.36")
        settings.setSupportZoom(true)
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.saveFormData = false
        // JavaScript must be on for the page itself and for every script that runScript and
        // ButtonCheckRunnable inject.
        settings.javaScriptEnabled = true
        settings.mediaPlaybackRequiresUserGesture = false
        settings.allowFileAccess = true

        webView.isFocusable = true
        webView.isFocusableInTouchMode = true
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        webView.isScrollbarFadingEnabled = false
        // Exposes NativeBridge to page scripts as window.NativeInterface. Its annotated methods
        // run on a WebView background thread, not the main thread.
        webView.addJavascriptInterface(NativeBridge(this), "NativeInterface")
        webView.setDownloadListener(DownloadListener(this))
        // Clears the whole WebView cache, including disk files, each time the activity is created.
        webView.clearCache(true)
        // WebPageClient routes every link out of the WebView. FileChooserClient handles the page's
        // file inputs.
        webView.webViewClient = WebPageClient()
        webView.webChromeClient = FileChooserClient()

        // API 19 and later draw the WebView on a hardware layer. Older versions use a software
        // layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        // The container sees touches before the WebView. GestureTouchListener returns false, so
        // the WebView still gets every event.
        val layout = findViewById<TouchInterceptView>(R.id.wvLayout)
        layout.visibility = View.VISIBLE
        layout.addView(webView)
        layout.setOnInterceptTouchListener(GestureTouchListener())

        if (!TextUtils.isEmpty(homeUrl)) {
            webView.loadUrl(homeUrl)
        }

        webView.requestFocus(View.FOCUS_DOWN)
        webView.setOnTouchListener(TouchBlocker.listener)

        val ivImageDownload = findViewById<ImageView>(R.id.iv_image_download)
        // Both buttons use the same listener type, told apart by 0 for the image button and 1 for
        // the video button. NativeBridge shows and hides them.
        ivImageDownload.setOnClickListener(StatusDownloadListener(0, this))

        val ivVideoDownload = findViewById<ImageView>(R.id.iv_video_download)
        ivVideoDownload.setOnClickListener(StatusDownloadListener(1, this))

        // Asks for storage permission once at startup if it is missing. saveImage asks again if it
        // is still missing.
        if (!hasWriteStoragePermission()) {
            requestStoragePermission()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                ExitHelper.exit()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun hasWriteStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestStoragePermission() {
        try {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    permissionRequestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Wraps the script in an immediately invoked function inside a javascript: URL. Posting to the
     * WebView lets NativeBridge call this from its background thread. The call does nothing until
     * onCreate has created webView.
     */
    fun runScript(script: String) {
        if (::webView.isInitialized) {
            webView.post { webView.loadUrl("javascript:(function() { " + script + "})()") }
        }
    }

    inner class WebPageClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            // Runs on the first finished load only: it hides the element with id 'android-app'
            // and, 7 s later, starts the once-a-second script loop.
            if (!initialPageDone) {
                initialPageDone = true
                webView.loadUrl("javascript:(function(){ document.getElementById('android-app').style.display='none';})()")
                if (firstLoad) {
                    firstLoad = false
                    val handler = Handler()
                    handler.postDelayed(ButtonCheckRunnable(), 7000)
                }
            }

            // Every finished load slides the progress panel down by progressHeight after 7 s.
            // onPageStarted slides it back to 0, so each navigation shows it again.
            try {
                val handler = Handler()
                val runnable = Runnable {
                    val progressAnimator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.ll_progress), "translationY", 0f, progressHeight.toFloat())
                    progressAnimator.duration = 500
                    progressAnimator.start()
                }
                handler.postDelayed(runnable, 7000)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            val progressAnimator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.ll_progress), "translationY", progressHeight.toFloat(), 0f)
            progressAnimator.duration = 500
            progressAnimator.start()
        }

        /**
         * Always returns true, so the WebView never loads a link itself. mailto links and other
         * links open in outside apps, and URLs containing "jpg" are downloaded.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.contains("mailto:")) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // With component and selector cleared, the intent resolves only by action, data
                // and category. A page URL therefore cannot point at a specific app component.
                intent.component = null
                intent.selector = null
                view.context.startActivity(intent)
            } else if (url.contains("jpg")) {
                val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val request = DownloadManager.Request(Uri.parse(url))
                val destination = File(Environment.getExternalStorageDirectory(), "WcanMessanger" + System.currentTimeMillis().toString() + ".jpg")
                request.setDescription("Downloading...")
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                request.setDestinationUri(Uri.fromFile(destination))
                downloadManager.enqueue(request)
            } else {
                try {

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    this@WebHomeActivity.startActivity(intent)
                } catch (e: Exception) {
                    return true
                }

            }

            return true
        }
    }

    inner class FileChooserClient : WebChromeClient() {
        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
                                       fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
            // Any earlier unanswered callback is answered with null first, so that file input is
            // released before the new request is stored.
            this@WebHomeActivity.filePathCallback?.onReceiveValue(null)
            this@WebHomeActivity.filePathCallback = filePathCallback

            val cameraDialog = ImageChooserDialog(this@WebHomeActivity, object : ChooserListener {
                override fun onOptionSelected(option: Int) {
                    var imageIntent: Intent
                    val activity = this@WebHomeActivity
                    // Options: 1 takes a photo, 2 records video, 3 records audio, 4 and 5 pick an
                    // image or video. Any other value launches nothing.
                    if (option == 1) {
                        launchCameraCapture(activity)
                    } else if (option == 2) {

                        // If CAMERA is missing, only the permission request is made. The user has
                        // to open the chooser again to record.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), 1000)
                        } else {
                            // Name pattern is VID_ followed by date and time to the second, plus
                            // .mp4. Two recordings in the same second would share a name.
                            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
                            val mediaFile = "VID_$timeStamp.mp4"
                            val outputFile: File
                            // With external storage mounted, the file goes in a folder named after
                            // the app's app_name string, created if needed. Otherwise it goes in
                            // the app's private files directory.
                            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                                File(Environment.getExternalStorageDirectory().toString() + "/" + activity.resources.getString(R.string.app_name) + "/").mkdirs()
                                outputFile = File(Environment.getExternalStorageDirectory().toString() + "/" + activity.resources.getString(R.string.app_name) + "/", mediaFile)
                            } else {
                                outputFile = File(activity.filesDir, mediaFile)
                            }

                            // onActivityResult turns this file into the result Uri when the
                            // recorder returns RESULT_OK.
                            videoFile = outputFile

                            val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                            // Quality 0 asks the recorder for low quality. The duration limit is
                            // in seconds, so recordings stop at 30 s.
                            takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
                            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30)
                            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile))
                            activity.startActivityForResult(takeVideoIntent, videoRequestCode)

                        }
                    } else if (option == 3) {
                        val intent = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
                        activity.startActivityForResult(intent, audioRequestCode)
                    } else if (option == 4) {
                        imageIntent = Intent(Intent.ACTION_GET_CONTENT)
                        imageIntent.addCategory(Intent.CATEGORY_OPENABLE)
                        imageIntent.type = "*/*"
                        imageIntent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
                        activity.startActivityForResult(imageIntent, cameraRequestCode)
                    } else if (option == 5) {
                        imageIntent = Intent(Intent.ACTION_GET_CONTENT)
                        imageIntent.addCategory(Intent.CATEGORY_OPENABLE)
                        imageIntent.type = "*/*"
                        imageIntent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
                        activity.startActivityForResult(imageIntent, cameraRequestCode)
                    }
                }
            })
            cameraDialog.show()
            // Returning true tells the WebView this activity will answer filePathCallback.
            return true
        }
    }

    inner class GestureTouchListener : View.OnTouchListener {

        /**
         * Created once per listener and fed every event that reaches the container.
         */
        private var gestureDetector = GestureDetectorCompat(this@WebHomeActivity, TapListener())

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            gestureDetector.onTouchEvent(event)
            // Returning false keeps the container from intercepting, so taps still reach the page.
            return false
        }

        private inner class TapListener : GestureDetector.SimpleOnGestureListener() {

            override fun onSingleTapUp(event: MotionEvent): Boolean {
                val handler = Handler()
                // A tap clears keyboardShown 100 ms later. This undoes the flag that
                // NativeBridge.showKeyboard sets.
                handler.postDelayed(ClearKeyboardFlagRunnable(), 100)
                return false
            }

            private inner class ClearKeyboardFlagRunnable : Runnable {
                override fun run() {
                    if (keyboardShown) {
                        keyboardShown = false
                    }
                }
            }
        }
    }

    // Re-injects the page watchers every second
    inner class ButtonCheckRunnable : Runnable {
        override fun run() {
            // A closed screen ends the chain, which lets the activity and its page go
            if (isDestroyed) return

            // Each tick injects four scripts. The first three read their text from Prefs keys,
            // with the built-in text as the fallback. The first two take the last blob: image or
            // video source in the first 'rotate-focus-container' element and report its length; 0
            // means none was found.
            webView.loadUrl("javascript:(function() { " + Prefs.getStringValue("WV_SHOW_IMG_BTN", "var imgUrl = '';var link = document.getElementsByClassName('rotate-focus-container')[0].getElementsByTagName('img');\n           var imgUrl = '';for(i= 0; i < link.length; i ++){var nameVar = link[i].src.indexOf('blob');if(nameVar == 0){imgUrl = link[i].src; }} \n           NativeInterface.setStatusImgDownloadButton(imgUrl.length);") + "})()")
            webView.loadUrl("javascript:(function() { " + Prefs.getStringValue("WV_SHOW_VDO_BTN", "var imgUrl = '';var link = document.getElementsByClassName('rotate-focus-container')[0].getElementsByTagName('video');\n          var imgUrl = '';for(i= 0; i < link.length; i ++){var nameVar = link[i].src.indexOf('blob');if(nameVar == 0){imgUrl = link[i].src;}} \n           NativeInterface.setStatusVideoDownloadButton(imgUrl.length);") + "})()")
            // Reports counts of three element classes to chatWindowIsOpened, statusWindowIsOpened
            // and qrCodeIsShowing. Those bridge methods treat exactly 1 as open.
            webView.loadUrl("javascript:(function() { " + Prefs.getStringValue("WV_GALLERY", "var temp = document.getElementsByClassName('_2-IeP _39uZ2 _2_FdF');NativeInterface.chatWindowIsOpened(temp.length); var temp = document.getElementsByClassName('_1f-xF');NativeInterface.statusWindowIsOpened(temp.length);var qrcode = document.getElementsByClassName('qrcode');NativeInterface.qrCodeIsShowing(qrcode.length);") + "})()")
            // For each unread-marker element, climbs four or five parent nodes and reads the
            // sender's and message's title attributes. It then calls newMessage with the position
            // i+1, so three unread chats report 1, 2 and 3. With none, it calls noNewMessages.
            webView.loadUrl("javascript:(function() { var newMessages = document.getElementsByClassName('OUeyt');if (newMessages.length > 0){for(var i=0; i < newMessages.length; i++) {var message = newMessages[i];var containerName = message.parentNode.parentNode.parentNode.parentNode.parentNode;var containerMsg = message.parentNode.parentNode.parentNode.parentNode;var lastName = containerName.getElementsByTagName('div')[0].getElementsByTagName('div')[0].getElementsByTagName('span')[0].getAttribute('title');var lastMsg = containerMsg.getElementsByTagName('div')[0].getElementsByTagName('span')[0].getAttribute('title');NativeInterface.newMessage(lastName,lastMsg,i+1);}}else{NativeInterface.noNewMessages();}})()")
            firstLoad = false
            val handler = Handler()
            // Schedules a fresh instance, so the loop repeats about once a second until the
            // isDestroyed check stops it.
            handler.postDelayed(ButtonCheckRunnable(), 1000)
        }
    }

    /**
     * The page calls these methods through window.NativeInterface on a background thread. They
     * write the activity's flags directly and hand view changes to the UI thread.
     */
    inner class NativeBridge(val context: Context) {

        /**
         * Makes sure the status-layout script is injected once per opening of the status window.
         */
        private var statusInjected = false

        @JavascriptInterface
        fun closeSplash() {
        }

        @JavascriptInterface
        fun statusWindowIsOpened(count: Int) {
            // Only a count of exactly 1 counts as open. Any other count resets statusInjected, so
            // the next opening injects again.
            if (count == 1) {
                statusWindowOpen = true
                if (!statusInjected) {
                    val handler = Handler()
                    handler.postDelayed({
                        // The script text comes from Prefs under "WV_REARRANGE_STATUS", with the
                        // built-in styling as the fallback. It runs 100 ms after the window is
                        // first seen open.
                        runScript(Prefs.getStringValue("WV_REARRANGE_STATUS", "document.getElementsByClassName('bZ3B9')[0].style.width = '100%';document.getElementsByClassName('Le35d')[0].style.width = '0%';document.getElementsByClassName('Le35d')[0].style.left = '-20%';"))
                        statusInjected = true
                    }, 100)
                }
            } else {
                statusWindowOpen = false
                statusInjected = false
            }
        }

        @JavascriptInterface
        fun chatWindowIsOpened(count: Int) {
            if (count == 1) {
                // chatOpen limits the gallery rearrange script to one run per opening, 1 s after
                // the window is first reported open.
                if (!chatOpen) {
                    chatOpen = true
                    val handler = Handler()
                    handler.postDelayed({
                        runScript(Prefs.getStringValue("WV_REARRANGE_GALLERY", "document.getElementsByClassName('_2-IeP _39uZ2 _2_FdF')[0].style.display = 'none';  document.getElementsByClassName('_2-IeP _39uZ2 _4GQj1 _1iei9')[0].style.display = 'none';document.getElementsByClassName('_3vmBo _1-EoY')[0].parentElement.style.width='60%';document.getElementsByClassName('_3vmBo _1-EoY')[0].parentElement.style.height='auto';"))
                    }, 1000)
                }
            } else {
                chatOpen = false
            }
        }

        @JavascriptInterface
        fun showKeyboard() {
            // Raises the flag that a later tap clears. It lets the container's children take
            // focus, then focuses the WebView on the UI thread.
            keyboardShown = true
            val layout = findViewById<TouchInterceptView>(R.id.wvLayout)
            layout.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
            runOnUiThread(FocusRunnable())
        }

        inner class FocusRunnable : Runnable {
            override fun run() {
                webView.requestFocus()
            }
        }

        @JavascriptInterface
        fun systemout(message: String) {
            Log.d(tag, "message>> $message")
        }

        /**
         * Prints the received code, prefixed with "qlcode", to standard output.
         */
        @JavascriptInterface
        fun getQrCode(qlcode: String) {
            val qrText = "qlcode" + qlcode
            println(qrText)
        }

        @JavascriptInterface
        fun qrCodeIsShowing(isShowing: Int) {

        }

        /**
         * params is a data URL. The Base64 text from the first comma onward is decoded, and the
         * prefix picks image or video; any other prefix does nothing. The type argument is not
         * read.
         */
        @JavascriptInterface
        fun saveImage(params: String, type: String) {
            Log.d(tag, "saveImage: " + params)
            val index = params.indexOf(",")
            val imgString = params.substring(index)
            val data = Base64.decode(imgString, Base64.DEFAULT)
            try {
                if (params.startsWith("data:image")) {
                    val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                    runOnUiThread {
                        // With permission missing, the call only sets the pending flag and
                        // requests permission, and this item is not previewed. With permission
                        // present, PreviewDialog gets a Bitmap for images or the raw bytes for
                        // videos.
                        if (!hasWriteStoragePermission()) {
                            imagePermissionPending = true
                            requestStoragePermission()
                        } else {
                            PreviewDialog(context, "Image", bitmap, null, null).show()
                        }
                    }
                } else if (params.startsWith("data:video")) {
                    runOnUiThread {
                        if (!hasWriteStoragePermission()) {
                            videoPermissionPending = true
                            requestStoragePermission()
                        } else {
                            PreviewDialog(context, "Video", null, data, null).show()
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("Error ", e.toString())
            }

        }

        @JavascriptInterface
        fun newMessage(from: String, message: String, msgCount: String) {
            // The task list holds only the app's own tasks since Android 5, so the process's
            // importance tells whether the app is in front
            val appProcess = ActivityManager.RunningAppProcessInfo()
            // Fills appProcess with this process's state, including its importance.
            ActivityManager.getMyMemoryState(appProcess)

            val inForeground = appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            // Highest message position already notified. It is stored in Prefs and reset to 0 by
            // noNewMessages.
            val savedCount = Prefs.preferences?.getInt("message_Count", 0) ?: 0

            // Example: with a saved count of 2, a tick reporting 1, 2 and 3 notifies only for 3
            // and saves 3. The next tick reports the same positions, and none exceeds 3. A
            // non-numeric msgCount throws here.
            if (Integer.parseInt(msgCount) > savedCount && !inForeground) {
                val number = Integer.parseInt(msgCount)

                // Prefs.preferences must be set before this runs, or the !! throws.
                Prefs.editor = Prefs.preferences!!.edit()
                Prefs.editor?.putInt("message_Count", number)
                Prefs.editor?.commit()

                Log.d(tag, "newMessages($msgCount): $from -> $message")
                val mBuilder = Notification.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("New Message: " + from)
                        .setContentText(message)
                val resultIntent = Intent(context, SplashActivity::class.java)
                resultIntent.action = Intent.ACTION_MAIN
                resultIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                // Tapping the notification starts SplashActivity as a launcher entry.
                val resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0)
                mBuilder.setContentIntent(resultPendingIntent)

                val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // Fixed id 1000: a new notification replaces the previous one, and noNewMessages
                // cancels it.
                mNotificationManager.notify(1000, mBuilder.build())
            }
        }

        @JavascriptInterface
        fun newMessage() {
        }

        @JavascriptInterface
        fun noNewMessages() {
            Log.d(tag, "noNewMessages")
            // Clears the shared map, removes notification 1000 and resets the saved count. The
            // next unread message then notifies again from position 1.
            pendingMessages?.clear()
            val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.cancel(1000)
            Prefs.editor = Prefs.preferences!!.edit()
            Prefs.editor?.putInt("message_Count", 0)
            Prefs.editor?.commit()
        }

        @JavascriptInterface
        fun setStatusImgDownloadButton(urlLength: Int) {
            // A length of 0 means no blob image was found, so the button is hidden. The visibility
            // check skips posting when the button is already in the requested state.
            if (urlLength == 0) {
                // statusOpen is shared with the video method. Each tick reports image then video,
                // so the video result decides its final value.
                statusOpen = false
                val ivImageDownload = findViewById<ImageView>(R.id.iv_image_download)
                if (ivImageDownload.visibility == View.GONE) return
                runOnUiThread { findViewById<ImageView>(R.id.iv_image_download).visibility = View.GONE }
            } else {
                statusOpen = true
                val ivImageDownload = findViewById<ImageView>(R.id.iv_image_download)
                if (ivImageDownload.visibility == View.VISIBLE) return
                runOnUiThread { findViewById<ImageView>(R.id.iv_image_download).visibility = View.VISIBLE }
            }
        }

        /**
         * Same logic as the image method, applied to the video button.
         */
        @JavascriptInterface
        fun setStatusVideoDownloadButton(urlLength: Int) {
            if (urlLength == 0) {
                statusOpen = false
                val ivVideoDownload = findViewById<ImageView>(R.id.iv_video_download)
                if (ivVideoDownload.visibility == View.GONE) return
                runOnUiThread { findViewById<ImageView>(R.id.iv_video_download).visibility = View.GONE }
            } else {
                statusOpen = true
                val ivVideoDownload = findViewById<ImageView>(R.id.iv_video_download)
                if (ivVideoDownload.visibility == View.VISIBLE) return
                runOnUiThread { findViewById<ImageView>(R.id.iv_video_download).visibility = View.VISIBLE }
            }
        }

        @JavascriptInterface
        fun statusWindowOpened(count: Int) {
            // Like statusWindowIsOpened, only a count of exactly 1 sets statusOpen to true.
            if (count == 1) {
                statusOpen = true
            } else {
                statusOpen = false
            }
        }

        @JavascriptInterface
        fun chatWindowOpened(count: Int) {
            if (count == 1) {
                // With a count of 1, runs the Prefs "WV_CLOSE_CHAT_BTN" script, which by default
                // clicks the first 'icon icon-x-viewer' element. chatOpen is then false. Any other
                // count sets chatOpen to true.
                val chatString = Prefs.getStringValue("WV_CLOSE_CHAT_BTN", "var temp = document.getElementsByClassName('icon icon-x-viewer'); temp[0].click();")
                runScript(chatString)
                chatOpen = false
            } else {
                chatOpen = true
            }
        }
    }

    companion object {

        /**
         * Checks READ, WRITE and CAMERA in that order and requests only the first one missing. Up
         * to three tries may be needed before the camera opens.
         */
        fun launchCameraCapture(activity: WebHomeActivity) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, 1000)
            } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1000)
            } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermission(activity, Manifest.permission.CAMERA, 1000)
            } else {
                val file = File(Environment.getExternalStorageDirectory(), "WcanMessanger" + System.currentTimeMillis().toString() + ".jpg")
                val imageUri: Uri

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(activity, "app.velrabex.amazing.statussaver.provider", file)
                } else {
                    imageUri = Uri.fromFile(file)
                }

                // Stored as a plain path. onActivityResult turns it into a file Uri when the
                // camera returns no data Intent.
                activity.cameraPhotoPath = file.absolutePath

                val imageIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                // The result comes back on cameraRequestCode and is answered through
                // filePathCallback.
                activity.startActivityForResult(imageIntent, activity.cameraRequestCode)
            }
        }
    }
}
