/*
 * Builds a download-or-install panel and drives one APK download through its states. The panel is
 * inflated once and reset by updateViews. A single button shows either a download or an install
 * label, and its click handler picks the action by comparing that label's text. startDownload
 * creates a fresh DownloadInfo and hands it to WxPayDownloader with a DownloadCallback.
 * beginDownloadProgress then starts a ProgressHandler that reads the same DownloadInfo through
 * getProgress every 200 ms. The callback and the handler hold the controller only weakly and move
 * the panel into its install, failed or succeeded state.
 */
package com.baidu.platformsdk.account.login;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.account.download.DownloadInfo;
import com.baidu.platformsdk.account.download.WxPayDownloader;
import com.baidu.platformsdk.analytics.AnalyticsTracker;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.core.SdkConfig;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.wxpay.IPayCallback;
import com.baidu.platformsdk.wxpay.impl.ApkUtil;

import com.baidu.platformsdk.analytics.ActionLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Hashtable;

public class WankeDownloadController {

  /**
   * Byte counts of the current download. It is replaced on every startDownload and read by
   * getProgress, so progress restarts at zero for each attempt.
   */
  public DownloadInfo contentLoader;
  public View contentView;
  public TextView hintText;
  public ImageView wkIcon;
  public FrameLayout hintFrame;
  public TextView progressText;
  public AnimationDrawable animDrawable;
  public ImageView animView;
  public Animation animation;
  public TextView installText;
  public TextView downloadingText;
  public FrameLayout downloadButton;
  public final ViewController controller;
  public final boolean showHint;
  /**
   * The single polling handler. beginDownloadProgress clears the old one's messages before
   * replacing it, and DownloadCallback stops it on failure.
   */
  public ProgressHandler progressHandler;
  public WxPayDownloader wkDownloader;
  public TextView statusText;

  /**
   * Inflates the panel right away in the not-installed state, so getView later only refreshes it.
   * The controller must be non-null, since initViews reads its context at once.
   */
  public WankeDownloadController(ViewController controller, boolean showHint) {
    super();
    this.controller = controller;
    this.showHint = showHint;

    initViews(false);
  }

  /**
   * Polls download progress once per 200 ms message, on the looper of the thread that created it,
   * and stops itself once progress reaches 1.
   */
  public static class ProgressHandler extends Handler {

    /**
     * Held weakly so a pending message does not keep the panel alive. Once the panel is collected,
     * the message is dropped and the loop ends.
     */
    public final WeakReference<WankeDownloadController> ownerRef;
    /**
     * The last fraction read. It keeps its previous value (initially 0) when the owner's
     * ViewController is not a LoginBaiduViewNewControllerFt.
     */
    public double progress;

    public ProgressHandler(WankeDownloadController controller) {
      super();
      this.ownerRef = new WeakReference<WankeDownloadController>(controller);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (ownerRef == null || ownerRef.get() == null) {
        return;
      }
      // The next poll is queued before the work is done, so the loop keeps running unless the
      // completion branch below removes it.
      sendEmptyMessageDelayed(1, 200);
      WankeDownloadController controller = ownerRef.get();
      // 进度
      if (controller.getController() != null
          && controller.getController() instanceof LoginBaiduViewNewControllerFt) {
        progress = controller.getProgress();
        // Example: a fraction of 0.25 formats as "25%", and 1.0 formats as "100%".
        DecimalFormat decimalFormat = new DecimalFormat("0%");
        controller.setProgressText(decimalFormat.format(progress));
      }
      if (progress >= 1) {
        // Drops the message queued above, so polling stops once success is shown.
        removeCallbacksAndMessages(null);
        controller.showDownloadSucceeded();
      }
    }
  }

  /**
   * Receives the downloader's result. Only code 0 counts as success; every other code is handled
   * as a failure.
   */
  public static class DownloadCallback implements IPayCallback {

    public final WeakReference<WankeDownloadController> ownerRef;
    public static final int STATUS_OK = 0;
    public static final int STATUS_FAIL = 1;
    /**
     * Compared with STATUS_OK, so only a callback built with mode 0 switches to the install button
     * on success. startDownload passes STATUS_OK.
     */
    public final int mode;

    public DownloadCallback(WankeDownloadController controller, int mode) {
      super();
      this.ownerRef = new WeakReference<WankeDownloadController>(controller);
      this.mode = mode;
    }

