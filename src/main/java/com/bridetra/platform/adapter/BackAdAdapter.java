/*
 * Fills a grid of promoted games for a dialog passed in by the caller, each row showing a title,
 * an icon loaded by Picasso and a download button. Tapping the icon dismisses that dialog and asks
 * the platform's view launcher to open function 10001, carrying the ad's operate URL when it has
 * one. Tapping the button relabels it, shows a toast and then follows one of two paths set by
 * Constants.isDownloadNative. One path downloads through BDGameSDK after a permission request,
 * asking for confirmation first when Wi-Fi is off. The other requests permissions and hands only
 * the package name to AppDownloadUtil.
 */
package com.bridetra.platform.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ToastUtil;

import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.bean.BackADInfo;
import com.bridetra.platform.download.widget.XCRoundRectImageView;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.ui.util.DKDialogUtil;
import com.bridetra.platform.ui.util.DialogCallBack;
import com.bridetra.platform.util.AppDownloadUtil;
import com.bridetra.platform.util.AppInfoUtil;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.PermissionUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BackAdAdapter extends BaseAdapter {
  public List<BackADInfo> ads;
  public Activity activity;
  /**
   * Dialog hosting this grid; it is dismissed before an icon click launches the operate view.
   */
  public Dialog dialog;
  public LayoutInflater inflater;
  public int type;

  public BackAdAdapter(List<BackADInfo> list, Activity activity, int type, Dialog dialog) {
    this.inflater = LayoutInflater.from(activity);
    this.ads = list;
    this.activity = activity;
    this.type = type;
    this.dialog = dialog;
  }

  // Accessors used by the anonymous listeners below.
  public static Dialog getDialog(BackAdAdapter adapter) {
    return adapter.dialog;
  }

  public static Activity getActivity(BackAdAdapter adapter) {
    return adapter.activity;
  }

  public static List getAds(BackAdAdapter adapter) {
    return adapter.ads;
  }

  public int getCount() {
    return this.ads.size();
  }

  public Object getItem(int position) {
    return this.ads.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  /**
   * Reuses the holder from convertView's tag when one is given; otherwise it inflates
   * dk_back_grid_list and caches its three child views in a new holder. Both click listeners are
   * replaced on every bind, so a recycled row always acts on the position it currently shows.
   */
  public View getView(final int position, View convertView, ViewGroup parent) {
    BackAdHolder holder;
    View view;
    if (convertView == null) {
      view = this.inflater.inflate(ResourceUtil.getLayoutId(this.activity, "dk_back_grid_list"), null);
      holder = new BackAdHolder();
      holder.image = (XCRoundRectImageView) view.findViewById(ResourceUtil.getId(this.activity, "dk_back_iv"));
      holder.text = (TextView) view.findViewById(ResourceUtil.getId(this.activity, "dk_back_tv"));
      holder.button = (Button) view.findViewById(ResourceUtil.getId(this.activity, "dk_back_btn_install"));
      view.setTag(holder);
    } else {
      holder = (BackAdHolder) convertView.getTag();
      view = convertView;
    }
    holder.text.setText(this.ads.get(position).getTitle());
    holder.image.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        BackAdAdapter.getDialog(BackAdAdapter.this).dismiss();
        Intent intent = new Intent(BackAdAdapter.getActivity(BackAdAdapter.this), DKContainerActivity.class);
        intent.putExtra("function_code", 10001);
        // TextUtils.isEmpty treats null and a zero-length URL alike, so in both cases the
        // dk_operate_url extra is left out.
        if (!TextUtils.isEmpty(((BackADInfo) BackAdAdapter.getAds(BackAdAdapter.this).get(position)).getOperateUrl())) {
          intent.putExtra("dk_operate_url", ((BackADInfo) BackAdAdapter.getAds(BackAdAdapter.this).get(position)).getOperateUrl());
        }
        // The callback passed is null. Code 10001 passes the launcher's 10000 < code < 10100 test,
        // so the call goes on to its helper's handleFunction.
        DKPlatformInternal.getInstance().getViewLauncher().launchFunction(BackAdAdapter.getActivity(BackAdAdapter.this), intent, null);
      }
    });
    holder.image.setTag(this.ads.get(position).getIconUrl());
    Picasso.with(this.activity).load(this.ads.get(position).getIconUrl()).into(holder.image);
    // The label is reset on every bind because a recycled row may still show the in-progress label
    // set by an earlier click.
    holder.button.setText("\u4e0b\u8f7d");
    // Final copy so the listener can reach this row's button.
    final BackAdHolder backAdHolder = holder;
    holder.button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        backAdHolder.button.setText("\u4e0b\u8f7d\u4e2d");
        ToastUtil.showToast(BackAdAdapter.getActivity(BackAdAdapter.this), "\u5f00\u59cb\u4e0b\u8f7d");
        // On the native path, a Wi-Fi connection starts the download at once. Otherwise a confirm
        // dialog is shown on the container activity's context, and only a true answer starts it.
        if (Constants.isDownloadNative) {
          if (AppInfoUtil.isWifiConnected(BackAdAdapter.getActivity(BackAdAdapter.this))) {
            BackAdAdapter.startDownload(BackAdAdapter.this, ((BackADInfo) BackAdAdapter.getAds(BackAdAdapter.this).get(position)).getGameName(), ((BackADInfo) BackAdAdapter.getAds(BackAdAdapter.this).get(position)).getActionUrl(), ((BackADInfo) BackAdAdapter.getAds(BackAdAdapter.this).get(position)).getIcon(), ((BackADInfo) BackAdAdapter.getAds(BackAdAdapter.this).get(position)).getVersionName(), ((BackADInfo) BackAdAdapter.getAds(BackAdAdapter.this).get(position)).getPackageName(), ((BackADInfo) BackAdAdapter.getAds(BackAdAdapter.this).get(position)).getId());
          } else {
            // A false answer leaves the button on its in-progress label and starts no download.
            DKDialogUtil.getInstance().showDownloadConfirmDialog(DKContainerActivity.dkContainerContext, new DialogCallBack() {
              public void callBack(boolean confirm) {
                if (confirm) {
                  BackAdAdapter.startDownload(BackAdAdapter.this, ((BackADInfo) BackAdAdapter.getAds(BackAdAdapter.this).get(position)).getGameName(), ((BackADInfo) BackAdAdapter.getAds(BackAdAdapter.this).get(position)).getActionUrl(), ((BackADInfo) BackAdAdapter.getAds(BackAdAdapter.this).get(position)).getIcon(), ((BackADInfo) BackAdAdapter.getAds(BackAdAdapter.this).get(position)).getVersionName(), ((BackADInfo) BackAdAdapter.getAds(BackAdAdapter.this).get(position)).getPackageName(), ((BackADInfo) BackAdAdapter.getAds(BackAdAdapter.this).get(position)).getId());
                }
              }
            });
          }
        } else {
          // On the non-native path only the package name is passed on, to be downloaded once
          // permissions are granted.
          BackAdAdapter.callPermissionAction(BackAdAdapter.this, BackAdAdapter.getActivity(BackAdAdapter.this), ((BackADInfo) BackAdAdapter.getAds(BackAdAdapter.this).get(position)).getPackageName());
        }
      }
    });
    return view;
  }

  /**
   * Static bridges that let the anonymous listeners reach the private helpers below.
   */
  public static void callPermissionAction(BackAdAdapter adapter, Activity activity, String packageName) {
    adapter.applyPermissionThen(activity, packageName);
  }

  public static void startDownload(BackAdAdapter adapter, String name, String url, String icon, String versionName, String packageName, String createSpecialId) {
    adapter.downloadGame(name, url, icon, versionName, packageName, createSpecialId);
  }

  /**
   * AppDownloadUtil.download is called only if every requested permission is allowed; a refusal
   * ends the flow.
   */
  private void applyPermissionThen(final Activity activity, final String packageName) {
    PermissionUtil.requestAllPermissions(activity, new PermissionUtil.PermissionCallback() {
      public void onAfterApplyAllPermission(boolean isAllPermissionAllowed) {
        if (isAllPermissionAllowed) {
          AppDownloadUtil.download(activity, packageName);
        }
      }
    });
  }

  /**
   * Does nothing when activity is null. Otherwise the six values reach BDGameSDK.downLoad only
   * after all permissions are allowed, with the ad's id sent as createSpecialId.
   */
  private void downloadGame(final String name, final String url, final String icon, final String versionName, final String packageName, final String createSpecialId) {
    if (this.activity != null) {
      PermissionUtil.requestAllPermissions(this.activity, new PermissionUtil.PermissionCallback() {
        public void onAfterApplyAllPermission(boolean isAllPermissionAllowed) {
          if (isAllPermissionAllowed) {
            BDGameSDK.downLoad(name, url, icon, versionName, packageName, createSpecialId);
          }
        }
      });
    }
  }

  /**
   * Caches a row's icon, title and button so that recycled rows skip the findViewById lookups.
   */
  public final class BackAdHolder {
    public XCRoundRectImageView image;
    public TextView text;
    public Button button;
  }
}
