/*
 * Shows up to three login-type slots in a row, plus an optional extra row with two actions, based
 * on a comma-separated channel list and two flags read from SdkConfig. Each channel string is
 * parsed as an index into loginTypes, and bindTypeItems writes that entry's icon and text into a
 * slot and records its type id in loginTypeIds. onClick later reads that list by slot position to
 * choose what launchLoginByType opens. With more than three channels, the left and right arrows
 * page between the first three and the rest. A static timestamp shared by every instance limits
 * login launches to one per second.
 */
package com.baidu.platformsdk.account.login;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.account.model.LoginTypeInfo;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.core.SdkConfig;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.Logger;

import java.util.LinkedList;

import com.baidu.platformsdk.analytics.ActionLogger;

public class ThirdPartyLoginView implements View.OnClickListener, View.OnTouchListener{

    public final ViewController controller;
    public View rootView;
    public ImageView leftIcon;
    public ImageView rightIcon;

    public LinearLayout loginTypeOneLayout;
    public LinearLayout loginTypeTwoLayout;
    public LinearLayout loginTypeThreeLayout;
    public ImageView loginTypeOneIcon;
    public ImageView loginTypeTwoIcon;
    public ImageView loginTypeThreeIcon;
    public TextView loginTypeOneText;
    public TextView loginTypeTwoText;
    public TextView loginTypeThreeText;
    public LinearLayout appendLoginLayout;
    public LinearLayout appendLoginLeft;
    public LinearLayout appendLoginRight;
    public View verticalLine;
    public View acrossLine;
    /**
     * Static, so a launch from any instance blocks launches from every other instance for the same
     * one-second window.
     */
    public static long lastLoginClickTime = 0;


    /**
     * Stays null when the configured channel list is empty; otherwise it holds the raw comma-split
     * strings and is read again each time an arrow is clicked.
     */
    public String[] configedChannels;
    public boolean isLoadConfigChannels;


    /**
     * Builds the whole view during construction, so the controller must already be able to supply
     * a context here.
     */
    public ThirdPartyLoginView(ViewController controller) {
        super();
        this.controller = controller;
        initViews();
    }

