/*
 * Turns a list of notice items into rows, picking a landscape or portrait row layout from the
 * current configuration. Each row shows the item's content, time and title rendered from HTML, and
 * the first row is flagged with a new icon.
 */
package com.bridetra.platform.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.platform.bean.NoticeItem;
import com.baidu.platformsdk.resource.ResourceUtil;

import java.util.List;

public class ErrorNoticeAdapter extends BaseAdapter {
  public Context context;
  public LayoutInflater inflater;
  public List<NoticeItem> items;

  public class ErrorNoticeHolder {
    public TextView text;
    public TextView time;
    public TextView title;
    public ImageView newIcon;
  }

  public ErrorNoticeAdapter(Context context, List<NoticeItem> items) {
    this.context = context;
    this.items = items;
    this.inflater = LayoutInflater.from(context);
  }

  public int getCount() {
    return this.items.size();
  }

  public Object getItem(int position) {
    return null;
  }

  public long getItemId(int position) {
    return position;
  }

  /**
   * Inflates a fresh row on every call and never reads convertView, so the holder stays local and
   * is not stored as a tag. Orientation is therefore checked again for each row.
   */
  public View getView(int position, View convertView, ViewGroup parent) {
    View view;
    // Any orientation other than landscape uses the portrait layout.
    if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      view = this.inflater.inflate(ResourceUtil.getLayoutId(this.context, "dk_dialog_errornotice_item"), null);
    } else {
      view = this.inflater.inflate(ResourceUtil.getLayoutId(this.context, "dk_dialog_errornotice_item_port"), null);
    }
    ErrorNoticeHolder holder = new ErrorNoticeHolder();
    holder.text = (TextView) view.findViewById(ResourceUtil.getId(this.context, "bd_errornotice_tv_text"));
    holder.time = (TextView) view.findViewById(ResourceUtil.getId(this.context, "bd_errornotice_tv_time"));
    holder.title = (TextView) view.findViewById(ResourceUtil.getId(this.context, "bd_errornotice_tv_title"));
    holder.newIcon = (ImageView) view.findViewById(ResourceUtil.getId(this.context, "bd_errornotice_iv_new"));
    // All three fields go through Html.fromHtml, so any markup in content, time or title is
    // rendered rather than shown as raw text.
    holder.text.setText(Html.fromHtml(this.items.get(position).getContent()));
    holder.time.setText(Html.fromHtml(this.items.get(position).getTime()));
    holder.title.setText(Html.fromHtml(this.items.get(position).getTitle()));
    // Only position 0 makes its new icon visible; every other row keeps whatever visibility its
    // layout declares.
    if (position == 0) {
      holder.newIcon.setVisibility(View.VISIBLE);
    }
    return view;
  }
}
