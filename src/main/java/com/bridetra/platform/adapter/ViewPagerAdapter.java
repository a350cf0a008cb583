/*
 * Serves a fixed list of prebuilt views as ViewPager pages. Instantiating a page adds its view to
 * the pager, and destroying it removes that same view.
 */
package com.bridetra.platform.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
  public List<View> views;
  public Context context;

  public ViewPagerAdapter(List<View> views, Context context) {
    this.views = views;
    this.context = context;
  }

  public void destroyItem(View container, int position, Object object) {
    ((ViewPager) container).removeView(this.views.get(position));
  }

  public Object instantiateItem(View container, int position) {
    ((ViewPager) container).addView(this.views.get(position));
    return this.views.get(position);
  }

  public int getCount() {
    return this.views.size();
  }

  /**
   * Each page's key object is the view itself, so an identity check matches a page to its view.
   */
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }
}
