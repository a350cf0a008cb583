/*
 * Contract for the handler that receives routed UI commands and function codes from the view
 * launcher, and that opens views from a context and an init host.
 */
package com.bridetra.platform.control;

import android.content.Context;

import com.bridetra.platform.IDKSDKCallBack;
import com.bridetra.platform.InitProcessHost;
import com.bridetra.platform.view.ProcessState;
import com.bridetra.platform.view.ProcessType;

public interface ProcessListener {
  void dispatchUICommand(ProcessState processState, ProcessType processType, Object data, int extra);

  void handleFunction(int functionCode, IDKSDKCallBack callback);

  void openView(Context context, InitProcessHost initProcessHost);
}
