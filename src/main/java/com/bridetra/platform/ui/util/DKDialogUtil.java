/*
 * One shared instance builds two dialogs from resource names looked up through ResourceUtil. The
 * first is a confirm dialog before downloading off Wi-Fi. The second is the exit dialog, whose
 * grid shows the exit answer's items through BackAdAdapter. Both report the user's choice through
 * DialogCallBack, true to go on and false to cancel.
 */
package com.bridetra.platform.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.GridView;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.bridetra.platform.adapter.BackAdAdapter;
import com.bridetra.platform.bean.BackADInfo;
import com.bridetra.platform.ui.data.BackAdResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform's dialogs: the exit dialog with its recommended games and the download
 * confirmation off Wi-Fi.
 */
public class DKDialogUtil {
    private static final DKDialogUtil instance = new DKDialogUtil();

    public static DKDialogUtil getInstance() {
        return instance;
    }

    /** Asks before a download on a network that is not Wi-Fi. */
    public void showDownloadConfirmDialog(Context context, final DialogCallBack callBack) {
        // Each button calls back once with its choice; closing the dialog another way, such as the
        // back key, makes no callback.
        new AlertDialog.Builder(context)
                .setMessage(ResourceUtil.getStringId(context, "dk_download_nowifi_confirm"))
                .setPositiveButton(ResourceUtil.getStringId(context, "dk_download_confirm"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callBack.callBack(true);
                            }
                        })
                .setNegativeButton(ResourceUtil.getStringId(context, "dk_cancel"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callBack.callBack(false);
                            }
                        })
                .show();
    }

    /**
     * The exit dialog: the answer's games or banners in a grid (none without an answer), exit
     * (callback true) and cancel (false).
     */
    public Dialog showExitDialog(Activity activity, BackAdResponse ads, final DialogCallBack callBack) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceUtil.getLayoutId(activity, "dk_dialog_back_game"));
        // An answer with a nonzero error code or no list gives an empty grid, but the dialog still
        // opens with its two buttons.
        List<BackADInfo> list = ads == null || ads.getErrorCode() != 0 || ads.getAdList() == null
                ? new ArrayList<BackADInfo>() : ads.getAdList();
        int type = 0;
        try {
            // A missing or non-numeric advType gives type 0: Integer.parseInt throws
            // NumberFormatException for null as well as for text such as "x", so "2" gives 2 and
            // null gives 0.
            type = ads == null ? 0 : Integer.parseInt(ads.getAdvType());
        } catch (NumberFormatException e) {
            type = 0;
        }
        GridView grid = (GridView) dialog.findViewById(ResourceUtil.getId(activity, "dk_gv_back_game"));
        grid.setAdapter(new BackAdAdapter(list, activity, type, dialog));
        dialog.findViewById(ResourceUtil.getId(activity, "dk_btn_dialog_back")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the callback, so it is already closed
                        // when the host acts on the answer.
                        dialog.dismiss();
                        callBack.callBack(true);
                    }
                });
        dialog.findViewById(ResourceUtil.getId(activity, "dk_btn_dialog_cancel")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        callBack.callBack(false);
                    }
                });
        dialog.show();
        // The shown dialog is returned so the caller can dismiss it itself.
        return dialog;
    }
}
