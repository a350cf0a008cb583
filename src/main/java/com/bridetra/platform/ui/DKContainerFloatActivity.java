/*
 * Hosts a floating panel view chosen from the launching intent's view id, keeps each added
 * DKBaseView on a stack, and forwards lifecycle calls and the back key to the view it built. Two
 * broadcast receivers, registered in onCreate and unregistered in onDestroy, let other components
 * close the activity or start a picture upload. An upload broadcast stores the target url and JSON
 * and offers camera or gallery. onActivityResult then downscales the chosen image, writes it to a
 * fixed temporary file and hands it to NetManager, with this activity as the listener for the
 * reply. Every call to finish also broadcasts a close action.
 */
package com.bridetra.platform.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.ToastUtil;

import com.bridetra.platform.floatview.FloatReservedView;
import com.bridetra.platform.floatview.FloatView;
import com.bridetra.platform.model.BaseModel;
import com.bridetra.platform.model.ExitInfo;
import com.bridetra.platform.net.INetListener;
import com.bridetra.platform.net.NetManager;
import com.bridetra.platform.util.AppInfoUtil;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.DkNoProguard;
import com.bridetra.platform.util.Logger;
import com.bridetra.platform.view.DKBaseView;
import com.bridetra.platform.view.ProcessState;
import com.bridetra.platform.view.ProcessType;
import com.bridetra.platform.view.ViewCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Stack;

import org.json.JSONException;

/**
 * Implements ViewCallback so hosted views can ask for back navigation or data updates, and
 * INetListener so the upload result comes back here.
 */
