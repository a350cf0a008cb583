package com.bridetra.platform.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Pager over a fixed list of prebuilt views. Each page's key object is the view itself, so
 * isViewFromObject compares by identity.
 */
public class ViewPagerAdapter extends PagerAdapter {
  public List<View> views;
  public Context context;

  public ViewPagerAdapter(List<View> views2, Context context2) {
    this.views = views2;
    this.context = context2;
  }

  public void destroyItem(View arg0, int arg1, Object arg2) {
    ((ViewPager) arg0).removeView(this.views.get(arg1));
  }

  /**
   * The position indexes straight into views, so the list must have at least getCount() entries
   * while attached.
   */
  public Object instantiateItem(View arg0, int arg1) {
    ((ViewPager) arg0).addView(this.views.get(arg1));
    return this.views.get(arg1);
  }

  public int getCount() {
    return this.views.size();
  }

  public boolean isViewFromObject(View arg0, Object arg1) {
    return arg0 == arg1;
  }
}
