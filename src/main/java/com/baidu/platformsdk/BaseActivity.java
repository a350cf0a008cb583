package com.baidu.platformsdk;

import android.app.Activity;

/**
 * The SDK's screens' base activity.
 */
public class BaseActivity extends Activity {
}
