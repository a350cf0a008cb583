/*
 * Holds the cashier's activity notices. load asks PayRequests.fetchActivities for them and
 * replaces items only on result code 0 with a non-null visible list. getItems, getNotices,
 * hasNotices and isShowNotice all read that one list. release drops the cashier, so later loads
 * return at once.
 */
package com.baidu.platformsdk.pay.cashier.activity;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.api.PayRequests;
import com.baidu.platformsdk.pay.cashier.CashierController;
import com.baidu.platformsdk.pay.coder.ActivityItem;
import com.baidu.platformsdk.pay.coder.ActivityResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The cashier's activity notices: loaded from the pay server (the activities with text), shown as
 * a marquee above the cashier while there are any.
 */
public class NoticeInfo {

    private CashierController cashier;
    /**
     * Starts as an empty list, so hasNotices is false rather than failing before any load.
     */
    private List<ActivityItem> items = new ArrayList<ActivityItem>();
    private boolean loading;

    public NoticeInfo(CashierController cashier) {
        this.cashier = cashier;
    }

    public void load() {
        if (cashier == null || loading) {
            return;
        }
        // loading takes the returned sent flag, so a request that was not sent leaves it false and
        // a later load can try again.
        loading = PayRequests.fetchActivities(cashier.getContext(), new ResultCallback<ActivityResult>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, ActivityResult data) {
                // Cleared on every result, success or not, so the next load can send.
                loading = false;
                // On a failure or a null list, the items from the previous load stay.
                if (resultCode == 0 && data != null && data.getVisibleActivities() != null) {
                    items = data.getVisibleActivities();
                }
            }
        });
    }

    public void release() {
        cashier = null;
    }

    public List<ActivityItem> getItems() {
        return items;
    }

    public List<ActivityItem> getNotices() {
        return items;
    }

    public boolean hasNotices() {
        return !items.isEmpty();
    }

    public boolean isShowNotice() {
        return hasNotices();
    }
}
