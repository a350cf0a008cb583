/*
 * Renders a payment result screen from a PayResultController2. After finding its views, it reads
 * the controller's status, order, fail reason, serial number and user name, then shows the
 * success, fail or submit panel. The header shows the account text with the user name coloured,
 * and the close and back buttons are hidden. That leaves the return button and the back key as the
 * way out, and both finish the activity. onBindContentView must run before onContentAttached,
 * which wires the return button found there.
 */
package com.baidu.platformsdk.pay.result;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.dialog.PayCenterContentController;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.resource.ResourceUtil;

public class PayResultViewController extends PayCenterContentController {

    public PayResultController2 resultController;
    public TextView typeText;
    public LinearLayout successLayout;
    public TextView buyItemText;
    public TextView successDescText;

    public LinearLayout failLayout;
    public LinearLayout failReasonLayout;
    public TextView failReasonText;
    
    public LinearLayout serialLayout;
    public TextView serialText;
    
    public TextView cancelTipText;
    
    public LinearLayout submitLayout;
    public TextView accountText;
    
    public Button returnButton;

    public PayResultViewController(ViewControllerManager helper, PayResultController2 controller) {
	super(helper, controller);
	this.resultController = controller;
	// The notify-account layout becomes the extra layout and the notify-tip layout the content;
	// the body layout comes from the two orientation getters below.
	setExtraLayoutId(ResourceUtil.getLayout(activity, "bdp_paycenter_pay_result_notify_account"));
	setContentLayoutId(ResourceUtil.getLayout(activity, "bdp_paycenter_pay_result_notify_tip"));
    }

    @Override
    public int getPortraitContentLayoutId() {
	return ResourceUtil.getLayout(activity, "bdp_paycenter_pay_body");
    }

