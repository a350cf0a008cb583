package app.update.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import app.download.BackgroundTasks;
import app.splash.LoadingScreen;
import app.update.state.UpdateState;

import my.alvinex.common.R;

public class UpdateLauncher {
  public static void startNextActivity(Context context, Class<?> cls) {
    if (!UpdateState.isShowingUpdateTip) {
      // 隐藏加载界面的各个控件
      LoadingScreen screen = LoadingScreen.getInstance();
      screen.splashView.setScaleX(0.0F);
      screen.splashView.setScaleY(0.0F);
      screen.progressView.setVisibility(4);
      screen.tipView.setVisibility(4);
      screen.statusView.setVisibility(4);
      screen.messageView.setVisibility(4);
      screen.versionView.setVisibility(4);
    }

    BackgroundTasks.stop();

    Intent intent = new Intent(context, cls);
    context.startActivity(intent);
    Activity activity = (Activity) context;
    activity.finish();
    activity.overridePendingTransition(R.anim.normal, R.anim.normal);

  }

  public static void sendUnityCallback(String funName, String message) {

    try {
      message = message == null ? "" : message;
      //功能：向游戏事件监听器触发一次调用
      UnityPlayer.UnitySendMessage("(KYsdk_callback)", funName, message);
    } catch (Exception e) {
      Log.e("", "sendCallback " + funName + " error : " + message);
    }
  }
}
