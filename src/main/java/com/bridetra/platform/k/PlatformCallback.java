/*
 * Declares callbacks for platform start-up, given a context and init host, and for action events
 * carrying a result and data.
 */
package com.bridetra.platform.k;

import android.content.Context;

import com.bridetra.platform.InitProcessHost;

public interface PlatformCallback {
	public void onInit(Context context, InitProcessHost pHost);

	public void onEvent(int action, int result, Object data);
}
