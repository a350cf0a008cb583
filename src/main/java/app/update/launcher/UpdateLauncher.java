/*
 * Hands control from the loading screen to the game activity and forwards messages to Unity.
 * `launch` posts a runnable to the given Handler, and that runnable calls `startNextActivity` with
 * the game activity class held by `UpdateChecker`. `startNextActivity` hides the loading-screen
 * widgets unless an update tip is showing. It then cancels background tasks, starts the target
 * activity and finishes the current one with a fixed transition. `sendUnityCallback` sends a
 * function name and message to a fixed Unity object and only logs failures.
 */
package app.update.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import app.download.BackgroundTasks;
import app.loader.UpdateChecker;
import app.splash.LoadingScreen;
import app.update.state.UpdateState;

import my.alvinex.common.R;

public class UpdateLauncher {
  public static void startNextActivity(Context context, Class<?> cls) {
    // While an update tip is on screen the loading widgets are left untouched; otherwise every
    // widget of the screen is hidden below.
    if (!UpdateState.isShowingUpdateTip) {
      // 隐藏加载界面的各个控件
      LoadingScreen screen = LoadingScreen.getInstance();
      // Scaling to zero makes the splash layout invisible without changing its visibility flag.
      screen.splashLayout.setScaleX(0.0F);
      screen.splashLayout.setScaleY(0.0F);
      screen.progressLayout.setVisibility(View.INVISIBLE);
      screen.updateTipView.setVisibility(View.INVISIBLE);
      screen.statusText.setVisibility(View.INVISIBLE);
      screen.messageText.setVisibility(View.INVISIBLE);
      screen.versionView.setVisibility(View.INVISIBLE);
    }

    // Pending background work is cancelled before the activity switch, whether or not the screen
    // was hidden.
    BackgroundTasks.cancelAll();

    Intent intent = new Intent(context, cls);
    context.startActivity(intent);
    // The cast requires context to be an Activity; any other Context throws ClassCastException
    // after the new activity has already been started.
    Activity activity = (Activity) context;
    activity.finish();
    // Called right after finish so the same animation applies to both the leaving and the entering
    // activity.
    activity.overridePendingTransition(R.anim.normal, R.anim.normal);

  }

  public static void sendUnityCallback(String funName, String message) {

    try {
      // A null message is replaced by an empty string, so Unity always receives a string.
      message = message == null ? "" : message;
      //功能：向游戏事件监听器触发一次调用
      UnityPlayer.UnitySendMessage("(KYsdk_callback)", funName, message);
    } catch (Exception e) {
      // Errors are only logged; the caller gets no signal that the message was not sent.
      Log.e("", "sendCallback " + funName + " error : " + message);
    }
  }

  /**
   * Hands over to the game activity once the loader's work is done.
   */
  public static void launch(final Context context, Handler handler) {
    // Posting runs the switch on the handler's thread, later than this call.
    handler.post(new Runnable() {
      @Override
      public void run() {
        // The game activity class is read when the runnable runs, not when launch is called.
        startNextActivity(context, UpdateChecker.getInstance().gameActivityClass);
      }
    });
  }
}