    @Override
    public void onCallback(int resultCode, String resultDesc) {
      if (ownerRef == null || ownerRef.get() == null) {
        return;
      }
      WankeDownloadController controller = ownerRef.get();
      switch (resultCode) {
        case STATUS_OK:
          if (mode == STATUS_OK) {
            controller.showInstallButton();
          }
          // The progress loop is left running here; it stops by itself when getProgress reaches 1.
          return;
        default:
          // Stops polling so the progress text is not updated after the download has failed.
          if (controller.progressHandler != null) {
            controller.progressHandler.removeCallbacksAndMessages(null);
          }
          controller.showDownloadButton();
          ViewController viewController = controller.getController();
          if (viewController != null) {
            // The downloader's resultDesc is shown as the error message.
            ToastUtil.showToast(viewController.getContext(), resultDesc);
          }
          break;
      }
    }
  }

  /**
   * Inflates the layout without a parent and caches its child views in fields that the state
   * methods below update. isInstalled chooses which button label appears first.
   */
  private void initViews(boolean isInstalled) {
    final Context context = controller.getContext();
    LayoutInflater inflater = LayoutInflater.from(context);
    int resLayoutId =
        ResourceUtil.getLayoutId(context, "bdp_controller_account_login_wanke_download_ft");
    contentView = inflater.inflate(resLayoutId, null);
    hintText = (TextView) contentView.findViewById(ResourceUtil.getId(context, "tv_hint"));
    progressText = (TextView) contentView.findViewById(ResourceUtil.getId(context, "tv_progress"));
    hintFrame = (FrameLayout) contentView.findViewById(ResourceUtil.getId(context, "fl_hint"));
    wkIcon = (ImageView) contentView.findViewById(ResourceUtil.getId(context, "iv_wk_ic"));
    animView = (ImageView) contentView.findViewById(ResourceUtil.getId(context, "iv_anim"));
    downloadButton = (FrameLayout) contentView.findViewById(ResourceUtil.getId(context, "ll_download"));

    installText = (TextView) contentView.findViewById(ResourceUtil.getId(context, "tv_download"));
    downloadingText = (TextView) contentView.findViewById(ResourceUtil.getId(context, "tv_downloading"));

    updateViews(isInstalled);
  }

