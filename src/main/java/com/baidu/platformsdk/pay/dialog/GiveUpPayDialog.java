/*
 * Shows a confirmation dialog asking whether to give up a payment, with a tip text, a question
 * text and confirm and cancel buttons. Each setter stores its value in a field and also pushes it
 * into the matching view once that view exists. createContentView inflates the layout and init
 * applies the stored values, so setters work both before and after the content is built. The base
 * class builds the content in onCreate, so values set through the Builder take effect when the
 * dialog is first shown. The Builder wraps one dialog instance and hands it back unchanged from
 * build.
 */
package com.baidu.platformsdk.pay.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;

public class GiveUpPayDialog extends PayCenterBaseDialog {

	public String tipMessage;
	public String giveUpMessage;
	public View.OnClickListener ensureListener;
	public View.OnClickListener cancelListener;

	public TextView tipText;
	public TextView giveUpText;
	public View ensureButton;
	public View cancelButton;

	public GiveUpPayDialog(Context context) {
		super(context);
	}

	/**
	 * View ids are resolved by resource name at runtime. A stored value is applied only when it is
	 * non-null, so anything left unset keeps the layout's default text and gets no click listener.
	 */
	private void init(View contentView) {
		tipText = (TextView) contentView.findViewById(ResourceUtil.getId(context, "bdp_paycenter_tv_dialog_tip_tip"));
		giveUpText = (TextView) contentView.findViewById(ResourceUtil
				.getId(context, "bdp_paycenter_tv_dialog_is_give_up_pay"));
		ensureButton = contentView.findViewById(ResourceUtil.getId(context, "bdp_paycenter_btn_dialog_ensure"));
		cancelButton = contentView.findViewById(ResourceUtil.getId(context, "bdp_paycenter_btn_dialog_cancel"));

		if (null != tipMessage) {
			tipText.setText(tipMessage);
		}
		if (null != giveUpMessage) {
			giveUpText.setText(giveUpMessage);
		}
		if (null != ensureListener) {
			ensureButton.setOnClickListener(ensureListener);
		}
		if (null != cancelListener) {
			cancelButton.setOnClickListener(cancelListener);
		}
	}
	
	/**
	 * Before init runs, tipText is null and only the field is set; init applies the stored text
	 * later. The other three setters follow the same pattern.
	 */
	public void setTipMessage(String tipMessage) {
		this.tipMessage = tipMessage;
		if (null != tipText) {
			tipText.setText(tipMessage);
		}
	}
	
	public void setGiveUpMessage(String giveUpMessage) {
		this.giveUpMessage = giveUpMessage;
		if (null != giveUpText) {
			giveUpText.setText(giveUpMessage);
		}
	}

	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
		if (null != cancelButton) {
			cancelButton.setOnClickListener(cancelListener);
		}
	}

	public void setEnsureListener(View.OnClickListener ensureListener) {
		this.ensureListener = ensureListener;
		if (null != ensureButton) {
			ensureButton.setOnClickListener(ensureListener);
		}
	}
	
	@Override
	public View createContentView(LayoutInflater inflater) {
		View contentView = inflater.inflate(
				ResourceUtil.getLayout(context, "bdp_paycenter_layout_dialog_close"), null);
		init(contentView);
		return contentView;
	}
	
	/**
	 * Returning true makes adjustLayoutSize use a fixed 278dp width instead of the
	 * orientation-based width.
	 */
	@Override
	public boolean isFullWidth() {
		return true;
	}
	
	/**
	 * The dialog is created in the constructor and every setter forwards to it, so calling build
	 * twice returns the same instance.
	 */
	public static class Builder {
		
		public GiveUpPayDialog dialog;
		
		public Builder(Context context) {
			dialog = new GiveUpPayDialog(context);
		}
		
		public Builder setTipMessage(String tipMessage) {
			dialog.setTipMessage(tipMessage);
			return this;
		}
		
		public Builder setGiveUpMessage(String giveUpMessage) {
			dialog.setGiveUpMessage(giveUpMessage);
			return this;
		}
		
		public Builder setEnsureListener(View.OnClickListener ensureListener) {
			dialog.setEnsureListener(ensureListener);
			return this;
		}
		
		public Builder setCancelListener(View.OnClickListener cancelListener) {
			dialog.setCancelListener(cancelListener);
			return this;
		}
		
		public GiveUpPayDialog build() {
			return dialog;
		}
	}

}
