/*
 * Renders one download task as a list row with an icon, title, progress and action controls, and
 * keeps it current while the row is on screen. setDownloadEntity looks up the live record from the
 * shared download service by game id, turns its status into one of this view's own state codes,
 * and setButtonUI draws that state. The click handlers read the same mStatus field to choose
 * between pause, resume, install and open. While attached, a MessageHelper feeds download, install
 * and network messages into onReceiveMessage, which redraws the row through setButtonUI. The
 * constructor inflates the layout, so the child views exist before any binding call.
 */
package com.bridetra.platform.kwdownload.weight;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.NetworkUtils;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.InstallDialog;
import com.bridetra.platform.download.DownloadService;
import com.bridetra.platform.kwdownload.DownloadRecord;
import com.bridetra.platform.kwdownload.DownloadServiceManager;
import com.bridetra.platform.kwdownload.bean.DownloadEntity;
import com.bridetra.platform.kwdownload.message.Message;
import com.bridetra.platform.kwdownload.message.MessageCallback;
import com.bridetra.platform.kwdownload.message.MessageHelper;
import com.bridetra.platform.kwdownload.message.MessageType;
import com.bridetra.platform.kwdownload.utils.FileUtil;
import com.bridetra.platform.kwdownload.utils.PackageUtil;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Implements MessageCallback so the MessageHelper created in onAttachedToWindow can deliver
 * messages to onReceiveMessage.
 */
public class DownloadingView extends LinearLayout implements MessageCallback {

    public Context mContext;

    public RelativeLayout mLlDownloadActionCancel;
    public TextView mDownloadCancel;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView percentText;

    public ImageView ivDownloadStatus;
    public TextView tvDownloadStatus;
    public LinearLayout mLlAction;
    public Button btnDownloadStatus;
    public ImageView mImageView;
    public TextView mTitle;

    /**
     * The record this row shows. Every handler that acts on a task needs it non-null. A
     * DOWNLOADING message for the same game id replaces it, so progress reads the newest lengths
     * and speed.
     */
    public DownloadRecord mDownloadRecord;

    public File mFile;

    /**
     * Fetched each time setDownloadEntity runs. When it is null, the handlers that check it do
     * nothing.
     */
    public DownloadService mDownloadService;
    public String mPkg;
    /**
     * Current display state, holding one of the DOWNLOAD_ codes below. It starts as
     * DOWNLOAD_START, which setButtonUI has no case for, so an unbound row keeps its layout
     * defaults. Most click handlers dispatch on this value.
     */
    public int mStatus = DOWNLOAD_START;
    public MessageHelper mMessageHelper;

    public DownloadingView(Context context) {
        this(context, null);
    }

    public DownloadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * If the service or the entity's record is null, the lookup is skipped and mDownloadRecord
     * keeps whatever it held before. A row bound a second time can therefore go on showing the
     * earlier record.
     */
    public void setDownloadEntity(DownloadEntity downloadEntity) {
        mDownloadService = DownloadServiceManager.getInstance().getDownloadService();
        if (mDownloadService != null && downloadEntity.getDownloadRecord() != null) {
            mDownloadRecord = mDownloadService
                    .getDownloadRecordById(downloadEntity.getDownloadRecord().getGameId());
        }

        if (mDownloadRecord != null) {
            Picasso.with(getContext()).load(mDownloadRecord.getIconUrl()).into(mImageView);
            setProgress();
            mTitle.setText(mDownloadRecord.getGameName());

            // record status: 0 waiting, 1 downloading, 2 paused, 3 finished, 4 failed
            int status = mDownloadRecord.getStatus();
            if (status == DownloadRecord.STATE_PREPARE) {
                mStatus = DOWNLOAD_PARPARE;
            } else if (status == DownloadRecord.STATE_DOWNLOADING) {
                mStatus = DOWNLOAD_DOWNLOADING;
            } else if (status == DownloadRecord.STATE_ERROR) {
                mStatus = DOWNLOAD_ERROR;
            } else if (status == DownloadRecord.STATE_STOP) {
                mStatus = DOWNLOAD_PAUSE;
            } else if (status == DownloadRecord.STATE_COMPLETE) {
                // A finished record maps to whatever checkInstalledUpToDate returns, which
                // setButtonUI is expected to match to DOWNLOAD_INSTALL or DOWNLOAD_OPEN; any other
                // value leaves the controls as the layout set them.
                mStatus = PackageUtil.checkInstalledUpToDate(
                        getContext(), mDownloadRecord.getPackageName(),
                        mDownloadRecord.getVersionCode());
            }

            // A task stored as downloading is shown as paused when there is no network, so the row
            // offers resume instead of pause.
            if (mStatus == DOWNLOAD_DOWNLOADING) {
                boolean isNetWorkAvailable = NetworkUtils.isNetworkAvailable(getContext());
                if (!isNetWorkAvailable) {
                    mStatus = DOWNLOAD_PAUSE;
                }
            }


            // setButtonUI stores the value it is given back into mStatus. The click handlers then
            // act on exactly the state that is drawn.
            setButtonUI(mStatus);
        }

        optShow(downloadEntity.isOpt_falg());
    }

