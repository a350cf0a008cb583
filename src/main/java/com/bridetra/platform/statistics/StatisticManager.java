/*
 * Sends usage statistics from the SDK to remote collection endpoints. The public report methods
 * each delegate to a private sender, except reportTag, which hands its label and parameters
 * straight to BDGameSDK. Each sender returns silently when the platform context is null, builds a
 * request body, and posts it through NetManager with a new StatisticListener that only logs the
 * outcome. Bodies come either from RequestManager's builder or, for custom statistics, from a JSON
 * object of device and account fields encoded into a form body. The static debugEnabled flag turns
 * on logcat output of the outgoing request for the uplink, downlink and operation senders.
 */
package com.bridetra.platform.statistics;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.crypto.BinaryTextCodec;
import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.download.utils.DeviceUtil;
import com.bridetra.platform.model.BaseModel;
import com.bridetra.platform.net.INetListener;
import com.bridetra.platform.net.NetManager;
import com.bridetra.platform.parser.RequestManager;
import com.bridetra.platform.util.AppInfoUtil;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.Logger;
import com.bridetra.platform.util.PrefsStore;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class StatisticManager {

	/**
	 * Nothing in this class assigns this field, so it stays null unless set from outside.
	 */
	public static StatisticManager instance = null;

	/**
	 * When true, the uplink, downlink and operation senders log the request under the tag
	 * Statistic before sending; sendStatistic does not check it.
	 */
	public static boolean debugEnabled = false;

	/**
	 * Returns the shared instance when one has been set, otherwise a new manager on each call; the
	 * class keeps only static state, so a fresh manager sends the same way.
	 */
	public static StatisticManager getInstance() {
		return instance != null ? instance : new StatisticManager();
	}

	/**
	 * Unlike the other report methods, this skips the context check and the network layer and
	 * passes the pair directly to BDGameSDK.onTag.
	 */
	public void reportTag(String label, Hashtable<String, String> params) {
		BDGameSDK.onTag(label, params);
	}

	/**
	 * 上行联网统计
	 */
	public void reportUplink(String hostIp, String hostMac) {
		sendUplink(hostIp, hostMac);
	}

	/**
	 * 下行联网统计
	 */
	public void reportDownlink(String tagId, String errorId,
			String errorDesc) {
		sendDownlink(tagId, errorId, errorDesc);
	}

	/**
	 * 自定义参数统计
	 * 
	 * @param params
	 *            自定义参数格式:params.put(key,value);
	 */
	public void reportStatistic(String action,HashMap<String,String> params) {
		sendStatistic(action, params);
	}

	private void sendStatistic(String action,HashMap<String,String> params){
		// Without a platform context neither the preferences store nor device details can be read,
		// so the report is dropped silently.
		if (DKPlatformInternal.getInstance().getContext() == null)
			return;
		
		String bridetraId = PrefsStore.getInstance(DKPlatformInternal.getInstance().getContext()).getString("dkuserid");
		String uid = BDPlatformSDK.getInstance().getLoginUid(
				SessionContext.getInstance().getContext());
		// A missing login uid is sent as an empty string, so the baiduid field is always present
		// in the JSON.
		if (TextUtils.isEmpty(uid)) {
			uid = "";
		}
		JSONObject json=new JSONObject();
    	
    	try {
    		json.put("action",action);
			json.put("appid", PrefsStore.getInstance(DKPlatformInternal.getInstance().getContext()).getString("mAppid"));
			json.put("deviceid",DeviceUtil.getIMEI(DKPlatformInternal.getInstance().getContext()));
			json.put("ua",Build.MODEL);
			json.put("sdkver","online_sdk_4.4.6");
			json.put("channelid",AppInfoUtil.getChannelId());
			json.put("net_status", DeviceUtil.getNetworkState(DKPlatformInternal.getInstance().getContext()));
			json.put("mac_wifi", DeviceUtil.getMACAddress(DKPlatformInternal.getInstance().getContext()));
			// Both MAC fields come from the same DeviceUtil call, so they always carry the same
			// value.
			json.put("mac_3g", DeviceUtil.getMACAddress(DKPlatformInternal.getInstance().getContext()));
			json.put("baiduid", uid);
			json.put("duokuid", bridetraId);
			json.put("platform", "android");
			json.put("carrierinfo", DeviceUtil.getProvidersName(DKPlatformInternal.getInstance().getContext()));
			json.put("oaid", BDGameSDK.getOaid());

			// Caller parameters are added after the fixed fields, so a key such as appid in params
			// replaces the built-in value. For example, params {level:"5", note:null, "":"x"} adds
			// level=5 and note="", and drops the entry whose key is empty.
			if (params != null && !params.isEmpty()) {

				for (Iterator<String> it = params.keySet().iterator(); it
						.hasNext();) {
					String key = it.next();
					String value = params.get(key);
					if(!TextUtils.isEmpty(key)){
						if(!TextUtils.isEmpty(value)){
							json.put(key, value);
						}else{
							json.put(key, "");
						}
					}
				}
			}
    	// The body becomes "action=<action>&data=<encoded JSON>"; for action "login" it starts
    	// "action=login&data=".
    	StringBuffer buffer=new StringBuffer();
    	// 统计数据以utf-8字节编码后作为data参数上传
    	String data=BinaryTextCodec.encode(json.toString().getBytes("utf-8"));
    	buffer.append("action=").append(action);
    	buffer.append("&data=").append(data);

		// Posted to the analytics URL with request code 106; the listener only logs the response
		// or error.
		NetManager.getHttpConnect().sendStatisticRequest(
				Constants.BDPLATFORM_BI_ANALYTICS_URL,
				106, buffer.toString(),
				new StatisticListener());
			
		} catch (Exception e) {
			// Any JSON, encoding or sending failure lands here, and the report is dropped after
			// the stack trace is printed.
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes the statistics id, tag id and a caller-supplied JSON string through the request
	 * builder and posts the result to the mobile statistic URL with request code 104, as the
	 * uplink and downlink senders do.
	 */
	private void sendOperationStatistic(String statisticsId,String tagId,String contentJson){
		if (DKPlatformInternal.getInstance().getContext() == null)
			return;
		String requestJson = RequestManager.getRequestBuilder().buildTagContentRequest(statisticsId,tagId,contentJson);
		if (debugEnabled) {
			StringBuilder info = new StringBuilder();
			info.append("Post: 运营打点 : ACT = statisticsid");
			info.append(statisticsId == null ? "" : statisticsId);
			Log.i("Statistic", info.toString());
		}
		NetManager.getHttpConnect().sendRequest(
				Constants.DK_MOBILE_STATISTIC_URL,
				104, requestJson,
				new StatisticListener());
	}

	private void sendUplink(String hostIp, String hostMac) {
		if (DKPlatformInternal.getInstance().getContext() == null)
			return;
		String requestJson = RequestManager.getRequestBuilder().buildPushRequest("78",hostIp, hostMac);
		if (debugEnabled) {
			StringBuilder info = new StringBuilder();
			info.append("Post: 运营联网 上行 统计: ACT = 104");
			// The null check avoids appending the text "null" to the log line when the builder
			// returns nothing.
			info.append(requestJson == null ? "" : requestJson);
			Log.i("Statistic", info.toString());
		}
		NetManager.getHttpConnect().sendRequest(
				Constants.DK_MOBILE_STATISTIC_URL,
				104, requestJson,
				new StatisticListener());
	}

	private void sendDownlink(String tagId, String errorId, String errorDesc) {
		if (DKPlatformInternal.getInstance().getContext() == null)
			return;
		// Uses the same builder and endpoint as the uplink sender but a different fixed first
		// argument, and carries the tag, error id and error description instead of host details.
		String requestJson = RequestManager
				.getRequestBuilder().buildErrorRequest("79",tagId,errorId, errorDesc);
		if (debugEnabled) {
			StringBuilder info = new StringBuilder();
			info.append("Post: 运营联网 下行 统计 : ACT = 104");
			info.append(requestJson == null ? "" : requestJson);
			Log.i("Statistic", info.toString());
		}
		NetManager.getHttpConnect().sendRequest(
				Constants.DK_MOBILE_STATISTIC_URL,
				104, requestJson,
				new StatisticListener());
	}

	/**
	 * The private constructor means only StatisticManager creates these; each send gets its own
	 * listener, which keeps no state.
	 */
	public class StatisticListener implements INetListener {
		private StatisticListener() {
		}

		@Override
		public void onNetResponse(int requestCode, BaseModel responseData,
				int payload) {
			// A successful reply is only written to the debug log; nothing is parsed or passed
			// back to the caller.
			Logger.getLogger(StatisticListener.class.getName()).debug(
					"responseData = " + responseData.toString());

		}

		@Override
		public void onNetResponseErr(int requestCode, int requestResult,
				int errorCode, String errorInfo) {
			// Failures are only logged; no retry happens and the caller is not told.
			Logger.getLogger(StatisticListener.class.getName()).error(errorInfo);

		}

		/**
		 * Statistics requests download nothing, so the download callbacks are left empty.
		 */
		@Override
		public void onDownLoadProgressCurSize(long downloadSize, long fileSize,
				int download) {

		}

		@Override
		public void onDownLoadStatus(DownLoadStatus downLoadStatus, int download) {

		}

	}
}
