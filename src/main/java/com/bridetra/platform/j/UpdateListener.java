/*
 * Declares a callback for an update result with a success flag, an app-upgrade flag and an error
 * code.
 */
package com.bridetra.platform.j;

public interface UpdateListener {
	public void onUpdateResult(boolean state, boolean appUpgrade, int errCode);
	
}
