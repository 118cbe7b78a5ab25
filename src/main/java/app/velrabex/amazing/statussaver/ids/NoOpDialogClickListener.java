/*
 * Dialog click listener that ignores clicks, for buttons needing no action.
 */
package app.velrabex.amazing.statussaver.ids;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
