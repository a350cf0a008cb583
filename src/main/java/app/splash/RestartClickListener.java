/*
 * Asks UpdateChecker to send code 18, which LoaderHandler handles by applying pending patches and
 * launching.
 */
package app.splash;

import android.view.View;

import app.loader.UpdateChecker;

public class RestartClickListener implements View.OnClickListener {
    public RestartClickListener(LoadingScreen loadingScreen) {
    }

    @Override
    public void onClick(View v) {
        UpdateChecker.getInstance().sendMessage(18);
    }
}
