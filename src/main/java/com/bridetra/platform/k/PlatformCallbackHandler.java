/*
 * Answers platform process callbacks with little work. Init finishes at once with code 1, and
 * openView reuses onInit. Function codes 10001 and 10002 open one of two float views through the
 * platform's view launcher. UI commands and events are ignored. notifyLoginProcess builds a
 * user-state request with code 1021 and passes it to DKProCallbackListener.
 */
package com.bridetra.platform.k;

import android.content.Context;

import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.DKProCallbackListener;
import com.bridetra.platform.IDKSDKCallBack;
import com.bridetra.platform.InitProcessHost;
import com.bridetra.platform.control.ProcessListener;
import com.bridetra.platform.view.ProcessState;
import com.bridetra.platform.view.ProcessType;
import com.bridetra.platform.model.KeyValue;
import com.bridetra.platform.parser.RequestManager;

import java.util.List;

public class PlatformCallbackHandler implements ProcessListener,PlatformCallback{

	public List<KeyValue> listeners;


	public PlatformCallbackHandler(){
	}
	
	@Override
	public void dispatchUICommand(ProcessState stat, ProcessType type,
			Object attachObj, int errCode) {
		// No UI command needs work here; every type falls through silently.
		switch(type){
		default:
			break;
		}
	}	

	/**
	 * Builds the user-state message from the login details and hands the resulting string to the
	 * login callback; nothing is returned.
	 */
	public void notifyLoginProcess(String username, String sessionId, String pt){
        String reXml = RequestManager.getRequestBuilder().buildUserStateRequest(1021, username, sessionId, pt);

		DKProCallbackListener.onLoginProcess(reXml);
	}

	@Override
	public void handleFunction(int functionCode, IDKSDKCallBack callback) {
		// Any other function code is ignored.
		if (functionCode == 10001) {
			DKPlatformInternal.getInstance().getViewLauncher().initView(ProcessState.VT_FloatView, null);
		} else if (functionCode == 10002) {
			DKPlatformInternal.getInstance().getViewLauncher().initView(ProcessState.VT_FloatReservedView, null);
		}
	}

	@Override
	public void onInit(Context context, InitProcessHost pHost) {
		pHost.finishInitProcess(1);
	}

	@Override
	public void openView(Context context, InitProcessHost pHost) {
		// openView and onInit behave the same way: both finish the init process with code 1.
		onInit(context, pHost);
	}

	@Override
	public void onEvent(int action, int result, Object data) {
		
	}

}
