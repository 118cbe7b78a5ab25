/*
 * Handles a tap by choosing, from a fixed mode, a JavaScript snippet read from Prefs and running
 * it in the given activity, then showing a toast. Mode picks the preference key and the literal
 * default handed to Prefs with it. Each default finds a media element whose src starts with
 * 'blob', fetches it, reads it as a data URL and passes the result to NativeInterface.saveImage.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import app.velrabex.amazing.statussaver.prefs.Prefs;
import app.velrabex.amazing.statussaver.velrabex.WebHomeActivity;

// This listener runs the JavaScript string read from `Prefs`
// depending on whether the user tapped the image-download or video-download button.
public final class StatusDownloadListener implements View.OnClickListener {

    /**
     * Fixed at construction: 0 selects the image script, 1 the video script, and any other value
     * makes onClick throw.
     */
    public final int mode;
    public final WebHomeActivity activity;

    public StatusDownloadListener(int mode, WebHomeActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                // The default keeps the last img in the first 'rotate-focus-container' whose src
                // begins with 'blob'.
                String script = Prefs.getStringValue("WV_STATUS_IMG_DL",
                        "var link = document.getElementsByClassName('rotate-focus-container')[0].getElementsByTagName('img');var imgUrl = '';for(i= 0; i < link.length; i ++){nameVar = link[i].src.indexOf('blob');if(nameVar == 0){ imgUrl = link[i].src;} }var reader = new window.FileReader();reader.onload = function() {NativeInterface.saveImage(reader.result, imgUrl);};var xhr = new XMLHttpRequest();xhr.open('GET', imgUrl, true);xhr.responseType = 'blob';xhr.onload = function(e) {if (this.status == 200 ) {var myBlob =  this.response;reader.readAsDataURL(myBlob); }};xhr.send();");
                activity.runScript(script);
                // The script's request is asynchronous, so this toast does not confirm a saved
                // file.
                Toast.makeText(activity, "Downloading File", Toast.LENGTH_LONG).show();
                break;
            }
            case 1: {
                // Same flow as the image case, but the script scans video elements; it still calls
                // saveImage to hand over the data.
                String script = Prefs.getStringValue("WV_STATUS_VDO_DL",
                        "var link = document.getElementsByClassName('rotate-focus-container')[0].getElementsByTagName('video');var imgUrl = '';for(i= 0; i < link.length; i ++){nameVar = link[i].src.indexOf('blob');if(nameVar == 0){ imgUrl = link[i].src;} }var reader = new window.FileReader();reader.onload = function() {NativeInterface.saveImage(reader.result, imgUrl);};var xhr = new XMLHttpRequest();xhr.open('GET', imgUrl, true);xhr.responseType = 'blob';xhr.onload = function(e) {if (this.status == 200 ) {var myBlob =  this.response;reader.readAsDataURL(myBlob); }};xhr.send();");
                activity.runScript(script);
                Toast.makeText(activity, "Downloading File", Toast.LENGTH_LONG).show();
                break;
            }
            default:
                throw null;
        }
    }
}
