/*
 * Holds the outcome of one payment: a PayStatus, the order, and an optional fail reason, serial
 * number and account name. It builds the same result view for either orientation and passes itself
 * so the view can read those values when it binds. On resuming after a return from outside, it
 * reloads the account display name and posts a content refresh to the UI thread.
 */
package com.baidu.platformsdk.pay.result;

import android.os.Bundle;

import com.baidu.platformsdk.api.PayRequests;
import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.dialog.PayCenterBaseController;
import com.baidu.platformsdk.pay.dialog.PayCenterController;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayUser;

public class PayResultController2 extends PayCenterController {
    public static final int stateSuccess = 0x01;
    public static final int stateFail = 0x02;
    public static final int stateSubmit = 0x03;
    
    /**
     * status and payInfo come only from the constructor; the view reads them through initHandler
     * and getPayInfo when its content binds.
     */
    public PayStatus status;
    public PayOrder payInfo;
    
    /**
     * These start null, and the view treats null or empty as absent and hides or skips the
     * matching row, so values set after binding show only on a later bind.
     */
    public String failReason;
    public String serialNumber;
    public String userName;
	    
    public PayResultController2(ViewControllerManager activityHelper, PayStatus status, PayOrder payInfo) {
    	super(activityHelper);
    	this.status = status;
    	this.payInfo = payInfo;
    }
    
    public PayStatus initHandler() {
        return status;
    }

	@Override
	public OrientationViewController onCreateLandscapeViewController(
			ViewControllerManager helper) {
		// Both orientations build the same view class with this controller; only the landscape
		// flag differs.
		PayCenterBaseController viewController = new PayResultViewController(helper, this);
		viewController.setLandscape(true);
		return viewController;
	}
	
	@Override
	public OrientationViewController onCreatePortraitViewController(ViewControllerManager helper) {
		PayCenterBaseController viewController = new PayResultViewController(helper, this);
		viewController.setLandscape(false);
		return viewController;
	}
	
	@Override
	public void onResume(boolean retumFromExternal, Bundle bundle) {
		super.onResume(retumFromExternal, bundle);
		// Only a return from outside refreshes; if no pay user is found the previous name stays,
		// and refreshContent is posted so the rebuild runs on the UI thread.
		if(retumFromExternal) {
			PayUser payUser = PayRequests.getPayUser(getContext());
    		if(payUser != null) {
    			userName = payUser.getDisplayAccountName();
    		}
    		postOnUiThread(new Runnable() {
    			
    			@Override
    			public void run() {
    				refreshContent();
    			}
    		});
		}
	}
	
	@Override
	public void refreshContent() {
	    refreshData(null);
	}
	
	public PayOrder getPayInfo() {
	    return payInfo;
	}
	
	public void setFailReason(String reason) {
	    this.failReason = reason;
	}
	
	public String getUserName() {
	    return userName;
	}
	
	public String getFailReason() {
	    return failReason;
	}
	
	public String getSerialNumber() {
	    return serialNumber;
	}
	
	public void setSerialNumber(String serialNumber) {
	    this.serialNumber = serialNumber;
	}
}
