/*
 * Extends the Unity-facing activity with device queries: process and system memory, OpenGL ES
 * level, Wi-Fi state, screen notch, status bar height, OS and locale details, permissions and
 * battery level. init must run first. It creates the MemoryMonitor that the memory methods read,
 * and until then they return 0 or false. It also sets Pid, keeps the screen on and registers
 * mBatInfoReveiver, which stores the battery level and scale and pushes them to Unity as JSON on
 * each battery change.
 */
package my.alvinex.common.base;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowManager;

import app.update.launcher.UpdateLauncher;
import app.util.MemoryMonitor;
import app.util.Reserved;
import d.a.a.j.permission.PermissionHelper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMethod extends OldMethod {

	/**
	 * Process ID queried by GetProcessMemoryInfo; init sets it to 0.
	 */
	public int Pid;
	public MemoryMonitor memoryUtility;
	public TelephonyManager tm;
	
    /**
     * getBattery returns -1 until the first battery broadcast has been received.
     */
    public int intLevel = -1;
    public int intScale;

	public long GetProcessMemoryInfo() {
		long mem = 0l;
		if (memoryUtility == null) {
			return mem;
		}
		if (memoryUtility.context != null) {
			try {
				int[] pids = new int[1];
				pids[0] = Pid;
				// A one-element pid array is queried, and the first result's Dalvik private dirty
				// size, in kilobytes, is returned. Any exception, or a monitor without a context,
				// gives 0.
				Debug.MemoryInfo[] memoryInfoArray = memoryUtility.activityManager.getProcessMemoryInfo(pids);
				mem = memoryInfoArray[0].dalvikPrivateDirty;
			} catch (Exception e) {
				mem = 0l;
			}
		}
		return mem;
	}

	//	读取系统总内存大小
	public long GetSystemeMemoryTotalSize() {
		if (memoryUtility == null) {
			return 0L;
		}
		long totalSizeKb = 0;
		String total;
		// "/proc/meminfo"读出的第一行数值，即总的内存大小
		BufferedReader reader = null;
		try {
			//引入buffer，加快读取速度
			reader = new BufferedReader(new FileReader("/proc/meminfo"),
					8);

			// Only the first line is read. For "MemTotal:   3809036 kB", the text between ':' and
			// 'k' yields 3809036 kilobytes. A line in another shape makes parsing throw, and the
			// result stays 0.
			if ((total = reader.readLine()) != null) {
				totalSizeKb = Integer.parseInt(total.substring(
						total.indexOf(':') + 1, total.indexOf('k')).trim());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		} finally {
			// The reader is closed in every outcome, so the file handle is released even after a
			// parse failure.
			if (reader != null) {
				try {
					reader.close();
					reader = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return totalSizeKb;
	}

	//获取系统可用内存
	public long SystemAvaialbeMemorySize() {
		if (memoryUtility == null) {
			return 0L;
		}
		// Delegates to MemoryMonitor; before init this returns 0.
		return memoryUtility.getAvailMemory();
	}

	public int CheckProgress(String value) {
		List<Reserved> applist = new ArrayList<Reserved>();

		PackageManager packageManager = getPackageManager();
		try {
			List<PackageInfo> allapps = packageManager.getInstalledPackages(0);
			for (int index = 0; index < allapps.size(); index++) {
				PackageInfo info = allapps.get(index);
				if ((info.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
					Reserved reserved = new Reserved();
					if (info.applicationInfo.loadIcon(packageManager) != null) {
						applist.add(reserved);
					}
				}
			}

		} catch (Exception e) {
			Log.e("unity", "===============获取应用包信息失败");
		}

		return 0;
	}

	public String getDeviceBrand() {
		String strValue = "";
		try {
			strValue = android.os.Build.BRAND;
		} catch (Exception e) {
		}
		return strValue;
	}

	public int GetDeviceConfigurationInfo() {
		int glEsVersion = 0;
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ConfigurationInfo configurationInfo = activityManager
				.getDeviceConfigurationInfo();
		if (configurationInfo != null) {
			// reqGlEsVersion packs the major version in the upper 16 bits and the minor version in
			// the lower 16, so 0x30002 means OpenGL ES 3.2. The result is 0 when no configuration
			// is available.
			glEsVersion = configurationInfo.reqGlEsVersion;
		}

		return glEsVersion;
	}

	public int isWifiConnect() {
		int connected = 0;
		try {
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				NetworkInfo wifiInfo = manager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Returns 1 only when the Wi-Fi network reports connected, and 0 otherwise,
				// including when the manager is missing or a lookup throws.
				if (wifiInfo != null && wifiInfo.isConnected()) {
					connected = 1;
				}
			}
		} catch (Exception ex) {

		}
		return connected;
	}

	public boolean DisplayCutout() {
		boolean hasNotch = false;
		// 判断手机是否有刘海的API
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			DisplayCutout displayCutout = getWindow().getDecorView()
					.getRootWindowInsets().getDisplayCutout();
			if (displayCutout != null) {
				hasNotch = true;
			} //if  displayCutout!=null 支持刘海
		} else {
			String manufacturer = Build.MANUFACTURER;
			if (!TextUtils.isEmpty(manufacturer)) { //华为
				if (manufacturer.equalsIgnoreCase("HUAWEI")) {
					try {
						// The Huawei helper class is loaded by name through reflection, so a
						// device without it only reaches the catch and keeps false.
						ClassLoader cl = getClassLoader();
						Class notchSizeUtil = cl
								.loadClass("com.huawei.android.util.HwNotchSizeUtil");
						Method hasNotchInScreen = notchSizeUtil
								.getMethod("hasNotchInScreen");
						boolean ret = (Boolean) hasNotchInScreen.invoke(notchSizeUtil);
						if (ret) {
							 hasNotch = true;
						}//if  ret==true 支持刘海
					} catch (Exception e) {
					}

				} //if  equalsIgnoreCase HUAWEI

				else if (manufacturer.equalsIgnoreCase("xiaomi")) {
					{ //小米
						try {
							// The ro.miui.notch property is read by reflection on SystemProperties
							// with a default of 0; only the value 1 counts as a notch.
							Class<?> systemProperties = Class
									.forName("android.os.SystemProperties");
							Method getInt = systemProperties.getMethod(
									"getInt", String.class, int.class);
							int miuiNotch = (Integer) getInt.invoke(systemProperties,
									"ro.miui.notch", 0);
							if (miuiNotch == 1) {
								hasNotch = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} //if  equalsIgnoreCase xiaomi

				else {
					// OPPO devices are judged by whether the package manager reports the named
					// system feature.
					if (manufacturer.equalsIgnoreCase("oppo")) {
						//OPPO
						hasNotch = getPackageManager().hasSystemFeature(
								"com.oppo.feature.screen.heteromorphism");
					} //if  equalsIgnoreCase oppo
					else {
						if (manufacturer.equalsIgnoreCase("vivo")) {
							{ //vivo
								try {
									// FtFeature.isFeatureSupport is called reflectively with the
									// VIVO_NOTCH bit, and its boolean result is used as is; a
									// failed lookup keeps false.
									final Class ftFeature = Class.forName("android.util.FtFeature");
									Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
									int VIVO_NOTCH = 0x00000020;//是否有刘海
									boolean isNotch = (boolean) isFeatureSupport.invoke(ftFeature, VIVO_NOTCH);
									
									hasNotch = isNotch;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} //if  equalsIgnoreCase vivo
					}

				}
			}//if 	TextUtils.isEmpty 

		}//else 不是Android P
		return hasNotch;
	}

	public String getSystemVersion() {
		String strValue = "";
		try {
			strValue = android.os.Build.VERSION.RELEASE;
		} catch (Exception e) {
		}
		return strValue;
	}

	public String getSystemModel() {
		String strValue = "";
		try {
			strValue = android.os.Build.MODEL;
		} catch (Exception e) {
		}
		return strValue;
	}

	public int getSelfAPI() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public String getSystemLanguage() {
		String strValue = "";
		try {
			strValue = Locale.getDefault().getLanguage();
		} catch (Exception e) {
		}
		return strValue;
	}

	public int getVoiceVersion() {
		return 2;
	}

	public boolean isLowMemory() {
		if (memoryUtility == null) {
			return false;
		}
		return memoryUtility.isLowMemory();
	}

	@Override
	public void init() {
		super.init();
		tm = (TelephonyManager) this
				.getSystemService(this.TELEPHONY_SERVICE);
		// memoryUtility must exist before the memory queries can return real values; the Pid set
		// next is the id GetProcessMemoryInfo then queries.
		memoryUtility = new MemoryMonitor(this);
		Pid = 0;

		// The window flag and the receiver registration share one try, so a failure adding the
		// flag also skips registering the receiver. ACTION_BATTERY_CHANGED is sticky, so the
		// receiver fires at once with the current state.
		try {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			registerReceiver(mBatInfoReveiver, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
		} catch (Exception e) {
			
		}

	}

/*
 * 申请权限
 * 
 * */
	public void requestSHPermissions(String value) {
		// The single permission is wrapped in an array and requested with request code 321, which
		// the permission result callback receives.
		List<String> permissionList = new LinkedList<>();
		permissionList.add(value);

		String[] permissionArray = permissionList
				.toArray(new String[permissionList.size()]);
		ActivityCompat.requestPermissions(SystemMethod.this,
				permissionArray, 321);

	}

	public int checkSHSelfPermission(String value) {
		// Returns PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
		return ContextCompat.checkSelfPermission(SystemMethod.this, value);
	}

	public BroadcastReceiver mBatInfoReveiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Missing extras default to level 0 and scale 100. The raw pair is sent, so level
				// 45 with scale 100 gives {"intLevel":45,"intScale":100}.
				intLevel = intent.getIntExtra("level", 0);
				intScale = intent.getIntExtra("scale", 100);
				
				JSONObject json = new JSONObject();
				try {
						json.put("intLevel", intLevel);
						json.put("intScale", intScale);
					UpdateLauncher.sendUnityCallback("ACTION_BATTERY_CHANGED", json.toString());
				} catch (JSONException e) {
					Log.e("WZCQ-LOG", "通知电量json数据格式异常", e);
				}
			}
		}
	};

	public int getBattery() {
		// A raw level, not a percentage; dividing by intScale gives the fraction.
		return intLevel;
	}

	public int getStatusBarHeight() {
		int result = 0;
		// getIdentifier returns 0 when the framework has no such dimension, and the height then
		// stays 0.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	public String getDeviceId_2() {
		String deviceId;
		// A local TelephonyManager is fetched instead of the tm field. An empty string is returned
		// without READ_PHONE_STATE, when the service is missing, or when getDeviceId throws.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (PermissionHelper.getInstance().hasAllPermissions(this,
				Manifest.permission.READ_PHONE_STATE)) {
			try {
				if (tm != null) {
					deviceId = tm.getDeviceId();
				} else {
					deviceId = "";
				}
			} catch (Exception e) {
				deviceId = "";
			}

		} else {
			deviceId = "";
		}
		return deviceId;
	}
	/**
	 * 获取内存危险阀值，系统限制的安全内存大小
	 */
	public long getMemoryThreshold() {
		long size = 0;
		if (memoryUtility == null) {
			return size;
		}
		if (memoryUtility.activityManager != null) {
			ActivityManager.MemoryInfo memoryInfo = memoryUtility.memoryInfo;
			// getMemoryInfo refills the monitor's shared MemoryInfo object in place. The threshold
			// is in bytes, so dividing by 1024 gives kilobytes: 226492416 bytes gives 221184.
			memoryUtility.activityManager.getMemoryInfo(memoryInfo);
			size = memoryInfo.threshold / 1024;
		}
		return size;
	}

	/**
	 * 获取内存余留量，=可用内存-内存危险阀值
	 */
	public long getMemoryLimitResidue() {
		long size = 0;
		if (memoryUtility == null) {
			return size;
		}
		if (memoryUtility.activityManager != null) {
			ActivityManager.MemoryInfo memoryInfo = memoryUtility.memoryInfo;
			memoryUtility.activityManager.getMemoryInfo(memoryInfo);
			// The result goes negative once available memory is below the threshold. For example,
			// avail 209715200 and threshold 226492416 give -16777216 / 1024 = -16384.
			size = (memoryInfo.availMem - memoryInfo.threshold) / 1024;
		}
		return size;
	}

}
