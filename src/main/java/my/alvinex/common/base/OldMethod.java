/*
 * Adds Unity-callable helpers on top of BaseMethod: progress callbacks sent to Unity as strings, a
 * file-size probe, a background file copy, a hashed device identifier and a patch-update trigger.
 * The copy takes the source and target paths from a JSON argument and hands them to a
 * PrefsSaveTask thread, which works with the shared SizeUtils.instance created on first use. The
 * identifier joins the Android ID, the hardware serial and a UUID built from build properties,
 * then SHA-1 hashes the result. The update trigger posts the joined URL and path to the main
 * thread, where PatchUpdater starts.
 */
package my.alvinex.common.base;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import app.text.ActionLogger;
import app.update.launcher.UpdateLauncher;
import app.update.task.PatchUpdater;
import app.update.task.locator.ServiceLocator;
import app.util.AppLog;
import app.util.task.PrefsSaveTask;
import app.util.task.SizeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OldMethod extends BaseMethod {
	/**
	 * The float is sent as its decimal text, so 0.25f becomes "0.25".
	 */
	public static void DownLoadingAPK(float value) {
		UpdateLauncher.sendUnityCallback("DownLoading",
				String.valueOf(value));
	}

	public static void SendPercentCallback(float value) {
		UpdateLauncher.sendUnityCallback("OnMovingFile", value + "");
	}

	// 获取文件大小
		public long GetFileSize(String filePath) {
			// Returns 0 when the file is missing, or when opening or reading it fails; otherwise
			// the size is the stream's available() count.
			long size = 0;
			File file = new File(filePath);
			if (file.exists()) {
				try {
					FileInputStream stream = new FileInputStream(file);
					size = stream.available();
				} catch (FileNotFoundException e) {
					Log.e("WZCQ-LOG", filePath + "未找到",e);
				} catch (IOException e) {
					Log.e("WZCQ-LOG", "获取文件大小异常" + filePath,e);
				}
			}
			return size;
		}

		/**
		 * 拷贝资源
		 * <p>
		 * JSONObject包括: SourcePath, TargetPath 两个数值
		 * 
		 * @param jsonString
		 *            JSONObject
		 */
		public void copyFile(String jsonString) {
			try {
				JSONObject json = new JSONObject(jsonString);
				String sourcePath = json.getString("SourcePath");
				String targetPath = json.getString("TargetPath");
				// SizeUtils.instance is created lazily with this activity and reused by later
				// copies.
				if (SizeUtils.instance == null) {
					SizeUtils.instance = new SizeUtils(this);
				}
				SizeUtils util = SizeUtils.instance;
				new Thread(new PrefsSaveTask(util, sourcePath, targetPath)).start();
				util.callback = new SizeUtils.Callback() {};
			} catch (JSONException e) {
				// Malformed JSON or a missing SourcePath or TargetPath key lands here, and no copy
				// thread is started.
				AppLog.logError(e.getMessage());
			}
		}

		public String getAndroidID() {
			StringBuilder joinedIds = new StringBuilder();

			// Each source is fetched in its own try, so one failing lookup still lets the others
			// contribute.
			String androidId = "";
			try {
				androidId = Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String serial = "";
			try {
				serial = android.os.Build.SERIAL;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The fingerprint starts from the ActionLogger seed and gets one appended part per
			// Build field, each passed with the argument 10. It ends with the length of Build.USER
			// modulo 10, so a 7-character user name adds the digit 7.
			StringBuilder fingerprint = ActionLogger.newStringBuilder("35");

			ActionLogger.appendPart(Build.BOARD, 10, fingerprint);
			ActionLogger.appendPart(Build.BRAND, 10, fingerprint);
			ActionLogger.appendPart(Build.CPU_ABI, 10, fingerprint);
			ActionLogger.appendPart(Build.DEVICE, 10, fingerprint);
			ActionLogger.appendPart(Build.DISPLAY, 10, fingerprint);
			ActionLogger.appendPart(Build.HOST, 10, fingerprint);
			ActionLogger.appendPart(Build.ID, 10, fingerprint);
			ActionLogger.appendPart(Build.MANUFACTURER, 10, fingerprint);
			ActionLogger.appendPart(Build.MODEL, 10, fingerprint);
			ActionLogger.appendPart(Build.PRODUCT, 10, fingerprint);
			ActionLogger.appendPart(Build.TAGS, 10, fingerprint);
			ActionLogger.appendPart(Build.TYPE, 10, fingerprint);
			fingerprint.append(Build.USER.length() % 10);
			String fingerprintText = fingerprint.toString();

			String serialForUuid = "";
			try {
				serialForUuid = Build.SERIAL;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The UUID's high and low 64 bits are the hash codes of the fingerprint text and of
			// the serial. With its dashes removed it is always 32 hex characters.
			String deviceUuid = new UUID(fingerprintText.hashCode(), serialForUuid.hashCode())
					.toString().replace("-", "");

			// Non-empty parts are joined with "|". deviceUuid is never empty, so joinedIds always
			// has content, and the random fallback below is reached only when hashing yields
			// nothing.
			if (androidId != null && androidId.length() > 0) {
				joinedIds.append(androidId);
				joinedIds.append("|");
			}
			if (serial != null && serial.length() > 0) {
				joinedIds.append(serial);
				joinedIds.append("|");
			}
			if (deviceUuid != null && deviceUuid.length() > 0) {
				joinedIds.append(deviceUuid);
			}
			if (joinedIds.length() > 0) {
				try {
					String result = joinedIds.toString();
					MessageDigest md = null;
					// If SHA1 is unavailable or encoding fails, digest stays empty and the hex
					// string is empty, so the method falls through to a random UUID.
					byte[] digest = "".getBytes();
					try {
						md = MessageDigest.getInstance("SHA1");
						md.reset();
						md.update(result.getBytes("UTF-8"));
						digest = md.digest();
					} catch (Exception e) {
					}

					StringBuilder hash = new StringBuilder();
					for (int i = 0; i < digest.length; i++) {
						// Masking with 0xFF turns the signed byte into 0..255, and single-digit
						// values get a leading zero, so byte 0x0A becomes "0a". The 20-byte digest
						// therefore yields 40 hex characters.
						String s = Integer.toHexString(0xFF & digest[i]);
						if (s.length() == 1) {
							hash.append("0");
						}
						hash.append(s);
					}
					result = hash.toString();
					// Upper-casing uses a fixed locale so the result does not depend on the device
					// language.
					result = result.toUpperCase(Locale.CHINA);
					if (result != null && result.length() > 0) {
						return result;
					}
				} catch (Exception exp) {
					exp.printStackTrace();

				}
			}
			// A random 32-character hex value that differs on every call, unlike the hashed
			// result.
			return UUID.randomUUID().toString().replace("-", "");
		}
		
		/**
		 * The Handler is bound to the main looper so startUpdate runs on the UI thread whichever
		 * thread calls this; url and path are joined with "#".
		 */
		public void onUpdateClick(String url, String path) {
			Handler handler = new Handler(getMainLooper())
			{
				@Override
				public void handleMessage(Message msg) {
					// msg.obj holds the "url#path" string built below, and PatchUpdater is looked
					// up through ServiceLocator each time a message is handled.
					ServiceLocator.get(PatchUpdater.class).startUpdate(msg.obj.toString());
					super.handleMessage(msg);
				}
			};
			Message msg = new Message();
			msg.obj = ActionLogger.join(url, "#", path);
			handler.sendMessage(msg);
		}

		/**
		 * Empty here; SystemMethod reaches it through super.init.
		 */
		@Override
		public void init() {
		}
}
