/*
 * Shows a tip screen with a title, content text and an OK button. The constructor stores the
 * texts, onCreateView finds the three text views, and onInitView fills them and wires OK to the
 * listener. The listener is read at click time, so setOnOkClickListener can be called any time
 * before the tap; with none set, tapping OK does nothing.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;

public class TipBaiduLoginController
  extends ViewController
{
  public String content;
  public OnOkClickListener okListener;
  public TextView okText;
  public String title;
  public TextView titleText;
  public TextView txtContent;
  
  public TipBaiduLoginController(ViewControllerManager manager, String title, String content)
  {
    super(manager);
    this.title = title;
    // A null or empty content leaves the field null.
    if (!TextUtils.isEmpty(content)) {
      // Turn escaped line breaks into real ones
      this.content = content.replace("\\n", "\n");
    }
  }
  
  @Override
  public View onCreateView(Activity activity)
  {
    View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "bdp_view_controller_account_tip_baidu_login"), null);
    this.titleText = ((TextView)view.findViewById(ResourceUtil.getViewId(activity, "txtTitle")));
    this.txtContent = ((TextView)view.findViewById(ResourceUtil.getViewId(activity, "txtContent")));
    this.okText = ((TextView)view.findViewById(ResourceUtil.getViewId(activity, "txtOk")));
    return view;
  }
  
  @Override
  public void onInitView(Activity activity, View view)
  {
    this.titleText.setText(this.title);
    this.txtContent.setText(this.content);
    this.okText.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clicked)
      {
        if (TipBaiduLoginController.this.okListener != null) {
          TipBaiduLoginController.this.okListener.onOkClick();
        }
      }
    });
    // The base hook runs last, after both texts and the click handler are in place.
    super.onInitView(activity, view);
  }
  
  public void setOnOkClickListener(OnOkClickListener okListener)
  {
    this.okListener = okListener;
  }
  
  public static abstract interface OnOkClickListener
  {
    public abstract void onOkClick();
  }
}
