/*
 * Base request for a binary-framed JSON protocol: subclasses supply the action, the encoding type
 * and the JSON body, and this class frames, encodes and checks the packets. encodePacket builds a
 * 64-byte header and appends the encoded JSON body. handleResponse reverses this on a Base64
 * reply: it checks size, session status and checksum, decodes the body, reads ResultCode and
 * ErrorCode, and either records a result through tryResolveError or, for ErrorCode -5000, opens a
 * dialog activity whose callback completes the result later. resultCode, resultDesc and result are
 * the shared state that notifyCallback reports.
 */
package com.baidu.platformsdk.core;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.platformsdk.ActivityInvoker;
import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.ErrorDialogActivity;
import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.analytics.AnalyticsTracker;
import com.baidu.platformsdk.crypto.AesCipher;
import com.baidu.platformsdk.crypto.ByteUtils;
import com.baidu.platformsdk.crypto.Md5Util;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceInfo;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求类
 */

public class ProtocolRequest<T>{
	
	/**
	 * Default target. resolveUrl overwrites it whenever getUrl returns a non-empty value.
	 */
	public String url = null;
	public Context context;
	public SessionContext sessionManager;
	/**
	 * -1 means unset; buildHeader then leaves header bytes 35-36 at zero.
	 */
	public short action = -1;
	public int uid = -1;
	/**
	 * -1 means unset, and encodeBody returns null for it. setEncryptType only admits 0, 1 and 4.
	 */
	public int encryptType = -1;
	/**
	 * Parsed reply, kept as a field so the dialog callback can later pass it to tryResolveError.
	 */
	public JSONObject responseJson;
	public static final String CHARSET_UTF8 = "utf-8";

	// 数据包大小
	public static final int PACKET_SIZE = 64;
	/**
	 * The first 32 header bytes hold the session key. A reply header is also this many bytes, and
	 * reply sizes are checked against this value.
	 */
	public static final int SESSION_KEY_SIZE = 32;
	// 头部大小
	public static final int HEADER_SIZE = PACKET_SIZE - SESSION_KEY_SIZE;

	// 加密类型
	public static final int ENCRYPT_NONE = 0;
	public static final int ENCRYPT_GZIP = 0x01;
	public static final int ENCRYPT_AES = 0x04;

	public ResultCallback<T> callback;

	/**
	 * Integer.MIN_VALUE marks that there is no result yet. handleResponse leaves it in place for a
	 * header-only reply and resets to it on the -5000 dialog path.
	 */
	public int resultCode=Integer.MIN_VALUE;

	public String resultDesc;

	public T result;

	/**
	 * 请求类构造函数
	 * @param context Context
	 * @param url String
	 * @param sessionManager SessionContext
	 */
	public ProtocolRequest(Context context, String url,
						   SessionContext sessionManager) {
		this.url = url;
		// Only the application context is kept, which is why the dialog intent below needs
		// FLAG_ACTIVITY_NEW_TASK.
		this.context = context.getApplicationContext();
		this.sessionManager = sessionManager;
		// The app id from the session, written into header bytes 42-45 as the uid.
		this.uid=sessionManager.getAppId();
	}

	/**
	 * 解析出url，优先使用getUrl()返回的地址。
	 */
	public final String resolveUrl(){
		// A non-empty value from getUrl replaces the url field permanently, so a later empty
		// getUrl still returns that earlier value.
		String dataUrl = getUrl();
		if(!TextUtils.isEmpty(dataUrl))
		{
			url = dataUrl;
		}
		return url;
	}

	/**
	 * 获取请求地址，默认返回null。
	 * @return String
	 */
	public String getUrl() {
		return  null;
	}

	/**
	 * 请求参数json
	 * @param session SessionContext
	 * @return JSONObject
	 * @throws JSONException
	 */
	public JSONObject buildRequestJson(SessionContext session) throws JSONException {
		// The default sends no body, in which case buildPacket returns the 64-byte header alone.
		return null;
	}

