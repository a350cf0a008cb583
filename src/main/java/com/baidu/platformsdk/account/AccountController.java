/*
 * Hosts the account-login screen as a tab strip over a ViewPager, and every page of that pager is
 * backed by one shared LoginAccountView panel. onCreateView inflates the layout and finds the
 * strip, pager and close button. onInitView then builds two adapters, one with two titles and one
 * with a single title, and attaches whichever one SettingsStore currently allows. onResume picks
 * the starting tab on a fresh start, and refreshAdapter or onLoginFailed switch adapters later,
 * when the DK login setting may have changed.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.platformsdk.account.login.LoginAccountView;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.SettingsStore;
import com.baidu.platformsdk.widget.DkPagerSlidingTabStrip;

/**
 * 账号登录标签页控制器
 */
public class AccountController extends ViewController {

    /**
     * Bundle key read by onResume; an int stored under it overrides the saved login type when the
     * first tab is chosen.
     */
    public static final String BUNDLE_KEY_INDEX = "bundle_key_index";

    public DkPagerSlidingTabStrip tabStrip;
    public ViewPager viewPager;
    public ImageView closeImage;

    /**
     * Single panel shared by every page of both adapters; its view is moved into whichever
     * container asks for a page.
     */
    public LoginAccountView dkLoginPanel;

    /**
     * Both adapters are built once in onInitView and reused, so refreshAdapter only switches
     * between them and never rebuilds the titles.
     */
    public PagerAdapter dualTabAdapter;
    public PagerAdapter singleTabAdapter;

    /**
     * 标签页
     */
    public static final int TAB_BAIDU_INDEX = 0;
    public static final int TAB_DK_INDEX = 1;

    public AccountController(ViewControllerManager vcManager) {
        super(vcManager);
    }

    @Override
    public View onCreateView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View baseView = inflater.inflate(ResourceUtil.getLayout(activity, "bdp_view_controller_account_login_dk"), null);

        tabStrip = (DkPagerSlidingTabStrip) baseView.findViewById(ResourceUtil.getId(activity, "pstsTitle"));
        closeImage = (ImageView) baseView.findViewById(ResourceUtil.getId(activity, "imgClose"));
        viewPager = (ViewPager) baseView.findViewById(ResourceUtil.getId(activity, "vpView"));
        return baseView;
    }

    @Override
    public void onInitView(Activity activity, View rootView) {
        // Must exist before any adapter is attached, because attaching leads to instantiateItem,
        // which reads this panel's view.
        dkLoginPanel = new LoginAccountView(this, true);

        dualTabAdapter = new LoginTabAdapter(true);
        singleTabAdapter = new LoginTabAdapter(false);

        if (SettingsStore.isDkLoginEnabled(getContext())) {
            viewPager.setAdapter(dualTabAdapter);
        } else {
            viewPager.setAdapter(singleTabAdapter);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }
            @Override
            public void onPageSelected(int selectedIndex) {
                // Switching tabs closes the soft keyboard so it does not stay open over the newly
                // selected page.
                getViewControllerManager().hideSoftInput();
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        tabStrip.setViewPager(viewPager);

        tabStrip.setIndicatorColor(Color.rgb(40,123,243));


        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityFromController();
            }
        });
    }

    @Override
    public void onResume(boolean isFreshStart, Bundle args) {
        super.onResume(isFreshStart, args);
        // Only a fresh start selects a tab; later resumes keep whatever tab the user left on. An
        // explicit index in args wins. Otherwise login type 0 selects the Baidu tab and any other
        // value selects the DK tab, so no args and type 2 give index 1.
        if (isFreshStart) {
            if (args != null && args.containsKey(BUNDLE_KEY_INDEX)) {
                viewPager.setCurrentItem(args.getInt(BUNDLE_KEY_INDEX));
            } else {
                if (AccountApi.getLoginType(getContext()) == 0) {
                    viewPager.setCurrentItem(TAB_BAIDU_INDEX);
                } else {
                    viewPager.setCurrentItem(TAB_DK_INDEX);
                }
            }
        }
    }

    /**
     * The titles array sets the page count, two when dual is true and one otherwise, but each page
     * still shows the same panel view.
     */
    public class LoginTabAdapter extends PagerAdapter {

        public String[] titles;

        public LoginTabAdapter(boolean dual) {
            titles = new String[dual ? 2 : 1];
            titles[0] = getContext().getString(ResourceUtil.getString(getContext(), "bdp_account_login_title_baidu"));
            if (dual) {
                titles[1] = getContext().getString(ResourceUtil.getString(getContext(), "bdp_account_login_title_dk"));
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself as the page key, so a page matches only its
            // own view.
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The one shared view may still sit in a parent from an earlier adapter or position,
            // and an Android view cannot be added to a second parent, so it is detached from the
            // pager before being added to container.
            View view = dkLoginPanel.getView();
            if (view.getParent() != null) {
                viewPager.removeView(view);
            }
            container.addView(view);

            return view;
        }

        /**
         * Left empty so the shared view is not removed here; instantiateItem detaches it when it
         * is needed again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * Reads the DK login setting again, attaches the matching prebuilt adapter, then tells the
     * strip to redraw its tabs from the new title count.
     */
    public void refreshAdapter() {
        if (SettingsStore.isDkLoginEnabled(getContext())) {
            viewPager.setAdapter(dualTabAdapter);
        } else {
            viewPager.setAdapter(singleTabAdapter);
        }
        tabStrip.notifyDataSetChanged();
    }

    /** A failed login may have changed which logins the server opens: the tabs are read again. */
    public void onLoginFailed() {
        // Captured first because attaching an adapter returns the pager to its first page; the
        // index is then restored without animation.
        int current = viewPager.getCurrentItem();
        refreshAdapter();
        viewPager.setCurrentItem(current, false);
    }
}
