/*
 * Runs a guest-account upgrade screen that shows one bind or register page at a time inside
 * linView. onCreateView inflates the layout and finds the header widgets; onInitView then builds
 * seven child controllers, shows the first page, wires the back and close icons and sets up the
 * switch link, so it must run after onCreateView. Each show method hides the soft keyboard, sets
 * isRegisterMode, the title and the top icon, replaces linView's content with one child view and
 * records an action. onBackPressed leaves a register page for a bind page picked from the
 * configured login style. onLoginResult finishes on success, opens a choice dialog for three error
 * codes and otherwise shows a toast.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.LoginTip;
import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.analytics.AnalyticsTracker;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.core.SdkConfig;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.AccountTipDialog;

import java.util.Hashtable;

import com.baidu.platformsdk.analytics.ActionLogger;

/**
 * Screen that upgrades a guest account by binding or registering. It swaps one child view into
 * linView at a time and receives login results through LoginResultListener.
 */
public class GuestUpgradeController
  extends ViewController
  implements LoginResultListener
{
  /**
   * Passed in by the constructor; onLoginResult compares it with 3.
   */
  public int accountType = 1;
  /**
   * Child controllers are created in onInitView and stay null until then; the show methods only
   * use their getView results.
   */
  public VisitorBindController baiduBindController;
  public RegPhoneController baiduRegisterPhoneController;
  // 0 = Baidu account bind, 1 = Bridetra account bind, 4 = Bridetra phone bind
  public int currentType = 0;
  public BridetraBindView bridetraAccountController;
  public VisitorPhoneBindView bridetraBindPhoneController;
  public PhoneBindView bridetraPhoneController;
  public VisitorBindRegNameController bridetraRegisterUsernameController;
  public VisitorBindPhoneView bridetraRegisterPhoneController;
  public boolean fastPlayEnabled = true;
  public boolean hasPendingSwitch = false;
  public ImageView imgBack;
  public ImageView imgClose;
  public ImageView imgTop;
  /**
   * True while a register page is shown; onBackPressed consumes the back press only in this state.
   */
  public boolean isRegisterMode;
  /**
   * Each show method clears this container and then adds one child view, so it holds a single page
   * after any switch.
   */
  public LinearLayout linView;
  /**
   * Found under the id "txtCreateAccount"; its label is rewritten by the Baidu bind, Bridetra
   * phone bind and back-press paths.
   */
  public TextView switchAccountText;
  public TextView txtTitle;
  
  public GuestUpgradeController(ViewControllerManager manager, int accountType)
  {
    super(manager);
    this.accountType = accountType;
  }
  
  /**
   * Called once at the end of onInitView, after the first page has set currentType. The click
   * handler is attached whatever visibility is chosen, and it reads currentType at click time, not
   * at setup.
   */
  private void initSwitchLink()
  {
    String switchFlag = SdkConfig.getInstance().getSwitchFlag();
    if (this.currentType == 0) {
      // Only the exact string "1" counts; null, empty or any other value hides the link on the
      // Baidu bind page.
      if ((!TextUtils.isEmpty(switchFlag)) && (TextUtils.equals(switchFlag, "1"))) {
        this.switchAccountText.setVisibility(View.VISIBLE);
      } else {
        this.switchAccountText.setVisibility(View.GONE);
      }
    } else {
      this.switchAccountText.setVisibility(View.VISIBLE);
    }
    // The switch link ends up hidden whatever the checks above decided
    this.switchAccountText.setVisibility(View.GONE);
    this.switchAccountText.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // From the Baidu bind page (type 0) this goes to Bridetra phone bind; from any other type it
        // goes to Baidu bind.
        if (GuestUpgradeController.this.currentType == 0)
        {
          // Both loggers get the same action name before the page changes.
          ActionLogger.logEvent("actionname", "switch_bridetra_guest_click", "sdkvdetail");
          ActionRecorder.getInstance(GuestUpgradeController.this.getActivity()).record("switch_bridetra_guest_click");
          GuestUpgradeController.this.showBridetraPhoneBind();
          return;
        }
        ActionLogger.logEvent("actionname", "switch_baidu_guest_click", "sdkvdetail");
        ActionRecorder.getInstance(GuestUpgradeController.this.getActivity()).record("switch_baidu_guest_click");
        GuestUpgradeController.this.showBaiduBind();
      }
    });
  }
  
  /**
   * Bind pages hide the back arrow, while register pages show it. This page sets currentType to 0
   * and labels the switch link with the Bridetra phone text, which is the page the link leads to
   * from here. imgClose is left untouched.
   */
  private void showBaiduBind()
  {
    getViewControllerManager().hideSoftInput();
    this.isRegisterMode = false;
    this.txtTitle.setText(ResourceUtil.getStringId(getContext(), "bdp_account_bind_bd_account"));
    this.imgTop.setImageResource(ResourceUtil.getDrawableId(getContext(), "bdp_icon_baidu"));
    this.imgBack.setVisibility(View.INVISIBLE);
    this.linView.removeAllViews();
    this.linView.addView(this.baiduBindController.getView());
    this.currentType = 0;
    this.switchAccountText.setText(ResourceUtil.getStringId(getActivity(), "bdp_account_bind_dk_phone"));
    // The variable first holds the analytics table and is then reused for the ActionRecorder,
    // hence the casts on each use.
    Object data = new Hashtable();
    ((Hashtable)data).put("actionname", "guest_up_baidu");
    AnalyticsTracker.track("sdkvdetail", (Hashtable)data);
    data = ActionRecorder.getInstance(getActivity());
    ((ActionRecorder)data).record("guest_up_baidu");
  }
  
  /**
   * Register pages show the back arrow and hide the close icon until onBackPressed makes it
   * visible again. currentType is not changed here, so it keeps the value of the bind page that
   * was shown before.
   */
  private void showBaiduRegister()
  {
    getViewControllerManager().hideSoftInput();
    this.isRegisterMode = true;
    this.txtTitle.setText(ResourceUtil.getStringId(getContext(), "bdp_account_reg_by_phone_baidu"));
    this.imgTop.setImageResource(ResourceUtil.getDrawableId(getContext(), "bdp_icon_baidu"));
    this.imgBack.setVisibility(View.VISIBLE);
    this.imgClose.setVisibility(View.INVISIBLE);
    this.linView.removeAllViews();
    this.linView.addView(this.baiduRegisterPhoneController.getView());
    ActionRecorder.getInstance(getActivity()).record("guest_reg_baiduphone");
  }
  
  /**
   * Sets currentType to 1 but, unlike the other two bind pages, leaves the switch link's label as
   * it was.
   */
  private void showBridetraAccountBind()
  {
    getViewControllerManager().hideSoftInput();
    this.isRegisterMode = false;
    this.txtTitle.setText(ResourceUtil.getStringId(getContext(), "bdp_account_bind_dk_account"));
    this.imgTop.setImageResource(ResourceUtil.getDrawableId(getContext(), "bdp_icon_bridetra"));
    this.imgBack.setVisibility(View.INVISIBLE);
    this.linView.removeAllViews();
    this.linView.addView(this.bridetraAccountController.getView());
    this.currentType = 1;
    ActionRecorder.getInstance(getActivity()).record("guest_up_bridetra");
  }
  
  /**
   * Sets currentType to 4 and labels the switch link with the Baidu bind text, since from any
   * non-zero type the link leads to Baidu bind.
   */
  private void showBridetraPhoneBind()
  {
    getViewControllerManager().hideSoftInput();
    this.isRegisterMode = false;
    this.txtTitle.setText(ResourceUtil.getStringId(getContext(), "bdp_account_bind_dk_phone"));
    this.imgTop.setImageResource(ResourceUtil.getDrawableId(getContext(), "bdp_icon_bridetra"));
    this.imgBack.setVisibility(View.INVISIBLE);
    this.linView.removeAllViews();
    this.linView.addView(this.bridetraBindPhoneController.getView());
    this.currentType = 4;
    this.switchAccountText.setText(ResourceUtil.getStringId(getActivity(), "bdp_account_bind_bd_account"));
    Object data = new Hashtable();
    ((Hashtable)data).put("actionname", "guest_up_duokuphone");
    AnalyticsTracker.track("sdkvdetail", (Hashtable)data);
    data = ActionRecorder.getInstance(getActivity());
    ((ActionRecorder)data).record("guest_up_duokuphone");
  }
  
  /**
   * onBackPressed routes login style 3 here. currentType is first set to 3 there and then becomes
   * 4 inside showBridetraPhoneBind.
   */
  private void showBridetraPhoneBindAlt()
  {
    showBridetraPhoneBind();
  }
  
  private void showBridetraRegisterPhone()
  {
    getViewControllerManager().hideSoftInput();
    this.isRegisterMode = true;
    this.txtTitle.setText(ResourceUtil.getStringId(getContext(), "bdp_account_reg_by_phone_dk"));
    this.imgTop.setImageResource(ResourceUtil.getDrawableId(getContext(), "bdp_icon_bridetra"));
    this.imgBack.setVisibility(View.VISIBLE);
    this.imgClose.setVisibility(View.INVISIBLE);
    this.linView.removeAllViews();
    this.linView.addView(this.bridetraRegisterPhoneController.getView());
    ActionRecorder.getInstance(getActivity()).record("guest_reg_duokuphone");
  }
  
  /**
   * This records the same action name as showBridetraAccountBind.
   */
  private void showBridetraRegisterUsername()
  {
    getViewControllerManager().hideSoftInput();
    this.isRegisterMode = true;
    this.txtTitle.setText(ResourceUtil.getStringId(getContext(), "bdp_account_reg_by_username_dk"));
    this.imgTop.setImageResource(ResourceUtil.getDrawableId(getContext(), "bdp_icon_bridetra"));
    this.imgBack.setVisibility(View.VISIBLE);
    this.imgClose.setVisibility(View.INVISIBLE);
    this.linView.removeAllViews();
    this.linView.addView(this.bridetraRegisterUsernameController.getView());
    ActionRecorder.getInstance(getActivity()).record("guest_up_bridetra");
  }
  
  // Shows the register page chosen by the configured register type
  public void showRegister()
  {
    // A non-empty value must parse as an int, or Integer.parseInt throws NumberFormatException.
    // For example, "2" opens Bridetra phone register, while "5" matches no case and changes
    // nothing. A null or empty value skips parsing, so no page changes.
    String registerType = SdkConfig.getInstance().getAccountType();
    if (!TextUtils.isEmpty(registerType)) {
      switch (Integer.parseInt(registerType))
      {
      case 0: 
        showBridetraRegisterUsername();
        return;
      case 1: 
        showBaiduRegister();
        return;
      case 2: 
        showBridetraRegisterPhone();
        return;
      default: 
        return;
      }
    }
  }
  
  /**
   * Returns false on a bind page so the caller handles the press. In register mode it always
   * returns true, even when no bind page gets shown.
   */
  @Override
  public boolean onBackPressed()
  {
    if (this.isRegisterMode)
    {
      TextView switchText = this.switchAccountText;
      if (switchText != null)
      {
        // The fast-play label set here lasts only if the chosen page doesn't relabel the link.
        // showBaiduBind and showBridetraPhoneBind overwrite it; showBridetraAccountBind keeps it.
        this.fastPlayEnabled = true;
        switchText.setText(ResourceUtil.getStringId(getActivity(), "bdp_account_fast_play"));
      }
      this.imgClose.setVisibility(View.VISIBLE);
      // The bind page comes from the configured login style, not from the page that opened
      // register mode. For example, style "1" sets currentType to 1 and shows Bridetra account
      // bind. Style "2" matches no case, so currentType becomes 2 while isRegisterMode stays true
      // and the register page remains. An empty style changes neither.
      String upgradeType = SdkConfig.getInstance().getLoginStyle();
      if (!TextUtils.isEmpty(upgradeType))
      {
        this.currentType = Integer.parseInt(upgradeType);
        switch (this.currentType)
        {
        case 0: 
          showBaiduBind();
          break;
        case 1: 
          showBridetraAccountBind();
          break;
        case 3: 
          showBridetraPhoneBindAlt();
          break;
        case 4: 
          showBridetraPhoneBind();
          break;
        default: 
          break;
        }
      }
      return true;
    }
    return false;
  }
  
  @Override
  public View onCreateView(Activity activity)
  {
    // Only finds widgets here; their content and click handlers are set in onInitView.
    View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "bdp_view_controller_account_upgrade"), null);
    this.imgBack = ((ImageView)view.findViewById(ResourceUtil.getViewId(activity, "imgBack")));
    this.txtTitle = ((TextView)view.findViewById(ResourceUtil.getViewId(activity, "txtTitle")));
    this.imgTop = ((ImageView)view.findViewById(ResourceUtil.getViewId(activity, "img_top")));
    this.imgClose = ((ImageView)view.findViewById(ResourceUtil.getViewId(activity, "imgClose")));
    this.linView = ((LinearLayout)view.findViewById(ResourceUtil.getViewId(activity, "linView")));
    this.switchAccountText = ((TextView)view.findViewById(ResourceUtil.getViewId(activity, "txtCreateAccount")));
    this.switchAccountText.setVisibility(View.GONE);
    return view;
  }
  
  @Override
  public void onInitView(Activity activity, View view)
  {
    // The children must exist before the switch below, because each show method adds a child's
    // view to linView.
    this.baiduBindController = new VisitorBindController(this, true, this);
    this.bridetraAccountController = new BridetraBindView(this, false, this);
    this.bridetraRegisterPhoneController = new VisitorBindPhoneView(this, false, this);
    this.bridetraPhoneController = new PhoneBindView(this, false, this);
    this.bridetraRegisterUsernameController = new VisitorBindRegNameController(this, false, this);
    this.bridetraBindPhoneController = new VisitorPhoneBindView(this, false, this);
    this.baiduRegisterPhoneController = new RegPhoneController(this, false, this);
    this.linView.removeAllViews();
    // The configured bind type is read, but a fixed type is used below
    SdkConfig.getInstance().getBindType();
    String bindType = "0";
    if (!TextUtils.isEmpty(bindType)) {
      // With "0", currentType is first 0 and then becomes 4 inside showBridetraPhoneBind. The first
      // page shown is therefore Bridetra phone bind, not Baidu bind.
      this.currentType = Integer.parseInt(bindType);
      switch (this.currentType)
      {
      case 0: 
        showBridetraPhoneBind();
        break;
      case 1: 
        showBaiduBind();
        break;
      default: 
        break;
      }
    }
    // The back arrow records its tag and then runs the same logic as the hardware back key; the
    // returned boolean is ignored.
    this.imgBack.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clicked)
      {
        TagRecorder.onTag(GuestUpgradeController.this.getContext(), TagIds.getTag(95));
        GuestUpgradeController.this.onBackPressed();
      }
    });
    // Closing records its tag and then finishes the hosting activity through the base controller.
    this.imgClose.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clicked)
      {
        TagRecorder.onTag(GuestUpgradeController.this.getContext(), TagIds.getTag(96));
        GuestUpgradeController.this.finishActivityFromController();
      }
    });
    initSwitchLink();
  }
  
  @Override
  public void onResume(boolean orientationChanged, Bundle bundle)
  {
    // Only an orientation change triggers work; the bundle is not used.
    if (orientationChanged) {
      onScreenOrientationChanged();
    }
  }
  
  @Override
  public void onLoginResult(int resultCode, final String message, Object result)
  {
    if (resultCode == 0)
    {
      // On success, a tip with the current login user is shown. Result code 0 with the passport
      // login string is then stored as the finish callback result.
      String tip = getActivity().getString(ResourceUtil.getStringId(getContext(), "bdp_account_login_again"));
      if (this.accountType == 3) {
        tip = getActivity().getString(ResourceUtil.getStringId(getContext(), "bdp_account_login_again"));
      }
      LoginTip.show(getContext(), BDPlatformSDK.getInstance().getLoginUserInternal(getContext()), tip);
      setFinishActivityCallbackResult(0, getContext().getString(ResourceUtil.getStringId(getContext(), "bdp_passport_login")), null);
      return;
    }
    // These codes offer switching or logging in with another account
    if ((resultCode == 80011) || (resultCode == 80012) || (resultCode == 80023))
    {
      // The dialog can't be dismissed by touching outside; each of its three listeners dismisses
      // it itself.
      final AccountTipDialog dialog = new AccountTipDialog(getActivity());
      dialog.setCanceledOnTouchOutside(false);
      dialog.setContent(message);
      dialog.setAccountChangeListener(true, new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          // Moves to Bridetra phone bind only when the Baidu bind page is showing; on any other
          // page the button just closes the dialog.
          if (GuestUpgradeController.this.currentType == 0) {
            GuestUpgradeController.this.showBridetraPhoneBind();
          }
          dialog.dismiss();
        }
      });
      dialog.setAccountLoginListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          // Stores result -5002 before the dialog closes and the login broadcast goes out.
          // changeAccount runs only when a change-account callback is registered.
          GuestUpgradeController.this.setFinishActivityCallbackResult(-5002, GuestUpgradeController.this.getContext().getString(ResourceUtil.getStringId(GuestUpgradeController.this.getContext(), "bdp_passport_login")), null);
          dialog.dismiss();
          BDPlatformPassportContext.broadcastLogin(GuestUpgradeController.this.getContext());
          if (BDPlatformPassportContext.getInstance().getChangeAccountCallback() != null) {
            BDPlatformSDK.getInstance().changeAccount(GuestUpgradeController.this.getActivity(), new ResultCallback<Void>()
            {
              @Override
              public void onCallback(int code, String desc, Void data)
              {
                // The callback is fetched again when the result arrives rather than captured when
                // changeAccount was called.
                BDPlatformPassportContext.getInstance().getChangeAccountCallback().onCallback(code, desc, data);
              }
            });
          }
        }
      });
      dialog.setColseListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          dialog.dismiss();
        }
      });
      dialog.show();
      return;
    }
    // Any other non-zero code only shows the message as a toast, and the current page stays.
    ToastUtil.show(getContext(), message);
  }
}
