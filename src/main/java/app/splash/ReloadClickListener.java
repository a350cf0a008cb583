/*
 * Asks UpdateChecker to send code 27, which LoaderHandler handles by calling checkUpdate again.
 */
package app.splash;

import android.view.View;

import app.loader.UpdateChecker;

public class ReloadClickListener implements View.OnClickListener {
    public ReloadClickListener(LoadingScreen loadingScreen) {
    }

    @Override
    public void onClick(View v) {
        UpdateChecker.getInstance().sendMessage(27);
    }
}
