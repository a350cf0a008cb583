/*
 * Asks a server whether a plugin update exists for the host package and stores the answer. The
 * constructor first sets the shared open flag to true in PrefsStore. checkUpdate builds a request
 * from the package name and sends it to Constants.DK_UPDATE_URL with request code 112. A response
 * is kept in the static lastUpdateInfo, the flag is rewritten from its status, and the listener is
 * told of success or failure.
 */
package com.bridetra.platform.j;

import android.content.Context;

import com.bridetra.platform.model.BaseModel;
import com.bridetra.platform.model.UpdateResponse;
import com.bridetra.platform.net.INetListener;
import com.bridetra.platform.net.NetManager;
import com.bridetra.platform.parser.RequestManager;
import com.bridetra.platform.util.AppInfoUtil;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.PrefsStore;

public class UpdateChecker {
	/**
	 * Preference key names; updateOpenKey holds the flag written by the constructor and by each
	 * successful response.
	 */
	public static String updateTimeKey = "dk_update_time";
	public static String updateOpenKey = "dk_update_open";
	// 3 hours
	public static long updateIntervalMillis = 10800000L;
	/**
	 * Last parsed response, shared by all instances and replaced on each successful check; null
	 * until the first one arrives.
	 */
	public static UpdateResponse lastUpdateInfo;
	
	public static UpdateCallback updateCallback;
	
	public Context context;
	public Context applicationContext;
	public UpdateCheckListener listener;
	
	/**
	 * Status codes for getUpdateStatus; only UPDATE_RESULT_1 is compared here, and any other
	 * status sets the open flag to false.
	 */
	public static final int UPDATE_RESULT_1 = 0x01;
	public static final int UPDATE_RESULT_2 = 0x01;
	public static final int UPDATE_RESULT_3 = 0x01;
	public static final int UPDATE_RESULT_4 = 0x01;
	public static final int UPDATE_RESULT_5 = 0x01;
	public static final int UPDATE_RESULT_6 = 0x02;
	public static final int UPDATE_RESULT_7 = 0x03;
	/**
	 * The flag is set before any check runs, so it reads true until a response says otherwise.
	 */
	public UpdateChecker(Context context, UpdateCheckListener listener) {
		this.context = context;
		this.applicationContext = context.getApplicationContext();
		this.listener = listener;
		PrefsStore.getInstance(context).putBoolean(updateOpenKey, true);
	}

	public void checkUpdate() {
		
		String pName = AppInfoUtil.getPackageName(context);
		String req = RequestManager.getRequestBuilder().buildPluginVersionRequest(
				pName);
		
		// Results come back only through the INetListener below; its two download callbacks do
		// nothing for this request.
		NetManager.getHttpConnect().sendRequest(
				Constants.DK_UPDATE_URL, 
				112, 
				req, 
				new INetListener() {

					@Override
					public void onNetResponse(int requestCode, BaseModel response,
							int payload) {
						// The cast assumes the reply to request 112 is parsed into an
						// UpdateResponse.
						lastUpdateInfo = (UpdateResponse) response;
						// For example, status 1 stores true, while status 2 or 3 stores false.
						if(lastUpdateInfo.getUpdateStatus() == UPDATE_RESULT_1){
							PrefsStore.getInstance(context).putBoolean(
									updateOpenKey, true);
						}else{
							PrefsStore.getInstance(context).putBoolean(
									updateOpenKey, false);
						}
						// The listener is told of success once the response and the flag are stored.
						listener.onCheckFinished(true);
					}
		
					@Override
					public void onNetResponseErr(int requestCode, int requestResult,int errorCode,
							String msg) {
						// On error the stored flag and lastUpdateInfo keep their earlier values;
						// only the listener hears of the failure.
						listener.onCheckFinished(false);	
					}

					@Override
					public void onDownLoadProgressCurSize(long downloadSize,
							long fileSize, int download) {
						
					}

					@Override
					public void onDownLoadStatus(DownLoadStatus downloadStat,
							int download) {
						
					}
			
		});
	}

}