    /**
     * Integer percentage computed with long arithmetic and truncated. For example, max 600 and
     * current 150 give 150 * 100 / 600 = 25. A zero or negative max returns 0 instead of dividing.
     */
    public int getProgressValue(long max, long current) {
        if (max <= 0) {
            return 0;
        }
        long percent = current * 100 / max;
        return (int) percent;
    }

    /**
     * Inflates the layout, found by resource name, directly into this view, then looks up each
     * child by id name. Every field used by the binding and click code is set here, so no other
     * method may run before it.
     */
    private void init() {
        LayoutInflater.from(getContext())
                .inflate(ResourceUtil.getLayoutId(getContext(),
                        "dk_download_list_item"), this);
        progressBar = (ProgressBar) findViewById(
                ResourceUtil.getId(getContext(),
                        "manager_activity_download_list_item_progress"));
        progressText = (TextView) findViewById(
                ResourceUtil.getId(getContext(),
                        "manager_activity_download_list_item_text_progress"));
        percentText = (TextView) findViewById(ResourceUtil.getId(getContext(),
                "manager_activity_download_list_item_text_percent"));

        mLlAction = (LinearLayout) findViewById(ResourceUtil.getId(
                getContext(), "download_item_action_layout"));
        ivDownloadStatus = (ImageView) findViewById(ResourceUtil.getId(
                getContext(), "download_item_action_iv"));
        tvDownloadStatus = (TextView) findViewById(ResourceUtil.getId(
                getContext(), "download_item_action_tv"));
        btnDownloadStatus = (Button) findViewById(ResourceUtil.getId(
                getContext(), "btn_game_download_text"));
        mImageView = (ImageView) findViewById(ResourceUtil.getId(
                getContext(), "manager_activity_download_list_item_icon"));
        mTitle = (TextView) findViewById(ResourceUtil.getId(getContext(),
                "manager_activity_download_list_item_name"));
        mLlDownloadActionCancel  = (RelativeLayout) findViewById(ResourceUtil.getId(
                getContext(), "download_item_action_cancel"));
        mDownloadCancel = (TextView) findViewById(ResourceUtil.getId(
                getContext(), "download_item_action_cancel_textview"));
        mDownloadCancel.setText("取消下载");

        // Tapping the cancel row itself only hides it, and only when a service and record are
        // bound. The confirmation starts from its text view below.
        mLlDownloadActionCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDownloadService == null || mDownloadRecord == null) {

                } else {
                    mLlDownloadActionCancel.setVisibility(GONE);
                }
            }
        });
        // Tapping the cancel text asks for confirmation before cancelling the task.
        mDownloadCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDownloadService == null || mDownloadRecord == null) {

                } else {
                    showDeleteConfirmDialog();
                }
            }
        });


        // setButtonUI shows this button only for DOWNLOAD_OPEN and DOWNLOAD_INSTALL, so those are
        // the only states handled here.
        btnDownloadStatus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mStatus) {
                    case DOWNLOAD_INSTALL:
                        // A path that is set but points to a missing file removes the task by
                        // package name and shows a toast instead of installing. An empty path
                        // skips this check and goes straight to installApk.
                        if (!TextUtils.isEmpty(mDownloadRecord.getFileDestPath())) {
                            File apkFile = new File(mDownloadRecord.getFileDestPath());
                            if (!apkFile.exists()) {
                                mDownloadService.removeDownloadTask(
                                        mDownloadRecord.getPackageName());
                                ToastUtil.show(getContext(), "文件不存在");
                                return;
                            }
                        }
                        PackageUtil.installApk(getContext(), mDownloadRecord.getFileDestPath(),
                                mDownloadRecord);
                        break;
                    case DOWNLOAD_OPEN:
                        PackageUtil.startApp(getContext(), mDownloadRecord.getPackageName());
                        break;
                }
            }
        });
        // The icon is visible in the waiting, downloading, paused and error states. Error and
        // paused both resume the task, downloading pauses it, and waiting has no case, so a tap
        // does nothing then.
        ivDownloadStatus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDownloadService == null || mDownloadRecord == null) {
                    return;
                }
                switch (mStatus) {
                    case DOWNLOAD_ERROR:
                        mDownloadService.resumeDownloadTask(getContext(), mDownloadRecord);
                        break;
                    case DOWNLOAD_DOWNLOADING:
                        mDownloadService.pauseDownloadTask(mDownloadRecord.getGameId());
                        break;
                    case DOWNLOAD_INSTALL:
                        if (!TextUtils.isEmpty(mDownloadRecord.getFileDestPath())) {
                            File apkFile = new File(mDownloadRecord.getFileDestPath());
                            if (!apkFile.exists()) {
                                mDownloadService.removeDownloadTask(
                                        mDownloadRecord.getPackageName());
                                ToastUtil.show(getContext(), "文件不存在");
                                return;
                            }
                        }
                        PackageUtil.installApk(getContext(), mDownloadRecord.getFileDestPath(),
                                mDownloadRecord);
                        break;
                    case DOWNLOAD_OPEN:
                        PackageUtil.startApp(getContext(), mDownloadRecord.getPackageName());
                        break;
                    case DOWNLOAD_PAUSE:
                        mDownloadService.resumeDownloadTask(getContext(), mDownloadRecord);
                        break;
                }
            }
        });

        // Tapping anywhere else on the row toggles the cancel row between shown and hidden.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除下载
                if (mLlDownloadActionCancel.getVisibility() == GONE) {
                    mLlDownloadActionCancel.setVisibility(VISIBLE);
                } else {
                    mLlDownloadActionCancel.setVisibility(GONE);
                }


            }
        });
    }

    /**
     * Only requests a redraw. What is shown comes from setButtonUI.
     */
    private void optShow(boolean flag) {
        invalidate();
    }

    /**
     * Each case sets the status text, which of the icon or the button is visible, and the icon
     * image and label. Any status without a case leaves the controls as they were.
     */
    private void setButtonUI(int status) {
        mStatus = status;
        // Reset on every call because the error case hides the progress row.
        progressText.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        switch (mStatus) {
            case DOWNLOAD_OPEN:
                percentText.setText("下载完成");
                ivDownloadStatus.setVisibility(GONE);
                tvDownloadStatus.setVisibility(GONE);
                btnDownloadStatus.setVisibility(VISIBLE);
                btnDownloadStatus.setTextColor(Color.parseColor("#ffffff"));
                btnDownloadStatus.setText(
                        ResourceUtil.getStringId(getContext(),
                                "dk_open_game"));
                ivDownloadStatus.setImageResource(ResourceUtil.getDrawableId(getContext(),
                        "dk_btn_download_retry_selector"));
                tvDownloadStatus.setText(ResourceUtil.getStringId(getContext(),
                        "dk_open_game"));
                break;
            case DOWNLOAD_INSTALL:
                percentText.setText("下载完成");
                ivDownloadStatus.setVisibility(GONE);
                tvDownloadStatus.setVisibility(GONE);
                btnDownloadStatus.setVisibility(VISIBLE);
                btnDownloadStatus.setTextColor(Color.parseColor("#ffffff"));
                btnDownloadStatus.setText(ResourceUtil.getStringId(getContext(),
                        "dk_install"));
                // Once the download is finished, the text shows the file length on both sides, for
                // example "12 MB/12 MB", and the bar is filled to 100.
                if (progressBar != null) {
                    progressBar.setProgress(100);
                    progressText.setText(
                            FileUtil.formatFileSize(
                                    getContext(), mDownloadRecord.getFileLength())
                                    + "/" + FileUtil.formatFileSize(
                                    getContext(), mDownloadRecord.getFileLength()));
                }

                ivDownloadStatus.setImageResource(
                        ResourceUtil.getDrawableId(getContext(),
                                "dk_btn_download_install_selector"));
                tvDownloadStatus.setText(ResourceUtil.getStringId(getContext(),
                        "dk_install"));
                break;
            // Refreshes the bar and texts from mDownloadRecord, which a DOWNLOADING message may
            // have just replaced.
            case DOWNLOAD_DOWNLOADING:
                setProgress();
                ivDownloadStatus.setVisibility(VISIBLE);
                tvDownloadStatus.setVisibility(VISIBLE);
                btnDownloadStatus.setVisibility(GONE);
                ivDownloadStatus.setImageResource(
                        ResourceUtil.getDrawableId(getContext(),
                                "dk_btn_download_pause_selector"));
                tvDownloadStatus.setText(
                        ResourceUtil.getStringId(getContext(), "dk_label_pause"));
                break;

            case DOWNLOAD_ERROR:
                ivDownloadStatus.setVisibility(VISIBLE);
                tvDownloadStatus.setVisibility(VISIBLE);
                btnDownloadStatus.setVisibility(GONE);
                percentText.setText(
                        ResourceUtil.getStringId(getContext(), "dk_download_failed_and_try"));
                // The error state hides the progress row; the other states show it again.
                progressText.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                ivDownloadStatus.setImageResource(
                        ResourceUtil.getDrawableId(getContext(),
                                "dk_btn_download_retry_selector"));
                tvDownloadStatus.setText(ResourceUtil.getStringId(getContext(),
                        "dk_try_again"));
                break;
            // The waiting state keeps whatever progress was drawn last and only replaces the
            // status text.
            case DOWNLOAD_PARPARE:
                ivDownloadStatus.setVisibility(VISIBLE);
                tvDownloadStatus.setVisibility(VISIBLE);
                btnDownloadStatus.setVisibility(GONE);
                ivDownloadStatus.setImageResource(
                        ResourceUtil.getDrawableId(getContext(),
                                "dk_btn_download_pending_selector"));
                tvDownloadStatus.setText(
                        ResourceUtil.getStringId(getContext(), "dk_label_waiting"));
                percentText.setText("等待下载");
                break;
            case DOWNLOAD_PAUSE:
                percentText.setText("已暂停");
                ivDownloadStatus.setVisibility(VISIBLE);
                tvDownloadStatus.setVisibility(VISIBLE);
                btnDownloadStatus.setVisibility(GONE);
                ivDownloadStatus.setImageResource(
                        ResourceUtil.getDrawableId(getContext(),
                                "dk_btn_download_resume_selector"));
                tvDownloadStatus.setText(
                        ResourceUtil.getStringId(getContext(), "dk_resume"));
                Log.e("majia", "暂停下载");
                break;
        }
    }

    /**
     * A file length of 0 means the size is not known yet, so the row shows the waiting text with
     * an empty bar. This also avoids dividing by zero.
     */
    private void setProgress() {
        if (mDownloadRecord.getFileLength() == 0) {
            percentText.setText("等待下载");
            progressBar.setProgress(0);
            progressText.setText("");
        } else {
            // Truncated percentage of bytes received. For example, 3 MB of 12 MB gives 100 * 3 /
            // 12 = 25. The status text shows speed per second instead of a percent.
            int progress = (int) (100 * mDownloadRecord.getDownloadedLength()
                    / mDownloadRecord.getFileLength());
            percentText.setText(
                    FileUtil.formatFileSize(getContext(), mDownloadRecord.getDownloadSpeed())
                            + "/s");
            progressBar.setProgress(progress);
            progressText.setText(
                    FileUtil.formatFileSize(getContext(), mDownloadRecord.getDownloadedLength())
                            + "/" + FileUtil.formatFileSize(getContext(),
                            mDownloadRecord.getFileLength()));
        }
    }

    /**
     * Builds a new helper on every attach and subscribes to nine message types. registerMessages
     * comes last, after every type has been attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mMessageHelper = new MessageHelper();
        mMessageHelper.setMessageCallback(this);

        mMessageHelper.attachMessage(MessageType.DOWNLOAD_PAREPARE);
        mMessageHelper.attachMessage(MessageType.DOWNLOAD_CANCEL);
        mMessageHelper.attachMessage(MessageType.DOWNLOAD_DOWNLOADING);
        mMessageHelper.attachMessage(MessageType.DOWNLOAD_PAUSE);
        mMessageHelper.attachMessage(MessageType.DOWNLOAD_ERROR);
        mMessageHelper.attachMessage(MessageType.DOWNLOAD_COMPLETE);
        mMessageHelper.attachMessage(MessageType.PACKAGE_INSTALL);
        mMessageHelper.attachMessage(MessageType.NET_SWITCH_WIFI);
        mMessageHelper.attachMessage(MessageType.NET_SWITCH_NON);

        mMessageHelper.registerMessages();
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregisters and clears before calling super, so no message reaches the row after it
        // leaves the window.
        mMessageHelper.unregisterMessages();
        mMessageHelper.clearMessages();
        super.onDetachedFromWindow();
    }

    @Override
    public void onReceiveMessage(Message message) {
        // Messages are ignored until a record is bound, because every case compares against it.
        if (mDownloadRecord == null) {
            return;
        }
        if (message.mType == MessageType.OPT_TRUE) {
            Logger.log("download", "optShow---->" + mDownloadRecord.getGameName());
        }

        switch (message.mType) {
            case PACKAGE_INSTALL:
                // For an install message the payload is a package name string. A match means the
                // installed app can be opened.
                mPkg = (String) message.mData;
                if (mPkg.equals(mDownloadRecord.getPackageName())) {
                    setButtonUI(DOWNLOAD_OPEN);
                }
                break;
            case DOWNLOAD_ERROR:
                // For error, waiting and pause messages, the payload is unboxed as a long game id.
                if ((long) message.mData == mDownloadRecord.getGameId()) {
                    setButtonUI(DOWNLOAD_ERROR);
                }
                break;

            case DOWNLOAD_PAREPARE:
                if ((long) message.mData == mDownloadRecord.getGameId()) {
                    setButtonUI(DOWNLOAD_PARPARE);

                }
                break;

            case DOWNLOAD_PAUSE:
                if ((long) message.mData == mDownloadRecord.getGameId()) {
                    setButtonUI(DOWNLOAD_PAUSE);
                }
                break;

            case DOWNLOAD_DOWNLOADING:
                // For downloading messages the payload is a whole DownloadRecord. It replaces the
                // bound one before redrawing, so setProgress uses its lengths and speed.
                DownloadRecord record = (DownloadRecord) message.mData;
                if (record.getGameId() == mDownloadRecord.getGameId()) {
                    mDownloadRecord = record;
                    setButtonUI(DOWNLOAD_DOWNLOADING);
                }
                break;

            case DOWNLOAD_COMPLETE:
                // The completed record is only compared by game id and not stored. The install
                // view therefore reads the file length from the record already bound.
                if (((DownloadRecord) message.mData).getGameId() == mDownloadRecord.getGameId()) {
                    setButtonUI(DOWNLOAD_INSTALL);
                }
                break;

            // On a switch to Wi-Fi, the status is read fresh from the service, not from the bound
            // record, and only a stopped task is resumed.
            case NET_SWITCH_WIFI:
                if (mDownloadService != null) {
                    DownloadRecord downloadRecord = mDownloadService
                            .getDownloadRecordById(mDownloadRecord.getGameId());
                    if (downloadRecord != null && downloadRecord.getStatus() == DownloadRecord.STATE_STOP) {
                        mDownloadService.resumeDownloadTask(getContext(), downloadRecord);
                    }
                }

                break;

            // On losing the network, a task that is downloading or waiting is paused, again judged
            // by the record the service returns.
            case NET_SWITCH_NON:
                if (mDownloadService != null) {
                    DownloadRecord downloadRecord = mDownloadService
                            .getDownloadRecordById(mDownloadRecord.getGameId());

                    if (downloadRecord != null) {
                        if (downloadRecord.getStatus() == DownloadRecord.STATE_DOWNLOADING
                                || downloadRecord.getStatus() == DownloadRecord.STATE_PREPARE) {
                            mDownloadService.pauseDownloadTask(mDownloadRecord.getGameId());
                        }
                    }

                }

                break;
        }
    }

    /**
     * These are the view's own state codes, separate from the DownloadRecord STATE_ values.
     * setDownloadEntity translates the record values into these.
     */
    public static final int DOWNLOAD_START = 1;
    public static final int DOWNLOAD_DOWNLOADING = 4;
    public static final int DOWNLOAD_ERROR = 6;
    public static final int DOWNLOAD_INSTALL = 7;
    public static final int DOWNLOAD_OPEN = 8;
    public static final int DOWNLOAD_PARPARE = 2;
    public static final int DOWNLOAD_PAUSE = 5;


    /**
     * The dialog's cancel button only closes it. The confirm button cancels the task by game id
     * and then closes it.
     */
    private void showDeleteConfirmDialog() {

        final InstallDialog dialog = new InstallDialog(getContext());
        SpannableString contentString = new SpannableString("是否删除当前下载任务");
        dialog.setTitle("删除确认");
        dialog.setContent(contentString.toString());
        dialog.setButtonA("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setButtonB("确定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDownloadService.cancelDownloadTask(mDownloadRecord.getGameId());
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
