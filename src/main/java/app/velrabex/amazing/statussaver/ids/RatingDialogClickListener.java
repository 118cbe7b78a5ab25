/*
 * Decides what a click on a rating dialog does, based on the star rating bar's value. Ratings
 * above four open the store listing and close the dialog, lower nonzero ratings only close it, and
 * a zero rating keeps the dialog open and shows a prompt.
 */
package app.velrabex.amazing.statussaver.ids;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRatingBar;

import app.status.util.StatusFileUtils;
import app.velrabex.amazing.statussaver.MyApplication;

public final class RatingDialogClickListener implements View.OnClickListener {
    public final AppCompatRatingBar ratingBar;
    public final AlertDialog dialog;

    public RatingDialogClickListener(AppCompatRatingBar ratingBar, AlertDialog dialog) {
        this.ratingBar = ratingBar;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Only ratings strictly above 4.0 land here, so exactly four stars takes the next branch.
        // A failure opening the listing is only logged, so the dialog still closes.
        if (ratingBar.getRating() > 4.0f) {
            try {
                StatusFileUtils.openStoreListing();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        } else if (ratingBar.getRating() > 0.0f && ratingBar.getRating() <= 4.0f) {
            dialog.dismiss();
        } else {
            // A zero rating reaches this branch, and the dialog stays open until a star is chosen.
            Toast.makeText(MyApplication.context, "Please rate!", Toast.LENGTH_LONG).show();
        }
    }
}
