/*
 * Sends empty message 12 to the LoadingScreen's handler; LoaderHandler treats that code as Unity
 * ready.
 */
package app.splash;

public class DelayedStartRunnable implements Runnable {
    public final LoadingScreen screen;

    public DelayedStartRunnable(LoadingScreen loadingScreen) {
        screen = loadingScreen;
    }

    @Override
    public void run() {
        screen.handler.sendEmptyMessage(12);
    }
}