  /**
   * Resets the panel to its idle look: the percentage and the animation are hidden, the hint shows
   * the download hint text, and isInstalled picks the button label.
   */
  private void updateViews(boolean isInstalled) {
    progressText.setVisibility(View.GONE);
    hintText.setVisibility(TextView.VISIBLE);
    if (controller != null) {
      hintText.setText(ResourceUtil.getStringId(controller.getContext(), "bdp_login_wk_download_hint"));
    }

    animView.setVisibility(View.GONE);
    if (isInstalled) {
      hintFrame.setVisibility(View.GONE);
      showInstallButton();
    } else {
      hintFrame.setVisibility(View.VISIBLE);
      showDownloadButton();
    }

    // Each refresh sets a new listener that replaces the previous one, so only one click handler
    // is active at a time.
    downloadButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (installText == null || getController() == null) {
          return;
        }
        // The label text is the only record of the button's state. showInstallButton and
        // showDownloadButton must therefore keep setting the matching string resources.
        String resultDesc = (String) installText.getText();
        // 按钮显示“安装”时安装已下载的apk, 否则开始下载
        if (TextUtils.equals(
            getController().getContext().getResources().getString(ResourceUtil.getStringId(
                getController().getContext(), "bdp_login_wanke_install")), resultDesc)) {
          // The install is skipped when nothing exists at the save path, but the begin-install
          // event is still logged.
          if (isFileExists(WxPayDownloader.getWkSavePath())) {
            ApkUtil.install(getController().getContext(), WxPayDownloader.getWkSavePath());
          }
          ActionLogger.logAction("actionname", "login_kk_install_begin", "sdkvdetail");
          ActionRecorder.getInstance(getController().getActivity()).record("login_kk_install_begin");
        } else {
          // startDownload may return early on a bad URL, yet the click event is still tracked.
          startDownload();

          Hashtable<String, String> hashtable = new Hashtable<String, String>();
          hashtable.put("actionname", "login_kk_install_click");
          AnalyticsTracker.trackEvent("sdkvdetail", hashtable);
          ActionRecorder.getInstance(getController().getActivity()).record("login_kk_install_click");
        }
      }

    });
  }

  private ViewController getController() {
    return controller;
  }

  /**
   * Returns a boxed Boolean that is true whenever anything exists at the path, whether a file or a
   * directory.
   */
  private Boolean isFileExists(String path) {
    File f = new File(path);
    if (f.exists()) {
      return true;
    }
    return false;
  }

  /**
   * The constructor has already inflated the panel, so this normally just calls updateViews, which
   * resets any progress display to the idle state.
   */
  public View getView(boolean isInstalled) {
    if (contentView == null) {
      initViews(isInstalled);
    } else {
      updateViews(isInstalled);
    }
    return contentView;
  }

  private void startDownload() {
    // Example: a value ending in ".apk" passes, while "" or a value ending in ".zip" shows the
    // toast and starts nothing.
    String url = SdkConfig.getInstance().getBindInfo().trim();
    if (TextUtils.isEmpty(url) || !url.endsWith(".apk")) {
      if (controller != null) {
        ToastUtil.showToast(controller.getContext(), "玩刻下载地址为空,或者格式不符合!");
      }
      return;
    }
    if (controller == null) {
      return;
    }
    // The button is disabled first so a second click cannot start a parallel download.
    hideDownloadButton();
    contentLoader = new DownloadInfo();
    wkDownloader = new WxPayDownloader(controller.getContext(), contentLoader);
    wkDownloader.startWkDownload(url, new WankeDownloadController.DownloadCallback(this, DownloadCallback.STATUS_OK));
    beginDownloadProgress();
  }

  /**
   * Replaces the percentage with the success text and, when the animation was prepared, swaps the
   * spinning image for the done drawable.
   */
  private void showDownloadSucceeded() {
    if (hintText != null && controller != null) {
      hintText.setText(ResourceUtil.getStringId(controller
          .getContext(), "bdp_account_download_succeed"));
      hintText.setVisibility(View.VISIBLE);
    }
    if (progressText != null) {
      progressText.setVisibility(View.GONE);
    }
    // clearAnimation runs before the background change; otherwise the rotation would keep playing
    // on the done image.
    if (animView != null & animation != null && controller != null) {
      animView.clearAnimation();
      animView.setBackgroundResource(ResourceUtil.getDrawableId(controller
          .getContext(), "bdp_login_wk_download_ok"));
    }
  }

  private void hideDownloadButton() {
    if (installText == null || downloadingText == null || controller == null) {
      return;
    }
    installText.setVisibility(View.GONE);
    downloadingText.setVisibility(View.VISIBLE);
    // The button stays disabled until the callback runs showInstallButton or showDownloadButton.
    downloadButton.setEnabled(false);
  }

  /**
   * The label text set here is what the click handler compares against when it decides to install.
   */
  private void showInstallButton() {
    if (installText == null || controller == null || downloadingText == null) {
      return;
    }
    installText.setText(ResourceUtil.getStringId(
        controller.getContext(), "bdp_login_wanke_install"));
    installText.setVisibility(View.VISIBLE);
    downloadingText.setVisibility(View.GONE);
    downloadButton.setEnabled(true);
  }

  private void showDownloadButton() {
    if (installText == null || controller == null || downloadingText == null) {
      return;
    }
    installText.setText(ResourceUtil.getStringId(
        controller.getContext(), "bdp_login_wanke_download"));
    installText.setVisibility(View.VISIBLE);
    downloadingText.setVisibility(View.GONE);
    downloadButton.setEnabled(true);
  }

  /**
   * 获取进度
   */
  public double getProgress() {
    // Returns 0 while the length is unknown (zero or negative), which also avoids dividing by
    // zero. Example: 512 of 2048 bytes gives 0.25. The division is done in float, so the result
    // has float precision.
    if (contentLoader == null || contentLoader.getContentLen() <= 0) {
      return 0d;
    }
    return (float) contentLoader.getCompletedLen() / (float) contentLoader.getContentLen();
  }

  private void setProgressText(String text) {
    if (progressText != null) {
      progressText.setText(text);
    }
  }

  /**
   * Shows "0%" and the spinning image, then starts a fresh 200 ms poll loop. The view updates are
   * skipped when views or the controller are missing, but polling still starts.
   */
  public void beginDownloadProgress() {
    if (progressText != null && controller != null && animView != null) {
      progressText.setText("0%");
      progressText.setVisibility(View.VISIBLE);
      hintText.setVisibility(View.INVISIBLE);
      animView.setVisibility(View.VISIBLE);
      prepareAnimation();
      animView.startAnimation(animation);
    }
    // Clears the previous loop so only one handler posts messages at a time.
    if (progressHandler != null) {
      progressHandler.removeCallbacksAndMessages(null);
    }
    // 每200毫秒刷新一次下载进度
    progressHandler = new ProgressHandler(this);
    progressHandler.sendEmptyMessageDelayed(1, 200);
  }

  /**
   * The animation is loaded once and reused across downloads, and the linear interpolator keeps
   * its speed constant.
   */
  private void prepareAnimation() {
    if (animation == null) {
      animation = AnimationUtils.loadAnimation(controller.getContext(),
          ResourceUtil.getAnimId(controller.getContext(), "download_wk_anim"));
      animation.setInterpolator(new LinearInterpolator());
    }
  }

  /**
   * Only the downloader is told to stop; no view state changes here.
   */
  public void cancelDownload() {
    if (wkDownloader != null) {
      wkDownloader.stopDownload();
    }
  }
}