@SuppressLint("SimpleDateFormat")
public class DKContainerFloatActivity extends FragmentActivity implements ViewCallback,
        INetListener,DkNoProguard  {

    public RelativeLayout mViewContainer;
    /**
     * Views pushed by addView, newest on top. findPenultView and findLastView read it by index,
     * and back navigation pops it.
     */
    public Stack<DKBaseView> mViewStack;
    /**
     * Written only by onUICommand for commands other than back.
     */
    public int mViewId;
    /**
     * The view built by initView. Lifecycle forwarding, onNetResponse and the back key go to this
     * view, not to whatever is on top of the stack.
     */
    public DKBaseView mBaseView = null;
    /**
     * Set together with json by UploadBroadcastReceiver and read by uploadImg, which sends nothing
     * while either is null.
     */
    public String url;
    public String json;
    public UploadBroadcastReceiver uploadReceived;
    public CloseReceiver closeReceiver;
    public boolean isRegist = false;

    public Bitmap mBitmap;
    /**
     * Static handle set at the end of onCreate, so it refers to the most recently created
     * instance.
     */
    public static Context dkContainerContext;
    public static final String TAG = "DKContainerActivity";
    public static Logger mLogger = Logger.getLogger(DKContainerFloatActivity.class
            .getName());
    /**
     * Action matched by CloseReceiver; any matching broadcast finishes this activity.
     */
    public static String action="com.bridetra.close";
    /**
     * Action matched by UploadBroadcastReceiver to open the image source dialog.
     */
    public static String uploadAction="com.bridetra.uploadimg";
    /**
     * Built once when the class loads. mkdir creates only the last path segment, so its parent
     * directories must already exist.
     */
    public static final File PHOTO_DIR = new File(AppInfoUtil.photoDirPath);
    /**
     * Holds the camera's output target first, then is replaced by the tmp.jpg file that is
     * actually uploaded.
     */
    public File mCurrentPhotoFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.getLogger("DKContainerActivity").verbose("onCreate");
        super.onCreate(savedInstanceState);
        // 通过SDK_VIEW_ID创建需要展现给用户的View

        setContentView(ResourceUtil.getLayoutId(this, "dk_container"));
        mViewContainer = (RelativeLayout) findViewById(ResourceUtil.getId(
                this, "dk_viewcontainer"));

        mViewStack = new Stack<DKBaseView>();
        // A missing extra yields 0. If the id matches neither float state, no view is built and
        // the container stays empty.
        int viewId = getIntent().getIntExtra("sdk_view_id", 0);
        getIntent().getIntExtra("auto_login_state", 0);
        // 悬浮窗口
        if (ProcessState.VT_FloatView.getValue() == viewId) {
            String data = getIntent().getStringExtra("dk_operate_url");
            initView(ProcessState.VT_FloatView, data);
        } else if (ProcessState.VT_FloatReservedView.getValue() == viewId) {
            String data = getIntent().getStringExtra("dk_operate_url");
            initView(ProcessState.VT_FloatReservedView, data);
        }
        // Stretches the window to full size after the content view is set.
        getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        
        // Both receivers are registered on every create and paired with the unregister calls in
        // onDestroy.
        registCloseReceiver();

        registUploadReceiver();

        dkContainerContext = this;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void registCloseReceiver() {
        closeReceiver = new CloseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        registerAppReceiver(closeReceiver, filter);
    }
    
    private void registUploadReceiver() {
        uploadReceived = new UploadBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(uploadAction);
        registerAppReceiver(uploadReceived, filter);
    }

    /** Only this app may send these broadcasts: not exported from API 33, a signature permission before. */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".permission.APP_BROADCAST", null);
        }
    }

    /**
     * Unregisters both receivers, not only the upload one. Each is skipped when it was never
     * created.
     */
    private void unRegistUploadReceiver() {
        if (uploadReceived != null)
            unregisterReceiver(uploadReceived);
        if (closeReceiver != null)
            unregisterReceiver(closeReceiver);
    }

    /**
     * Caches the screen size in Constants on first use, with 0 meaning not yet read, so later
     * rotations keep the first values. Portrait (width < height) keeps a full-width window.
     * Otherwise the width is set to the screen height, e.g. for 1920x1080 the window becomes 1080
     * wide.
     */
    private void setOrientation(Configuration newConfig) {
        if (Constants.screen_height == 0) {
            Constants.screen_height = DeviceUtils.getScreenHeight(this);
        }
        if (Constants.screen_width == 0) {
            Constants.screen_width = DeviceUtils.getScreenWidth(this);
        }
        Log.i("setOrientation", "width = " + Constants.screen_width + "-----"
                + "height = " + Constants.screen_height);
        if (Constants.screen_width < Constants.screen_height) {
            WindowManager.LayoutParams attributes = this.getWindow()
                    .getAttributes();
            if (attributes == null) {
                attributes = new WindowManager.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            } else {
                attributes.width = LayoutParams.MATCH_PARENT;
            }

            this.getWindow().setAttributes(attributes);

        } else {
            WindowManager.LayoutParams attributes = this.getWindow()
                    .getAttributes();
            int width = Constants.screen_height;
            if (attributes == null) {
                attributes = new WindowManager.LayoutParams(width,
                        LayoutParams.MATCH_PARENT);
            } else {
                attributes.width = width;
            }

            this.getWindow().setAttributes(attributes);
        }
    }

    @Override
    public void initView(ProcessState viewType, Object data) {
        // For any other state mBaseView keeps its previous value, so a non-null earlier view is
        // initialised and added again.
        switch (viewType) {
        case VT_FloatView:
            mBaseView = new FloatView(this);
            break;
        case VT_FloatReservedView:
            mBaseView = new FloatReservedView(this);
            break;
        default:
            break;

        }
        if (mBaseView != null) {
            addView(data, mBaseView);
        }
    }

    public void addView(Object data, DKBaseView view) {
        // Data is applied before the view is attached. removeAllViews keeps exactly one view
        // visible, while the stack keeps every view pushed, including repeats.
        view.initWithData(data);
        mViewContainer.removeAllViews();
        mViewContainer.addView(view.getView(), LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        pushView(view);
    }

    public void clearViewStack() {
        // Only drops the references; views below the top never receive onDestroy.
        while (!mViewStack.isEmpty()) {
            mViewStack.pop();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        unRegistUploadReceiver();
        // Only the view built by initView is told to destroy, not the other stacked views.
        if (mBaseView != null) {
            mBaseView.onDestroy();
        }
        mLogger.debug("onDestroy");
        clearViewStack();
    }

    public void onPause() {
        super.onPause();

        // Hides the keyboard before the view pauses, so it is not left open when the panel loses
        // focus.
        hideKeyBoard();

        if (mBaseView != null) {
            mBaseView.onPause();
        }

        mLogger.debug("onPause");
    }

    public void onStop() {
        super.onStop();
        if (mBaseView != null) {
            mBaseView.onStop();
        }
        hideKeyBoard();
        mLogger.debug("onStop");
    }

    public void onResume() {
        super.onResume();

        if (mBaseView != null) {
            mBaseView.onResume();
        }

        mLogger.debug("onResume");
    }

    public void onRestart() {
        super.onRestart();
        if (mBaseView != null) {
            mBaseView.onRestart();
        }
        mLogger.debug("onRestart");
    }

    public void onStart() {
        super.onStart();
        if (mBaseView != null) {
            mBaseView.onStart();
        }

        mLogger.debug("onStart");
    }

    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // With no focused view there is no window token, so the keyboard is left as is.
            View view = getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        }
    }

    @Override
    public void onUICommand(ProcessState processState, ProcessType type,
            Object object, int viewId) {
        // Back shows the second-from-top view, then pops the top. For example, stack [A, B]
        // displays A and becomes [A]. With fewer than two views nothing changes.
        if (ProcessType.ET_BackToLastView == type) {
            mLogger.debug(mViewStack.toString());
            DKBaseView currentView = findPenultView();
            if (currentView != null) {
                mViewContainer.removeAllViews();
                mViewContainer.addView(currentView.getView());

                popView();
            }
            mLogger.debug(mViewStack.toString());
        } else {
            mViewId = viewId;
        }
    }

    public void onError(ProcessType type, int errorCode, int viewId) {
    }

    @Override
	public void updateView(ProcessType type, Object object, int viewId) {

        // Ids of 0 or below are ignored before the stack is searched.
        if (viewId <= 0) {
            return;
        }

        // The id is compared with each stacked view's hashCode, from the bottom of the stack
        // upward, and the first match receives the data.
        DKBaseView baseView = findStackedViewById(viewId);

        if (baseView != null) {
            baseView.updateWithData(type, object);
        } else {
            mLogger.debug("update view failed because couldn't find view by viewid");
        }
    }

    private void pushView(DKBaseView view) {
        mViewStack.push(view);
    }

    private void popView() {
        mViewStack.pop();
    }

    private DKBaseView findPenultView() {
        int size = mViewStack.size();
        DKBaseView _findView = null;
        // Returns null unless at least two views are stacked, which keeps get(size - 2) in range.
        if (size > 1) {
            _findView = mViewStack.get(size - 2);
        }
        return _findView;
    }

    private DKBaseView findLastView() {
        int size = mViewStack.size();
        DKBaseView _findView = null;
        // Null on an empty stack, otherwise the top view without removing it.
        if (size > 0) {
            _findView = mViewStack.get(size - 1);
        }
        return _findView;
    }

    private DKBaseView findStackedViewById(int hashCode) {
        Iterator<DKBaseView> iterator = mViewStack.iterator();
        while (iterator.hasNext()) {
            DKBaseView next = iterator.next();
            if (next.hashCode() == hashCode) {
                return next;
            }
        }
        return null;

    }

    @Override
    public void onNetResponse(int requestType, BaseModel result, int payload) {
        // The result is cast to ExitInfo and the error text is shown through the FloatView. A
        // reply without an error string needs no further action.
        ExitInfo info = (ExitInfo) result;

        if (info.getErrorString() != null) {
            ((FloatView) mBaseView).showError(info.getErrorString());
            return;
        }
    }

    @Override
    public void onNetResponseErr(int type, int statusCode, int errorCode,
            String failreason) {
    	// Any failed request shows the upload-failed toast, whatever its status or error code.
    	ToastUtil.showToast(this, "图片上传失败！");
    }

    @Override
    public void onDownLoadProgressCurSize(long curSize, long totalSize,
            int download) {
    }

    @Override
    public void onDownLoadStatus(DownLoadStatus downLoadStatus, int download) {
    }

    public int getViewCount() {
        return mViewStack.size();
    }

    public class CloseReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
        	// Finishing here also sends the ACTION_H5_CLOSE broadcast from the overridden finish.
        	DKContainerFloatActivity.this.finish();
        }
        
    }
    
    public class UploadBroadcastReceiver extends BroadcastReceiver {
        /**
         * These labels are resolved by resource name when the receiver is constructed in onCreate,
         * so the resources must exist by then.
         */
        public String selectImageTitle = getResources().getString(
                ResourceUtil.getStringId(DKContainerFloatActivity.this,
                        "dk_upload_select_image"));
        public String cameraLabel = getResources().getString(
                ResourceUtil.getStringId(DKContainerFloatActivity.this,
                        "dk_upload_from_camera"));
        public String photoLabel = getResources().getString(
                ResourceUtil.getStringId(DKContainerFloatActivity.this,
                        "dk_upload_from_photo"));
        public String cancelLabel = getResources().getString(
                ResourceUtil.getStringId(DKContainerFloatActivity.this,
                        "dk_cancel"));

        @Override
        public void onReceive(Context context, Intent intent) {
            // url and json are overwritten on each broadcast before the dialog opens, so the next
            // upload uses the latest pair. A null intent keeps the previous values.
            if (intent != null) {
                DKContainerFloatActivity.this.url = intent
                        .getStringExtra("upload_url");
                DKContainerFloatActivity.this.json = intent
                        .getStringExtra("json");
            }
            new AlertDialog.Builder(DKContainerFloatActivity.this)
                    .setTitle(selectImageTitle)
                    .setItems(new String[] { cameraLabel, photoLabel },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Indexes follow the order of the item array: 0 is the camera,
                                    // 1 is the gallery. Cancel only dismisses the dialog.
                                    switch (which) {
                                    case 0:
                                        getPicFromCamera();
                                        break;
                                    case 1:
                                        getPicFromPhoto();

                                        break;

                                    default:
                                        break;
                                    }
                                }
                            })
                    .setNegativeButton(cancelLabel, null).show();
        }
    };

    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted literal gives a fixed "tmp" prefix followed by the date and the time to the
        // second, so two captures in the same second get the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'tmp'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    private void getPicFromCamera() {
        String state = Environment.getExternalStorageState();
        // When external storage is not mounted the request is dropped without feedback.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            PHOTO_DIR.mkdir();
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Log.i("gp", Uri.fromFile(mCurrentPhotoFile).toString());
            // The camera writes straight to mCurrentPhotoFile, so onActivityResult reads that file
            // instead of the returned intent. Request code 0 marks the camera path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(mCurrentPhotoFile));
            startActivityForResult(intent, 0);
        }
    }

    private void getPicFromPhoto() {
        // Request code 1 marks the gallery path. An exception while starting the picker, such as
        // no app handling ACTION_PICK, is swallowed.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results stop here, leaving url, json and the files untouched.
        if (resultCode != RESULT_OK)
            return;

        Uri uri = null;
        switch (requestCode) {
        case 0:
            // The camera result relies on the file chosen in getPicFromCamera, which is null if
            // that call returned early.
            if (mCurrentPhotoFile != null) {
                zoomPic(Uri.fromFile(mCurrentPhotoFile));
            }
            break;
        case 1:
            uri = data.getData();
            if (uri != null) {
                zoomPic(uri);
            }
            break;
        }
    }

    private void zoomPic(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so mBitmap is null here and the stream is
            // consumed. That is why a second stream is opened for the real decode.
            options.inJustDecodeBounds = true;
            mBitmap = BitmapFactory.decodeStream(getContentResolver()
                    .openInputStream(uri), null, options);
            int w = options.outWidth;
            int h = options.outHeight;
            Display disp = getWindowManager().getDefaultDisplay();
            int dispWidth = disp.getWidth();
            int dispHeight = disp.getHeight();
            options.inSampleSize = 1;
            // Pixel count in thousands. A 1000x800 image gives 800, and anything above 500
            // triggers the fixed sample size of 4 when the image still fits the display.
            int size = w * h / 1000;
            // Landscape wider than the display scales by (w / dispWidth) * 4 with integer
            // division. For example, 4000 on a 1080-wide display gives 3 * 4 = 12, which the
            // decoder rounds down to 8. Portrait uses height the same way, and a square image
            // always stays at 1.
            if (w > h) {
                if (w > dispWidth) {
                    options.inSampleSize = w / dispWidth * 4;
                } else if (size > 500) {
                    options.inSampleSize = 4;
                }
            } else if (w < h) {
                if (h > dispHeight) {
                    options.inSampleSize = h / dispHeight * 4;
                } else if (size > 500) {
                    options.inSampleSize = 4;
                }
            }
            options.inJustDecodeBounds = false;
            mBitmap = BitmapFactory.decodeStream(getContentResolver()
                    .openInputStream(uri), null, options);
            System.gc();

            if (mBitmap != null) {
                PHOTO_DIR.mkdir();
                // The scaled image always goes to the same tmp.jpg, so an old copy is deleted
                // first and each upload replaces the last one.
                mCurrentPhotoFile = new File(PHOTO_DIR, "tmp.jpg");
                if (mCurrentPhotoFile.exists())
                    mCurrentPhotoFile.delete();
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(
                            mCurrentPhotoFile);
                    // PNG is lossless, so the quality value of 50 has no effect on the output.
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 50, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (Exception e) {

                }
                // The upload is attempted even when writing the file failed, because that
                // exception is swallowed above. Any earlier exception skips the upload entirely.
                uploadImg();
            }
        } catch (Exception e) {
        }
    }

    private void uploadImg() { 
        if (url != null && json != null) {
        	try {
        		// A JSON error here is only printed, and the upload still proceeds with json as
        		// given.
        		AppInfoUtil.appendInfo(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            // The reply arrives at onNetResponse, or at onNetResponseErr on failure, since this
            // activity is passed as the listener.
            NetManager.getHttpConnect().uploadRequest(url,
                    105, json, "Filedata",
                    mCurrentPhotoFile, this);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A FloatView handles back itself and the key is consumed. Otherwise, with more than one
        // stacked view, back is routed through onUICommand using the top view. In all other cases
        // default handling applies, which finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBaseView instanceof FloatView) {
                ((FloatView) mBaseView).onBackPressed();
                return true;
            }
            if (mViewStack.size() > 1) {
                DKBaseView currentView = findLastView();
                onUICommand(currentView.getViewType(),
                        ProcessType.ET_BackToLastView, null,
                        currentView.getViewId());
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void finish() {
        super.finish();
        // Sent after super.finish on every finish path, including the close broadcast and the
        // default back key.
        Intent finishIntent = new Intent("com.bridetra.ACTION_H5_CLOSE");
        sendBroadcast(finishIntent);
    }
}