	private JSONObject decodeJson( byte[] data) {
		try {
			// Any parse failure, including a JSON value that is not an object, is printed and
			// becomes null. handleResponse reports that null as a json error.
			return (JSONObject)JsonUtils.parse(data, CHARSET_UTF8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析返回内容，成功返回true，失败时result.first为错误描述
	 * @param session
	 * @param resultCode
	 * @param result
	 * @param content
	 * @return
	 */
	public boolean tryResolveError(SessionContext session, int resultCode, Pair2<String, T> result, JSONObject content) { return  false;}



	public final Context getContext() {
		return context;
	}

	public final SessionContext getSessionManager() {
		return sessionManager;
	}

	public final int getResultCode() {
		return resultCode;
	}

	public final String getResultDesc() {
		return resultDesc;
	}

	public final T getResult() {
		return result;
	}

	public short getAction() {
		return action;
	}

	/**
	 * 将构造函数中的obj数据转换为字节数组
	 * @return byte[]
	 */
	public final byte[] encodePacket() {
		// Every exception from header, JSON or encoding work is printed and swallowed, so callers
		// get null rather than a throw. A null body yields just the 64-byte header.
		String json = null;
        byte[] data = null;
		try {
			byte[] header;
			header = buildHeader();
			JSONObject o = buildRequestJson(getSessionManager());
			if (null != o) {
				json = o.toString();
			}
			Logger.debug(ProtocolRequest.class,
                    "Post: 上行 : ACT = " + action + (json == null ? "" : json)
            );
			Logger.info("ProtocolCoder",
                    "Post: 上行 : ACT = " + action + (json == null ? "" : json)
            );
			data = buildPacket(header, json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}
	
	/**
	 * 消息格式和加密方式
	 * 
	 * @param bytes
	 * @return
	 */
	public static int readMessageType(byte[] bytes) {
		// Byte 0 of the reply selects the body encoding that decodeBody handles: 0 plain, 1 gzip,
		// 4 AES.
		return bytes[0];
	}

	public static int readSessionId(byte[] bytes) {
		byte[] temp = new byte[4];
		// Bytes 3-6 of the reply hold the session status as a little-endian int, so the array
		// needs at least 7 bytes.
		System.arraycopy(bytes, 3, temp, 0, 4);
		int sessionId = ByteUtils.bytesToIntLittleEndian(temp);
		return sessionId;
	}

	/**
	 * session中获取对应的session key
	 * @return byte[]
	 */
	private final byte[] getSessionKey(){
		SessionKeys sessionKeys = sessionManager.getSessionKeys();
		// The key only fills header bytes 0-31. With no session keys, those bytes stay zero.
		return sessionKeys==null?null:sessionKeys.getKey();
	}
	
	/**
	 * session中获取对应的session iv
	 * @return byte[]
	 */
	public byte[] getSessionSecret() {
		SessionKeys sessionKeys = sessionManager.getSessionKeys();
		// AES encryption and decryption of the body use this value, not getSessionKey.
		return sessionKeys==null?null:sessionKeys.getIv();
	}

	/**
	 * 对byte[]数据解码
	 * @param data
	 * @return
	 */
	private byte[] base64Decode(byte[] data) {

		try {
			// Malformed Base64 raises IllegalArgumentException, which is caught here and turned
			// into null.
			return Base64.decode(data,Base64.DEFAULT);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析服务端返回的数据包，并设置结果
	 * 
	 * @param inbytes
	 *            byte[]
	 */
	public final void handleResponse(byte[] inbytes) {

		// Checks run in order: Base64 decode, size, session status, header-only check, checksum,
		// decryption, then JSON parse. Apart from the session-status case, each failure sets -2
		// with the data-error text and stops.
		if (0 == inbytes.length) {
			setResult(-2, errorMessage("receive size error"));
			return;
		}

		inbytes = base64Decode(inbytes);
		if (null == inbytes) {
			setResult(-2, errorMessage("decrypt error"));
			return;
		}
		
		if (inbytes.length < SESSION_KEY_SIZE) {
			setResult(-2, errorMessage("receive size error"));
			return;
		}
		
		// Any non-zero status ends processing here. Codes 2 and 18 also invalidate the login
		// inside handleErrorCode.
		int sessionId = readSessionId(inbytes);
		// 处理sessionId过期的错误
		if (handleErrorCode(sessionId)) 
		{
			Pair2<Integer, String> errorData = sessionManager.getErrorMessage(getContext(),sessionId);
			setResult(errorData.first, errorData.second);
			return;
		}
		
		// 只有包头，没有数据体
		if (inbytes.length == SESSION_KEY_SIZE) 
		{
			// Header-only reply: nothing is set, so resultCode keeps its previous value, which is
			// Integer.MIN_VALUE for a fresh request.
			return;
		}

		// The checksum covers the body after the first 32 bytes and is verified before decryption.
		if (!verifyChecksum(inbytes)) 
		{
			setResult(-2, errorMessage("checksum error"));
			return;
		}

		inbytes = decrypt(inbytes);

		if (null == inbytes) {
			setResult(-2, errorMessage("decrypt error"));
			return;
		}

        responseJson = decodeJson(inbytes);
		Logger.debug(ProtocolRequest.class,
				"Post: 下行 : ACT = " + action + (responseJson == null ? "" : responseJson)
		);
		Logger.info("ProtocolCoder",
				"Post: 下行 : ACT = " + action + (responseJson == null ? "" : responseJson)
		);

        if(responseJson == null){
			setResult(-2, errorMessage("json error"));
            return;
        }
		// ResultCode arrives as a string. A missing or empty value gives an absent error; a
		// non-numeric value gives a format error.
		String resultStr = responseJson.optString("ResultCode", null);
		if (TextUtils.isEmpty(resultStr)) {
			setResult(-2, absentError("ResultCode"));
            return;
		}

		int code;
		try {
			code = Integer.parseInt(resultStr);
		} catch (NumberFormatException e) {
			setResult(-2, formatError("ResultCode"));
			return;
		}
		// This local shadows the resultDesc field and holds the server's Result text used below.
		String resultDesc = responseJson.optString("Result", null);

		// Non-zero codes are reported to analytics with the action and the full reply. The result
		// set here is overwritten later by whichever branch below runs.
		if(code!=0){
            //json解析，错误码非0情况，统计一次。
            Hashtable<String, String> map = new Hashtable<String, String>();
            map.put("actid", String.valueOf(getAction()));
            map.put("msg", responseJson.toString());
            AnalyticsTracker.onEvent("sdkErrV", map);
            setResult(code,resultDesc);
		}

		// 处理 独立dailog
		String errorCodeStr = responseJson.optString("ErrorCode", null);
		// A missing or non-numeric ErrorCode leaves -2, which takes the normal branch.
		int errorCode = -2;
		try {
			errorCode = Integer.parseInt(errorCodeStr);

		} catch (NumberFormatException e) {
		}

		// -5000 selects the dialog path. The result is reset to Integer.MIN_VALUE, and the final
		// result is set only once the user answers.
		if (errorCode == -5000) 
		{
				setResult(Integer.MIN_VALUE, "");
				final JSONObject msgJsonOb = responseJson.optJSONObject("ErrorMsg");
				// If ErrorMsg, Content or BtnOneMsg is missing, or BtnOneType is not numeric, the
				// method ends with no dialog and the result still at Integer.MIN_VALUE.
				if(msgJsonOb == null){
					return;
				}
				String content = msgJsonOb.optString("Content",null);
				if(TextUtils.isEmpty(content)){
					return;
				}
				
				String btnOneMsg = msgJsonOb.optString("BtnOneMsg",null);
				if(TextUtils.isEmpty(btnOneMsg)){
					return;
				}

				String btnOneMsgTypeStr = msgJsonOb.optString("BtnOneType",null);
				if(TextUtils.isEmpty(btnOneMsgTypeStr)){
					return;
				}
				
				int btnOneMsgType;
				try {
					btnOneMsgType = Integer.parseInt(btnOneMsgTypeStr);
				} catch (NumberFormatException e) {
					return;
				}
				
				String btnOneMsgUrl = msgJsonOb.optString("BtnOneUrl",null);
				
				
				boolean hasTwoBtn = false;
				String btnTwoMsg = msgJsonOb.optString("BtnTwoMsg",null);
				String btnTwoMsgUrl = null;
				int btnTwoMsgType = 0;
				// The second button is used only when BtnTwoMsg is non-empty and BtnTwoType parses
				// as an int. BtnTwoUrl may be null.
				if(!TextUtils.isEmpty(btnTwoMsg)){
					String btnTwoMsgTypeStr = msgJsonOb.optString("BtnTwoType",null);
					btnTwoMsgUrl = msgJsonOb.optString("BtnTwoUrl",null);
					if(!TextUtils.isEmpty(btnTwoMsgTypeStr)){
						try {
							btnTwoMsgType = Integer.parseInt(btnTwoMsgTypeStr);
							hasTwoBtn = true;
						} catch (NumberFormatException e) {
						}
					}
				}

				DialogInfo dialogInfo = new DialogInfo();
				dialogInfo.setContent(content);
				dialogInfo.setBtnOneMsg(btnOneMsg);
				dialogInfo.setBtnOneType(btnOneMsgType);
				dialogInfo.setBtnOneUrl(btnOneMsgUrl);
				if(hasTwoBtn){
					dialogInfo.setBtnTwoMsg(btnTwoMsg);
					dialogInfo.setBtnTwoType(btnTwoMsgType);
					dialogInfo.setBtnTwoUrl(btnTwoMsgUrl);
				}

				// Set before the activity starts; nothing in this class clears it.
				errorDialogShown = true;
				Logger.debug(ProtocolRequest.class, "start show error dialog");
				Intent intent = new Intent(context,AssistActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("bundle_key_error_msg", dialogInfo);			
				
				final String fResultDesc = resultDesc;
				// This callback runs when the dialog answers. RESULT_GO_ON retries the normal
				// resolution, and any other answer sets -2 with empty text. Both cases then notify
				// this request's callback.
				AssistActivity.setInvoker(new ActivityInvoker(new ResultCallback() {

					@Override
					public void onCallback(int resultCode, String resultDesc, Object obj) {
						Logger.debug(ProtocolRequest.class, "cannel dialog" + resultDesc);
						if (resultCode == ErrorDialogActivity.RESULT_GO_ON) {
							Pair2<String, T> result = new Pair2<String, T>(null, null); 
							boolean isSuc = tryResolveError(sessionManager, code, result, responseJson);
                            if(!isSuc){
                                setResult(-2,result.first);
                            }
							else{
                                // Inside the callback, resultDesc is the callback's own parameter.
                                // The server's Result text wins over the subclass text when it is
                                // non-empty.
                                if(!TextUtils.isEmpty(fResultDesc)) {
                                    resultDesc = fResultDesc;
                                }else{
                                    resultDesc = result.first;
                                }
								setResultWithData(code, resultDesc, result.second);
							}

						} else {
                            setResult(-2, "");
						}
						notifyCallback(ProtocolRequest.this.callback);
					}
				}, ErrorDialogActivity.class));
				context.startActivity(intent);
		}else
		{
            // Normal path: a successful subclass resolution keeps the server code and prefers the
            // server's Result text, falling back to the subclass text.
            Pair2<String, T> result = new Pair2<String, T>(null, null); 
            boolean isSuc = tryResolveError(sessionManager, code, result,responseJson);
            if(!isSuc){
                setResult(-2,result.first);
            }
            else{
            	if(TextUtils.isEmpty(resultDesc)) {
                    resultDesc = result.first;
                }
				setResultWithData(code, resultDesc, result.second);
            }
		}
	}

	/**
	 * 校验checksum
	 * @param cbuff
	 * @return
	 */
	private boolean verifyChecksum(byte[] cbuff) {
		try {
			// Example: if byte 7 is 5, hex characters 5-8 of the body's MD5 must equal bytes 8-11
			// read as UTF-8, ignoring case. A negative or too-large offset ends up returning
			// false.
			int len = cbuff.length - SESSION_KEY_SIZE;

			byte[] clen = new byte[len];
			System.arraycopy(cbuff, SESSION_KEY_SIZE, clen, 0, len);

			String md5Buff = Md5Util.md5Hex(clen);
			if (md5Buff == null) {
				return false;
			}

			int start = cbuff[7];
			if (start + 4 > md5Buff.length()) {
				return false;
			}
			md5Buff = md5Buff.substring(start, start + 4);

			String checksum = new String(cbuff, 8, 4, CHARSET_UTF8);
			if (checksum.equalsIgnoreCase(md5Buff)) {
				return true;
			}
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * 解密
	 * @param cbuff
	 * @return
	 */
	private byte[] decrypt(byte[] cbuff) {
		// Decryption failures, including the IllegalArgumentException for a missing AES key, are
		// printed and become null.
		int messageType = readMessageType(cbuff);

		byte[] data = null;
		try {
			data = decodeBody(messageType, cbuff, SESSION_KEY_SIZE, cbuff.length
                    - SESSION_KEY_SIZE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 解码处理
	 * @param cryptoType
	 * @param data
	 * @param offset
	 * @param length
	 * @return
	 */
	private byte[] decodeBody(int cryptoType, byte[] data,
                              int offset, int length) {
		byte[] plain = null;
		// Unknown types return null, which handleResponse reports as a decrypt error.
		switch (cryptoType) {
		case 0: {
			plain = new byte[length];
			System.arraycopy(data, offset, plain, 0,
                    length);
			return plain;
		}
		case ENCRYPT_GZIP:
			return gunzip(data, offset, length);
		case ENCRYPT_AES: {
			byte[] key = getSessionSecret();
			return aesDecrypt(key, data, offset, length);
		}
		default:
			return plain;
		}
	}

	/**
	 * 解压
	 * @param data
	 * @param offset
	 * @param length
	 * @return
	 */
	public static byte[] gunzip(byte[] data, int offset, int length) {
		ByteArrayOutputStream os = null;
		GZIPInputStream gzipIn = null;
		try {
			// The output buffer starts at the compressed size and grows as 1 KB chunks are
			// inflated. Any error, such as a corrupt stream, returns null.
			os = new ByteArrayOutputStream(length);
			gzipIn = new GZIPInputStream(new ByteArrayInputStream(
                    data, offset, length));
			byte[] buffer = new byte[1024];
			while (true) {
				int count = gzipIn.read(buffer);
				if (count == -1)
					break;
				os.write(buffer, 0, count);
			}
			byte[] resultdata = os.toByteArray();
			os.close();
			return resultdata;
		} catch (Exception ex) {
			return null;
		} finally {
			if (gzipIn != null) {
				try {
					gzipIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * aes解密
	 * @param key
	 * @param data
	 * @param start
	 * @param length
	 * @return
	 */
	public static byte[] aesDecrypt(byte[] key, byte[] data, int start, int length) {
		// A null key throws, while a failed decryption only returns null.
		if (key == null) {
			throw new IllegalArgumentException("Invalid Session");
		}
		byte[] pdata = new byte[length];
		System.arraycopy(data, start, pdata, 0, length);

		byte[] result = null;
		try {
			result = AesCipher.decryptWithKey(key, pdata);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 设置http的默认属性
	 * @param httpCon
	 */
	private void addDefaultHeaders(HttpURLConnection httpCon) {
		// addRequestHeader URI-encodes each value before adding it.
		addRequestHeader("Platform", String.valueOf(2), httpCon);
		addRequestHeader("SDKVersion", "4.4.6", httpCon);
		addRequestHeader("FWVersion", Build.VERSION.RELEASE, httpCon);
		addRequestHeader("PhoneType", Build.MODEL, httpCon);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		addRequestHeader("Resolution", dm.widthPixels + "x" + dm.heightPixels, httpCon);
		// 1 only when a Wi-Fi network is connected; mobile data alone reports 0.
		addRequestHeader("Network", String.valueOf(isNetworkAvailable(context) ? 1 : 0), httpCon);
		// Always 0, since isJailbroken returns false.
		addRequestHeader("Jailbreak", String.valueOf(isJailbroken() ? 1 : 0), httpCon);
		addRequestHeader("ChannelID", getChannelId(context), httpCon);


		//如果debug模式的话，联网增加debug头
		if(SdkConstants.domain == BDPlatformSetting.Domain.DOMAIN_DEBUG){
			addRequestHeader("Debug", String.valueOf(1), httpCon);
		}
        
        int sdkType = DeviceInfo.getSdkType(context);
        // -1 means there is no SDK type, so the header is left out.
        if (sdkType != -1) {
            addRequestHeader("SDKType", String.valueOf(sdkType), httpCon);
        }
	}

	/**
	 * 越狱检测 falase
	 * @return
	 */
	public static boolean isJailbroken() {
		return false;
	}

	/**
	 * 添加默认请求头
	 * @param httpCon
	 */
	public final void applyHeaders(HttpURLConnection httpCon) {
		addDefaultHeaders(httpCon);
	}

	/**
	 * 添加表头
	 * @param name
	 * @param value
	 * @param httpCon
	 */
	public static void addRequestHeader(String name, String value, HttpURLConnection httpCon) {
		// Uri.encode percent-escapes characters outside the unreserved set, so a value such as 'A
		// B' is sent as 'A%20B'.
		String t = Uri.encode(value);
		httpCon.addRequestProperty(name, t);
	}

	/**
	 * 渠道ID
	 * @param context
	 */
	private String getChannelId(Context context)
	{
		return sessionManager.resolvePackageName(context);
	}

	/**
	 * wifi网络状态
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the Wi-Fi interface is checked. A null NetworkInfo counts as unavailable.
		NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isAvailable() && info.isConnected();
	}

	/**
	 * 创建的数据包
	 * @param packge
	 * @param json
	 * @return
	 * @throws java.io.UnsupportedEncodingException
	 * @throws java.security.InvalidAlgorithmParameterException
	 * @throws java.security.InvalidKeyException
	 * @throws java.security.NoSuchAlgorithmException
	 * @throws javax.crypto.BadPaddingException
	 * @throws javax.crypto.IllegalBlockSizeException
	 * @throws javax.crypto.NoSuchPaddingException
	 */
	private byte[] buildPacket(byte[] packge, String json) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		// Empty body: the header is sent alone, with checksum bytes 37-41 left at zero.
		if (TextUtils.isEmpty(json)) {
			return packge;
		}

		byte[] content = encodeBody(json);

		// An offset of 0-28 keeps idx+4 within the 32-character MD5 hex; for example, idx 28 takes
		// characters 28-31.
		int idx = new Random().nextInt(29);
		// Byte 37 holds the offset and bytes 38-41 hold the four checksum characters. Both are
		// computed over the encoded body, not the plain JSON.
		packge[37] = (byte) idx;

		// 先数据加密再计算加密数据的checksum
		String sb = Md5Util.md5Hex(content);
		if (sb == null || sb.length() < idx + 4) {
			return null;
		}
		sb = sb.substring(idx, idx + 4);
		byte[] cheksum = sb.getBytes(CHARSET_UTF8);
		System.arraycopy(cheksum, 0, packge, 38, 4);

		// The packet is the 64-byte header followed directly by the encoded body.
		byte[] data = new byte[packge.length + content.length];
		System.arraycopy(packge, 0, data, 0, packge.length);
		System.arraycopy(content, 0, data, packge.length, content.length);
		return data;
	}

	private byte[] encodeBody(String json) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] bytes = json.getBytes(CHARSET_UTF8);
		switch (encryptType) {
		case ENCRYPT_NONE:
			return bytes;
		case ENCRYPT_GZIP:
			// GZIP re-encodes the text from the string. A compression IOException yields null.
			return gzipCompress(json);
		case ENCRYPT_AES:
			byte[] key = getSessionSecret();
			return aesEncrypt(key, json.getBytes(CHARSET_UTF8));
		default:
			return null;
		}
	}
	
	/**
	 * 压缩
	 * @param text
	 * @return
	 */
	public static byte[] gzipCompress(String text) {
		byte[] result = null;
		try {
			byte[] data = text.getBytes(CHARSET_UTF8);
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			GZIPOutputStream gzipOut = new GZIPOutputStream(
                    bytesOut);
			gzipOut.write(data);
			gzipOut.flush();
			gzipOut.close();
			result = bytesOut.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * aes加密
	 * @param key
	 * @param data
	 * @return
	 * @throws java.security.InvalidAlgorithmParameterException
	 * @throws java.security.InvalidKeyException
	 * @throws java.security.NoSuchAlgorithmException
	 * @throws javax.crypto.BadPaddingException
	 * @throws javax.crypto.IllegalBlockSizeException
	 * @throws javax.crypto.NoSuchPaddingException
	 */
	public static byte[] aesEncrypt(byte[] key, byte[] data)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		if (key == null) {
			throw new IllegalArgumentException("Invalid Session");
		}
		return AesCipher.encryptWithKey(key, data);
	}

	/**
	 * 构造包头
	 * @return
	 */
	private byte[] buildHeader() {
		// 构造包头
		byte[] header = new byte[PACKET_SIZE];
		// Layout: bytes 0-31 session key, 32-33 version 3 in little-endian, 34 encoding, 35-36
		// action, 37-41 checksum offset and text filled in by buildPacket, and 42-45 uid. All
		// other bytes stay zero.
		Arrays.fill(header, (byte) 0);
		byte[] sessionKey = getSessionKey();
		if (sessionKey != null) {
			System.arraycopy(sessionKey, 0, header, 0, SESSION_KEY_SIZE);
		}
		int version = 3;
		// 数据版本
		System.arraycopy(ByteUtils.shortToBytesLittleEndian((short) version), 0,
		                 header, 32, 2);
		// 加密类型
		if (encryptType != -1) {
			header[34] = (byte) encryptType;
		}
		// action
		if (action != -1) {
			System.arraycopy(ByteUtils.shortToBytesLittleEndian(action), 0,
			                 header, 35, 2);
		}
		// uid
		if (uid != -1) {
			System.arraycopy(ByteUtils.intToBytesLittleEndian(uid), 0, header, 42,
			                 4);
		}
		return header;
	}


	/**
	 * 错误description数据处理
	 * @param fmt
	 * @return
	 */
	public final String errorMessage(String fmt) {
		// All four helpers here return the same text, because dataErrorMessage ignores its format
		// and arguments.
		return dataErrorMessage("%s", fmt);
	}

	/**
	 * 错误description数据处理
	 * @param fmt
	 * @return
	 */
	public final String formatError(String fmt) {
		return dataErrorMessage("%s %s", "format", fmt);
	}

	/**
	 * 错误description数据处理
	 * @param fmt
	 * @return
	 */
	public final String absentError(String fmt) {
		return dataErrorMessage("%s %s", "absent", fmt);
	}
	


	/**
	 * 错误description数据处理
	 * @param fmt
	 * @return
	 */
	public final String illegalParamError(String fmt) {
		return dataErrorMessage("%s %s", "illegal", fmt);
	}

	public final String dataErrorMessage(String fmt, Object... args) {
		Context context = getContext();
		// Looks up the string resource by name at runtime. fmt and args are never applied.
		int strId = ResourceUtil.getStringId(context,"bdp_request_data_error");
		String descStr = context.getString(strId);
		return descStr;
	}

	 public boolean errorDialogShown = false;
	/**
	 * 处理session相关的错误码
	 * @param resultCode
	 */
	public final boolean handleErrorCode(int resultCode) {
		 // Code 18 invalidates the login and logs out, and code 2 invalidates it and clears the
		 // login. Other codes are only logged.
		 switch (resultCode) {
		case 18: 
		{
			sessionManager.onLoginStateInvalid(context,"accesstoken invalid " + 18);
			sessionManager.logoutPassportIfLogined(getContext(), resultCode);
			break;
		}
		case 2: {
			// sessionId过期
			sessionManager.onLoginStateInvalid(context,"session invalid " + resultCode);
			sessionManager.clearLoginIfLogined(getContext(), resultCode);
			break;
		}
		default:
			break;
		}
		Log.i("GameService", "ProtocolCoder :" + resultCode);
		// Every non-zero code counts as an error for handleResponse.
		return resultCode != 0;
	}

	/**
	 * 错误description网络处理
	 * @param fmt
	 * @param args
	 * @return
	 */
	public final String netErrorMessage(String fmt, Object... args) {
		Context context = getContext();
		// Same lookup as dataErrorMessage, but using the network error string; the arguments are
		// not applied.
		int strId = ResourceUtil.getStringId(context,"bdp_request_net_error");
		String descStr = context.getString(strId);
		return descStr;
	}
	

	public final void cancel( ResultCallback<T> listener) {
		// Only logs; the request and the listener are left untouched.
		Logger.info("BaiduPlatformSDK","request cancel");
	}

	public final void setAction(short action) {
	this.action=action;
	}

	public final void setEncryptType(int encryptType) {
	this.encryptType=encryptType;
		// The field is assigned before this check, so an unknown value is stored and then a
		// RuntimeException is thrown.
		switch (encryptType)
		{
			case ENCRYPT_NONE:
				return;
			case ENCRYPT_GZIP:
				return;
			case ENCRYPT_AES:
				return;
			default:
				throw new RuntimeException("unknown et.");
		}
	}

	/**
	 * 设置错误信号
	 * @param resultCode
	 * @param resultDesc
	 */
	public final void setResult(int resultCode, String resultDesc ) {
		this.resultCode=resultCode;
		this.resultDesc=resultDesc;
	}


	/**
	 * 设置错误信号
	 */
	public final void setResultWithData(int resultCode, String resultDesc, T data) {
		this.resultCode=resultCode;
		this.resultDesc=resultDesc;
		this.result=data;
	}


	public final void setCallback(ResultCallback<T> callback) {
	this.callback=callback;
	}

	/**
	 * Subclass hook, called last by notifyCallback.
	 */
	public void onResult(int resultCode, String resultDesc, T obj){};

	/**
	 * 返回结果处理（如有需要）
	 */
	public void logResult(int resultCode, String resultDesc, T obj) {
		Logger.info("BaiduPlatformSDK",new StringBuilder("ACT:").append(action)
								.append(",resultCode:")
								.append(resultCode)
								.append(",resultDesc:")
								.append(resultDesc).toString()
		);
	}

	public final void notifyCallback(ResultCallback<T> callback){

			// Order is log, then the caller's callback, then onResult. An exception from the
			// callback skips onResult and is only printed.
			try{
				logResult(resultCode, resultDesc, result);
				if(callback!=null)
				{
					callback.onCallback(resultCode,resultDesc,result);
				}
				onResult(resultCode, resultDesc, result);
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}
	}


}
