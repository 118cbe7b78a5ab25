package unnamed;

import android.view.View;
import android.widget.Toast;

import app.velrabex.amazing.statussaver.prefs.Prefs;
import app.velrabex.amazing.statussaver.velrabex.WebHomeActivity;

// This listener runs the JavaScript string read from `Prefs`
// depending on whether the user tapped the image-download or video-download button.
public final class StatusDownloadListener implements View.OnClickListener {

    public final int mode;
    public final Object activity;

    public StatusDownloadListener(int i, Object activity) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                // The activity passed to the constructor must be a WebHomeActivity, or this cast
                // throws.
                WebHomeActivity webHomeActivity = (WebHomeActivity) activity;
                // A stored value under this key replaces the default script. The default picks the
                // last img whose src starts with "blob" and sends its data URL to native code.
                String script = Prefs.getStringValue("WV_STATUS_IMG_DL",
                        "var link = document.getElementsByClassName('rotate-focus-container')[0].getElementsByTagName('img');var imgUrl = '';for(i= 0; i < link.length; i ++){nameVar = link[i].src.indexOf('blob');if(nameVar == 0){ imgUrl = link[i].src;} }var reader = new window.FileReader();reader.onload = function() {NativeInterface.saveImage(reader.result, imgUrl);};var xhr = new XMLHttpRequest();xhr.open('GET', imgUrl, true);xhr.responseType = 'blob';xhr.onload = function(e) {if (this.status == 200 ) {var myBlob =  this.response;reader.readAsDataURL(myBlob); }};xhr.send();");
                webHomeActivity.runScript(script);
                // Duration 1 equals Toast.LENGTH_LONG. The script's request is asynchronous, so
                // this toast does not confirm a saved file.
                Toast.makeText((WebHomeActivity) activity, "Downloading File", 1).show();
                break;
            }
            case 1: {
                WebHomeActivity webHomeActivity2 = (WebHomeActivity) activity;
                // The video script still hands its result to NativeInterface.saveImage, so that
                // one native method has to handle both images and videos.
                String script2 = Prefs.getStringValue("WV_STATUS_VDO_DL",
                        "var link = document.getElementsByClassName('rotate-focus-container')[0].getElementsByTagName('video');var imgUrl = '';for(i= 0; i < link.length; i ++){nameVar = link[i].src.indexOf('blob');if(nameVar == 0){ imgUrl = link[i].src;} }var reader = new window.FileReader();reader.onload = function() {NativeInterface.saveImage(reader.result, imgUrl);};var xhr = new XMLHttpRequest();xhr.open('GET', imgUrl, true);xhr.responseType = 'blob';xhr.onload = function(e) {if (this.status == 200 ) {var myBlob =  this.response;reader.readAsDataURL(myBlob); }};xhr.send();");
                webHomeActivity2.runScript(script2);
                Toast.makeText((WebHomeActivity) activity, "Downloading File", 1).show();
                break;
            }
            default:
                // Any mode other than 0 or 1 throws a NullPointerException, so only those two
                // values may be passed in.
                throw null;
        }
    }
}
