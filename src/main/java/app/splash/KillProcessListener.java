/*
 * Kills the current process on click; the LoadingScreen passed to the constructor is not used.
 */
package app.splash;

import android.view.View;

public class KillProcessListener implements View.OnClickListener {
    public KillProcessListener(LoadingScreen loadingScreen) {
    }

    @Override
    public void onClick(View v) {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
