/*
 * Dismisses the dialog and then ends the whole VM with status 0; the LoadingScreen argument is
 * ignored.
 */
package app.splash;

import android.content.DialogInterface;

public class ExitDialogListener implements DialogInterface.OnClickListener {
    public ExitDialogListener(LoadingScreen loadingScreen) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        System.exit(0);
    }
}