    /**
     * Views are found by resource name through ResourceUtil. setupViews must come last because it
     * writes into the fields assigned above.
     */
    private void initViews() {
        Context context = controller.getContext();
        rootView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,
                "bdp_controller_account_third_party_login"), null);

        leftIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(context, "iv_other_login_left"));
        rightIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(context, "iv_other_login_right"));

        loginTypeOneLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId(context, "ll_login_type_one"));
        loginTypeTwoLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId(context, "ll_login_type_two"));
        loginTypeThreeLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId(context, "ll_login_type_three"));

        loginTypeOneIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(context, "iv_login_type_one"));
        loginTypeTwoIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(context, "iv_login_type_two"));
        loginTypeThreeIcon= (ImageView) rootView.findViewById(ResourceUtil.getId(context, "iv_login_type_three"));

        loginTypeOneText = (TextView) rootView.findViewById(ResourceUtil.getId(context, "tv_login_type_one"));
        loginTypeTwoText = (TextView) rootView.findViewById(ResourceUtil.getId(context, "tv_login_type_two"));
        loginTypeThreeText = (TextView) rootView.findViewById(ResourceUtil.getId(context, "tv_login_type_three"));

        appendLoginLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId(context, "ll_append_login"));
        appendLoginLeft = (LinearLayout) rootView.findViewById(ResourceUtil.getId(context, "ll_append_login_left"));
        appendLoginRight = (LinearLayout) rootView.findViewById(ResourceUtil.getId(context, "ll_append_login_right"));

        verticalLine = rootView.findViewById(ResourceUtil.getId(context, "view_line_vertical"));
        acrossLine = rootView.findViewById(ResourceUtil.getId(context, "view_line_across"));

        setupViews();
    }

    /**
     * The channel slots are set up before the extra row. The two steps touch separate views, so
     * neither depends on the other's result.
     */
    private void setupViews() {
        loadConfiedChannels();
        setupAppendLogin();
    }

    /**
     * Click listeners are attached before the empty-config return. With no channels the slots
     * still receive clicks, but onClick ignores them because loginTypeIds stays empty.
     */
    private void loadConfiedChannels() {
        loginTypeOneLayout.setOnClickListener(this);
        loginTypeTwoLayout.setOnClickListener(this);
        loginTypeThreeLayout.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        String supportChannels = SdkConfig.getInstance().getSupportedChannels();
        // With no configured channels, slot and arrow visibility stay as the layout defines them.
        if (TextUtils.isEmpty(supportChannels)) {
            return;
        }
        configedChannels = supportChannels.split(",");
        // Three or fewer channels fit on one page and no arrows are needed. For example, "8,7,0"
        // shows three slots, while "0,2,6,7,8" opens the first page with the right arrow.
        if (configedChannels == null || configedChannels.length <= 3) {
            showTypesByCount(configedChannels);
        } else {
            showDownloadTypes(configedChannels);
        }
    }

    /**
     * Both actions get click listeners here, and their visibility is then decided by the callback
     * URL and pay mode values from SdkConfig.
     */
    private void setupAppendLogin() {
        appendLoginLeft.setOnClickListener(this);
        appendLoginRight.setOnClickListener(this);
        updateAppendLoginVisibility(SdkConfig.getInstance().getCallbackUrl(),
                                    SdkConfig.getInstance().getPayMode());
    }

    private void showAppendLogin() {
        if (verticalLine != null) {
            verticalLine.setVisibility(View.VISIBLE);
        }
        if (appendLoginLayout != null) {
            appendLoginLayout.setVisibility(View.VISIBLE);
        }
        if (appendLoginLeft != null) {
            appendLoginLeft.setVisibility(View.VISIBLE);
        }
        if (appendLoginRight != null) {
            appendLoginRight.setVisibility(View.VISIBLE);
        }
        if (acrossLine != null) {
            acrossLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The two action children are not changed here; hiding the container and both lines is enough
     * to remove the whole row.
     */
    private void hideAppendLogin() {
        if (verticalLine != null) {
            verticalLine.setVisibility(View.GONE);
        }
        if (appendLoginLayout != null) {
            appendLoginLayout.setVisibility(View.GONE);
        }
        if (acrossLine != null) {
            acrossLine.setVisibility(View.GONE);
        }
    }

    /**
     * Each branch compares the view by identity against the stored fields, so only these exact
     * view instances trigger an action.
     */
    public void onClick(View view) {
        if (view == leftIcon) {
            ActionLogger.logEvent("actionname", "variety_login_left", "sdkvdetail");
            if (controller != null && controller.getActivity() != null) {
                ActionLogger.logViewAction(controller, "variety_login_left");
            }
            // The left arrow goes back to the first page of channels.
            showDownloadTypes(configedChannels);
        } else if (view == rightIcon) {
            ActionLogger.logEvent("actionname", "variety_login_right", "sdkvdetail");
            if (controller != null && controller.getActivity() != null) {
                ActionLogger.logViewAction(controller, "variety_login_right");
            }
            // The right arrow moves to the channels after the third.
            showMoreTypes(configedChannels);
        } else if (view == appendLoginLeft) {
            // The extra-row actions only work when the controller is the login controller
            // subclass; with any other controller the click does nothing.
            if (controller != null && controller instanceof LoginBaiduViewNewControllerFt) {
                ((LoginBaiduViewNewControllerFt) controller).openPhoneLogin();
            }
        } else if (view == appendLoginRight) {
            if (controller != null && controller instanceof LoginBaiduViewNewControllerFt) {
                ((LoginBaiduViewNewControllerFt) controller).loginAsGuest();
            }
        } else if (view == loginTypeOneLayout) {
            // A slot click is ignored until at least as many type ids have been recorded as the
            // slot's position needs, so slot two requires two entries.
            if (loginTypeIds == null || loginTypeIds.size() < 1) {
                return;
            }
            launchLoginByType(loginTypeIds.get(0));
        } else if (view == loginTypeTwoLayout) {
            if (loginTypeIds == null || loginTypeIds.size() < 2) {
                return;
            }
            launchLoginByType(loginTypeIds.get(1));
        } else if (view == loginTypeThreeLayout) {
            if (loginTypeIds == null || loginTypeIds.size() < 3) {
                return;
            }
            launchLoginByType(loginTypeIds.get(2));
        }
    }

    /**
     * Arrows are set INVISIBLE rather than GONE, so they keep their space and the slots do not
     * shift. A length outside 1 to 3 matches no case and leaves slot visibility as it was.
     */
    private void showTypesByCount(String []channels) {
        if (leftIcon != null) {
            leftIcon.setVisibility(View.INVISIBLE);
        }
        if (rightIcon != null) {
            rightIcon.setVisibility(View.INVISIBLE);
        }
        switch (channels.length) {
            case 1:
                setTypeVisibility(View.VISIBLE, View.GONE, View.GONE);
                break;
            case 2:
                setTypeVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
                break;
            case 3:
                setTypeVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE);
                break;
        }
        bindTypeItems(0, channels);
    }


    /**
     * The arguments are ordered slot one, two, three, even though they are applied in a different
     * order.
     */
    private void setTypeVisibility(int typeOneVisible, int typeTwoVisible, int typeThreeVisible) {
        if (loginTypeTwoLayout != null) {
            loginTypeTwoLayout.setVisibility(typeTwoVisible);
        }
        if (loginTypeThreeLayout != null) {
            loginTypeThreeLayout.setVisibility(typeThreeVisible);
        }
        if (loginTypeOneLayout != null) {
            loginTypeOneLayout.setVisibility(typeOneVisible);
        }
    }

    /**
     * byCount 0 binds channel indexes 0 to 2 for the first page; byCount 1 binds indexes 3 and up
     * for the second page, where indexes 3, 4 and 5 reuse slots one, two and three. An index of 6
     * or more matches no case, so nothing is bound for it.
     */
    private void bindTypeItems(int byCount, String []channels) {
        if (channels == null || controller == null) {
            return;
        }
        int index = byCount == 1 ? 3 : 0;
        for (; index < channels.length; index ++ ) {
            if (controller == null) {
                break;
            }
            if (byCount == 0 && index == 3) {
                break;
            }
            String chanelId = channels[index];
            int id = 0;
            // A string that does not parse leaves id at 0, so it shows the first loginTypes entry.
            // For example, " 7" with a space fails to parse and is treated as 0.
            try {
                id = Integer.parseInt(chanelId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // loginTypes is indexed by channel id and has null gaps. An id that is out of range or
            // points to a gap stops the loop, so in "6,1,7" only slot one is bound and slot two
            // keeps its previous content.
            LoginTypeInfo typeInfo = (id >= 0 && id < loginTypes.length) ? loginTypes[id] : null;
            if (typeInfo == null) {
                break;
            }
            switch (index) {
                case 0:
                case 3:
                    if (loginTypeOneIcon != null) {
                        loginTypeOneIcon.setImageResource(ResourceUtil.getDrawableId(
                                                                     controller.getContext(),
                                                                     typeInfo.getIconName()));
                    }
                    if (loginTypeOneText != null) {
                        loginTypeOneText.setText(ResourceUtil.getStringId(controller.getContext(), typeInfo
                                .getTextName()));
                    }
                    // Only type id 0 gets this object as its touch listener. Because onTouch
                    // returns false, the click still goes through.
                    if(typeInfo.getTypeId() == 0) {
                        loginTypeOneLayout.setOnTouchListener(this);
                    }else {
                        loginTypeOneLayout.setOnTouchListener(null);
                    }
                    // This inserts rather than replaces, so earlier ids shift right. Binding d,e
                    // after a,b,c gives [d,e,a,b,c], and slot clicks read only positions 0 to 2.
                    loginTypeIds.add(0, typeInfo.getTypeId());
                    break;
                case 1:
                case 4:
                    if (loginTypeTwoIcon != null) {
                        loginTypeTwoIcon.setImageResource(ResourceUtil.getDrawableId(
                                                                     controller.getContext(),
                                                                     typeInfo.getIconName()));
                    }
                    if (loginTypeTwoText != null) {
                        loginTypeTwoText.setText(ResourceUtil.getStringId(controller.getContext(), typeInfo
                                .getTextName()));
                    }
                    if(typeInfo.getTypeId() == 0) {
                        loginTypeTwoLayout.setOnTouchListener(this);
                    }else {
                        loginTypeTwoLayout.setOnTouchListener(null);
                    }
                    loginTypeIds.add(1, typeInfo.getTypeId());
                    break;
                case 2:
                case 5:
                    if (loginTypeThreeIcon != null) {
                        loginTypeThreeIcon.setImageResource(ResourceUtil.getDrawableId(
                                                                          controller.getContext(),
                                                                          typeInfo.getIconName()));
                    }
                    if (loginTypeThreeText != null) {
                        loginTypeThreeText.setText(ResourceUtil.getStringId(controller.getContext(),
                                                                  typeInfo.getTextName()));
                    }
                    if(typeInfo.getTypeId() == 0) {
                        loginTypeThreeLayout.setOnTouchListener(this);
                    }else {
                        loginTypeThreeLayout.setOnTouchListener(null);
                    }
                    loginTypeIds.add(2, typeInfo.getTypeId());
                    break;
            }
        }
    }

    /**
     * First page: all three slots are forced visible whatever the channel count, the left arrow is
     * hidden and the right arrow offers the rest.
     */
    private void showDownloadTypes(String []channels) {
        if (leftIcon != null) {
            leftIcon.setVisibility(View.INVISIBLE);
        }
        if (rightIcon != null) {
            rightIcon.setVisibility(View.VISIBLE);
        }
        setTypeVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        bindTypeItems(0, channels);
    }

    /**
     * Second page: the left arrow returns to the first page and the right arrow is hidden.
     */
    private void showMoreTypes(String []channels) {
        if (leftIcon != null) {
            leftIcon.setVisibility(View.VISIBLE);
        }
        if (rightIcon != null) {
            rightIcon.setVisibility(View.INVISIBLE);
        }
        if (channels != null) {
            // 显示第三个之后的渠道
            int moreCount = channels.length - 3;
            // Three or fewer channels have no second page, so the arrow state changes but the
            // slots stay as they were.
            if (moreCount <= 0) {
                return;
            }
            // For example, five channels give moreCount 2, which shows slots one and two. Seven or
            // more channels match no case, so visibility stays unchanged while indexes 3 to 5 are
            // still bound.
            switch (moreCount) {
                case 1:
                    setTypeVisibility(View.VISIBLE, View.GONE, View.GONE);
                    break;
                case 2:
                    setTypeVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
                    break;
                case 3:
                    setTypeVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE);
                    break;
            }
            bindTypeItems(1, channels);
        }
    }

    /**
     * When both values are empty or "0" in any combination, the whole row is hidden. When both are
     * "1", everything is shown. The cases below only switch the two actions and the vertical line,
     * so the container and the horizontal line keep their layout visibility.
     */
    private void updateAppendLoginVisibility(String callbackUrl, String payMode) {
        if (TextUtils.isEmpty(callbackUrl) && TextUtils.isEmpty(payMode)) {
            hideAppendLogin();
            return;
        }
        if (TextUtils.equals(callbackUrl, "0") && TextUtils.equals(payMode, "0")) {
            hideAppendLogin();
            return;
        }
        if (TextUtils.equals(callbackUrl, "0") && TextUtils.isEmpty(payMode)) {
            hideAppendLogin();
            return;
        }
        if (TextUtils.isEmpty(callbackUrl) && TextUtils.equals(payMode, "0")) {
            hideAppendLogin();
            return;
        }
        if (TextUtils.equals(callbackUrl, "1") && TextUtils.equals(payMode, "1")) {
            showAppendLogin();
            return;
        }
        // A pay mode other than empty or "0" with a callback URL that is empty or "0" shows only
        // the right action. When both values are other non-zero values, the method returns with no
        // changes.
        if (!TextUtils.equals(payMode, "0") && !TextUtils.isEmpty(payMode)) {
            if (!TextUtils.equals(callbackUrl, "0") && !TextUtils.isEmpty(callbackUrl)) {
                return;
            }
            if (appendLoginLeft != null) {
                appendLoginLeft.setVisibility(View.GONE);
            }
            if (appendLoginRight != null) {
                appendLoginRight.setVisibility(View.VISIBLE);
            }
            if (verticalLine != null) {
                verticalLine.setVisibility(View.GONE);
            }
            return;
        }
        // Reached when the pay mode is empty or "0" and the callback URL is some other value, such
        // as callbackUrl "1" with payMode "0"; only the left action is shown.
        if (appendLoginLeft != null) {
            appendLoginLeft.setVisibility(View.VISIBLE);
        }
        if (appendLoginRight != null) {
            appendLoginRight.setVisibility(View.GONE);
        }
        if (verticalLine != null) {
            verticalLine.setVisibility(View.GONE);
        }
    }

    /**
     * The constructor has already built rootView, so this normally returns it without running
     * setup again.
     */
    public View getView() {
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }

    /**
     * 登录选择关键代码
     */
    public LoginTypeInfo[] loginTypes = new LoginTypeInfo[] {
            new LoginTypeInfo("bdp_account_login_baidu", "bdp_icon_baidu_big",
                    0),
            null,
            new LoginTypeInfo("bdp_account_login_91", "bdp_icon_91_big",
                    2),
            null, null, null,
            new LoginTypeInfo("bdp_account_login_wanke", "bdp_icon_wanke_big",
                    6),
            new LoginTypeInfo("bdp_account_login_weixin", "bdp_icon_weixin_big",
                    7),
            new LoginTypeInfo("bdp_account_login_qq", "bdp_icon_qq_big",
                    8)};

    /**
     * Holds the type id for each slot, filled by bindTypeItems and read by position in onClick.
     */
    public LinkedList<Integer> loginTypeIds = new LinkedList<Integer>();


    /**
     * SystemClock.elapsedRealtime is unaffected by wall-clock changes. The timestamp is updated
     * only when a launch is accepted, so rejected taps do not extend the one-second window.
     */
    private void launchLoginByType(int typeId) {
        // 防止点击过快造成多次响应
        long curClickTime = SystemClock.elapsedRealtime();
        if ((curClickTime - lastLoginClickTime) < 1000) {
            Logger.log("BaiduPlatformSDK", "login too often");
            return;
        }
        lastLoginClickTime = curClickTime;
        // The throttle timestamp is already updated before this check, so a controller of another
        // type still uses up the window. A type id with no matching case does nothing.
        if (controller != null && controller instanceof LoginBaiduViewNewControllerFt) {
            switch (typeId) {
                case 0:
                    ((LoginBaiduViewNewControllerFt) controller).openBaiduLogin();
                    break;
                // This case passes two strings resolved from resources through the controller's
                // activity, so that activity must be non-null.
                case 2:
                    ((LoginBaiduViewNewControllerFt) controller)
                            .open91Dialog(controller
                                    .getActivity()
                                    .getString(
                                            ResourceUtil.getStringId(controller.getContext(),
                                                    "bdp_91_login_bdphelp")),
                                    controller
                                            .getActivity()
                                            .getString(
                                                    ResourceUtil.getStringId(controller.getContext(),
                                                            "bdp_paycenter_credit_dialog_close")));
                    break;
                case 8:
                    ((LoginBaiduViewNewControllerFt) controller).openQqLogin();
                    break;
                case 7:
                    ((LoginBaiduViewNewControllerFt) controller).openWeixinLogin();
                    break;
                case 6:
                    ((LoginBaiduViewNewControllerFt) controller).openKkLogin();
                    break;
            }
        }
    }

    /**
     * Returning false leaves the event unconsumed, so click handling on the same view still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
