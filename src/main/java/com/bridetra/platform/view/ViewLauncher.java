/*
 * Keeps the context, intent and container activity of the current platform launch and routes work
 * between them and a PlatformCallbackHandler. launchFunction stores the intent and context and
 * passes mid-range function codes to the handler. initView either starts the stored intent when no
 * container is attached or hands the view to the container. UI commands in the two view-value
 * ranges go to the handler, and updates reach the container only while one is attached.
 */
package com.bridetra.platform.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridetra.platform.CallbackRegistry;
import com.bridetra.platform.DKProCallbackListener;
import com.bridetra.platform.IDKSDKCallBack;
import com.bridetra.platform.control.ProcessListener;
import com.bridetra.platform.net.NetManager;
import com.bridetra.platform.parser.RequestManager;
import com.bridetra.platform.k.PlatformCallbackHandler;
import com.bridetra.platform.ui.DKContainerActivity;

import java.io.Serializable;

public final class ViewLauncher implements ViewCallback {
  public Context context;
  public DKContainerActivity container;
  public PlatformCallbackHandler helper = new PlatformCallbackHandler();
  public Intent intent;

  public void initSdk(Context ctx) {
    RequestManager.initialize();
    NetManager.initNetMgr();
  }

  public Intent getIntent() {
    return this.intent;
  }

  public Context getContext() {
    return this.context;
  }

  public DKContainerActivity getContainer() {
    return this.container;
  }

  public ProcessListener getHelper() {
    return this.helper;
  }

  /**
   * The callback's registry id goes into the intent before the intent is stored, so any later
   * start of this intent carries it. The intent is only stored here, not started.
   */
  public void launchFunction(Context context, Intent in, IDKSDKCallBack callback) {
    in.putExtra("sdk_callback_id", CallbackRegistry.register(callback));
    this.intent = in;
    this.context = context;
    DKProCallbackListener.setOnLoginProcessListener(callback);
    int type = in.getIntExtra("function_code", 0);
    // Function codes strictly between 10000 and 10100 go to the helper.
    if (10000 < type && type < 10100) {
      // For example, code 10001 from the ad grid reaches the helper, while 10000 and 10100
      // themselves do not.
      this.helper.handleFunction(type, callback);
    }
  }

  public void storeLaunchState(Context context, Intent in, IDKSDKCallBack callback, String controlId, String userName, boolean isMember) {
    this.intent = in;
    this.context = context;
  }

  public void setContainer(DKContainerActivity container) {
    this.container = container;
  }

  public void launchIntent() {
    this.context.startActivity(this.intent);
  }

  /**
   * Once the container is cleared, the next initView starts the stored intent again instead of
   * calling the container.
   */
  public void clearContainer() {
    this.container = null;
  }

  /**
   * Needs the intent and context from an earlier launchFunction or storeLaunchState call. data
   * must be Serializable or null because it is cast before being bundled under dk_autologin_info.
   */
  public void initView(ProcessState viewType, Object data) {
    if (this.container == null) {
      this.intent.putExtra("sdk_view_id", viewType.getValue());
      Bundle bundle = new Bundle();
      bundle.putSerializable("dk_autologin_info", (Serializable) data);
      this.intent.putExtra("dk_autologin_info", bundle);
      this.context.startActivity(this.intent);
      return;
    }
    this.container.initView(viewType, data);
  }

  public void onUICommand(ProcessState viewType, ProcessType cmdType, Object data, int extra) {
    // The two ranges do not overlap, so a state is dispatched at most once. Every current
    // ProcessState falls in one of them, for example VT_BDUserLoginView (101) in the first and
    // VT_FloatView (308) in the second.
    if (viewType.getValue() > 100 && viewType.getValue() < 200) {
      this.helper.dispatchUICommand(viewType, cmdType, data, extra);
    }
    if (viewType.getValue() > 300 && viewType.getValue() < 400) {
      this.helper.dispatchUICommand(viewType, cmdType, data, extra);
    }
  }

  public void updateView(ProcessType updateType, Object data, int extra) {
    if (this.container != null) {
      this.container.updateView(updateType, data, extra);
    }
  }

  public void onError(ProcessType errType, int request, int errCode) {
  }
}