    @Override
    public int getLandscapeContentLayoutId() {
	return ResourceUtil.getLayout(activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    public void onPrepareContent() {
    }

    @Override
    public void onBindExtraView(ViewGroup extraView) {
	
    }
    
    @Override
    public void onBindLayoutContent(ViewGroup layoutView, LinearLayout contentLayout) {
	accountText = (TextView) layoutView.findViewById(ResourceUtil.getId(activity, "txt_account"));
	// An empty or null user name skips the formatted account text entirely.
	if(!TextUtils.isEmpty(resultController.getUserName())) {
	    String account = activity.getString(ResourceUtil.getString(activity, 
		    "bdp_paycenter_pay_result_notify_account"), resultController.getUserName());
	    // indexOf finds the first occurrence of the name in the formatted text and the span covers
	    // exactly its length; e.g. text "Account: bob" with name "bob" gives start 9 and colours
	    // characters 9 to 12.
	    int start = account.indexOf(resultController.getUserName());
	    SpannableString ss = new SpannableString(account);  
	    ForegroundColorSpan spanLightRed = new ForegroundColorSpan(activity.getResources().getColor(ResourceUtil.getColor(activity, "bdp_blue")));  
	    ss.setSpan(spanLightRed, start, start + resultController.getUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    accountText.setText(ss);
	} else {
	    // INVISIBLE rather than GONE keeps the row's space in the layout when there is no name.
	    accountText.setVisibility(View.INVISIBLE);
	}
	
	// With both hidden, the return button and the back key are the only exits, and each finishes
	// the activity.
	closeButton.setVisibility(View.INVISIBLE);
	backButton.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void onContentAttached() {
	// returnButton is assigned in onBindContentView, so that binding must already have run when
	// this is called.
	returnButton.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
	        finishActivityFromController();
	    }
	});
    }
    
    @Override
    public boolean onBackPressed() {
	finishActivityFromController();
	// Returning true marks the back press as handled after the activity is told to finish.
	return true;
    }
    
    @Override
    public void onBindContentView(ViewGroup contentView) {
	typeText = (TextView) contentView.findViewById(ResourceUtil.getId(activity, "txt_type"));
	
	successLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getId(activity, "lin_success"));
	buyItemText = (TextView) contentView.findViewById(ResourceUtil.getId(activity, "txt_buy_item"));
	successDescText = (TextView) contentView.findViewById(ResourceUtil.getId(activity, "txt_success_des"));
	
	failLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getId(activity, "lin_fail"));
	serialLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getId(activity, "lin_serial"));
	serialText = (TextView) contentView.findViewById(ResourceUtil.getId(activity, "txt_serial"));
	cancelTipText = (TextView) contentView.findViewById(ResourceUtil.getId(activity, "txt_cancel_tip"));
	
	submitLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getId(activity, "lin_submit"));
	
	failReasonLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getId(activity, "lin_fail_reason"));
	failReasonText = (TextView) contentView.findViewById(ResourceUtil.getId(activity, "txt_fail_reason"));
	
	returnButton = (Button) contentView.findViewById(ResourceUtil.getId(activity, "btn_return"));
	
	// Status and order are read only after every view is found, because each state method writes
	// to those fields.
	PayStatus status = resultController.initHandler();
	PayOrder payInfo = resultController.getPayInfo();
	// A null status leaves every panel as the layout inflated it.
	if (status == null)
	    return;
	
	switch (status) {
	case success:
	    showSuccessState(payInfo);
	    break;
	case fail:
	    rebuildContent();
	    break;
	case submit:
	    bindViews();
	    break;
	// cancel and notSupport land here and apply no panel.
	default:
	    break;
	}
    }
    
    private void showFailStateWithCancelTip() {
	typeText.setText(ResourceUtil.getString(activity, "bdp_paycenter_pay_result_notify_fail"));
	int iconId = ResourceUtil.getDrawable(activity, "bdp_icon_pay_result_fail");
	typeText.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
	
	successLayout.setVisibility(View.GONE);
	failLayout.setVisibility(View.VISIBLE);
	submitLayout.setVisibility(View.GONE);
	
	if (TextUtils.isEmpty(resultController.getFailReason()))
	    failReasonLayout.setVisibility(View.GONE);
	else
	    failReasonText.setText(resultController.getFailReason());
	if (TextUtils.isEmpty(resultController.getSerialNumber()))
	    serialLayout.setVisibility(View.GONE);
	else
	    serialText.setText(resultController.getSerialNumber());
	cancelTipText.setVisibility(View.VISIBLE);
    }
    
    private void showSuccessState(PayOrder payInfo) {
	// A null order makes this do nothing, so no panel is switched and the title is left unset.
	if (payInfo != null) {
	    typeText.setText(ResourceUtil.getString(activity, "bdp_paycenter_pay_result_notify_success"));
	    int iconId = ResourceUtil.getDrawable(activity, "bdp_icon_pay_result_success");
	    typeText.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
	    
	    successLayout.setVisibility(View.VISIBLE);
	    failLayout.setVisibility(View.GONE);
	    submitLayout.setVisibility(View.GONE);
	    
	    buyItemText.setText(payInfo.getProductName());
	    
	    // When the controller's fail-reason text is non-empty it fills the description line;
	    // otherwise the line is removed.
	    if(!TextUtils.isEmpty(resultController.getFailReason())) {
		successDescText.setText(resultController.getFailReason());
	    } else {
		successDescText.setVisibility(View.GONE);
	    }
	}
    }
    
    /**
     * Shows the submit panel with the submit title and the success icon, hiding the success and
     * fail panels.
     */
    private void bindViews() {
	typeText.setText(ResourceUtil.getString(activity, "bdp_paycenter_pay_result_notify_submit"));
	int iconId = ResourceUtil.getDrawable(activity, "bdp_icon_pay_result_success");
	// The icon goes to the left of the title here, not above it.
	typeText.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
	
	successLayout.setVisibility(View.GONE);
	failLayout.setVisibility(View.GONE);
	submitLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Shows the fail panel with the fail title and the fail icon to its left. The reason row and
     * the serial row are each removed when the controller's value is null or empty, and filled in
     * otherwise.
     */
    private void rebuildContent() {
	typeText.setText(ResourceUtil.getString(activity, "bdp_paycenter_pay_result_notify_fail"));
	int iconId = ResourceUtil.getDrawable(activity, "bdp_icon_pay_result_fail");
	typeText.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
	
	successLayout.setVisibility(View.GONE);
	failLayout.setVisibility(View.VISIBLE);
	submitLayout.setVisibility(View.GONE);
	if (TextUtils.isEmpty(resultController.getFailReason()))
	    failReasonLayout.setVisibility(View.GONE);
	else
	    failReasonText.setText(resultController.getFailReason());
	if (TextUtils.isEmpty(resultController.getSerialNumber()))
	    serialLayout.setVisibility(View.GONE);
	else
	    serialText.setText(resultController.getSerialNumber());
    }

}
