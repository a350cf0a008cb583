/*
 * Hosts one of two child views for the balance part of the cashier: a fixed-amount view driven by
 * AccountAmountInfo, or a non-fixed view with a text input. Building either one removes whatever
 * was shown before. Taps in the fixed view arrive as numeric action codes and are forwarded to the
 * presenter's PayListener. onPayStateChanged and onPayConfirm branch on the same two info checks,
 * voucher paying or balance input. They either refresh the fixed view or move the input text
 * between the non-fixed view and the info.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import android.content.Context;
import android.widget.LinearLayout;

import com.baidu.platformsdk.pay.cashier.CashierController;
import com.baidu.platformsdk.pay.coder.PayAmountInfo;
import com.baidu.platformsdk.pay.coder.Voucher;

/**
 * 百度币（券）账户金额支付视图
 */
public class AccountAmountPayView extends LinearLayout {

    public AccountAmountPresenter presenter;

    public AccountAmountFixPayView fixPayView;
    public AccountAmountNonFixPayView nonFixPayView;

    public AccountAmountPayView(Context context, final AccountAmountPresenter presenter) {
        super(context);
        this.presenter = presenter;
    }

    /**
     * 构建固定金额支付视图
     */
    public void buildFixAccountAmountPayView(AccountAmountFixPayView.UITypeListener listener) {
        // Without a presenter there is no info to build from, so nothing is shown.
        if (presenter == null) {
            return;
        }
        removeAllViews();
        fixPayView = new AccountAmountFixPayView(getContext(), presenter.getInfo(), listener);
        fixPayView.setOnPayButtonClickListener(new AccountAmountFixPayView.PayButtonListener() {

            @Override
            public void onPayClick(int actionType, Voucher voucher, PayAmountInfo kudianVoucher, long payAmount) {
                // Only codes 1, 3, 5, 6 and 8 are handled, and any other actionType is ignored.
                // Codes 3 and 6 pass only the chosen voucher. Codes 5 and 8 also pass payAmount,
                // which the presenter sets as the channel amount.
                if(presenter.getListener() == null) {
                    return;
                }
                // actionType 为固定金额视图回传的操作类型
                switch (actionType) {
                    case 1:
                        presenter.getListener().onPayConfirm();
                        break;

                    case 3:
                        presenter.getListener().onBalanceVoucherSelected(voucher);
                        break;

                    case 5:
                        presenter.getListener().onBalanceVoucherDeducted(voucher, payAmount);
                        break;

                    case 6:
                        presenter.getListener().onKudianVoucherSelected(kudianVoucher);
                        break;

                    case 8:
                        presenter.getListener().onKudianVoucherDeducted(kudianVoucher, payAmount);
                        break;
                }
            }
        });

        // Fills the parent in both directions, unlike the non-fixed view, which wraps its height.
        addView(fixPayView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Needs the cashier controller as well as the presenter. A fixed view built earlier is
     * detached, but fixPayView still refers to it, so the wrappers below keep acting on it.
     */
    public void addNonFixPayView(CashierController controller) {
        removeAllViews();
        nonFixPayView = new AccountAmountNonFixPayView(getContext(), controller, presenter);
        addView(nonFixPayView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * These wrappers do nothing until buildFixAccountAmountPayView has created fixPayView; each
     * one switches that view to one display variant.
     */
    public void resumeFixPayView() {
        if (fixPayView != null) {
            fixPayView.applyKudianOnly();
        }
    }

    public void hideFixPayView() {
        if (fixPayView != null) {
            fixPayView.applyVoucherOnly();
        }
    }

    /**
     * Unlike the wrappers, this method does not check fixPayView. It may only be called after the
     * fixed view was built whenever info reports voucher paying.
     */
    public void applyFixPayMode(int operation) {
        if (presenter.getInfo().isVoucherPaying()) {
            fixPayView.repositionPopups(operation);
        }
    }

    public void resetFixPayView() {
        if (fixPayView != null) {
            fixPayView.applyBeanAndVoucher();
        }
    }

    public void recycleFixPayView() {
        if (fixPayView != null) {
            fixPayView.applyBeanOnly();
        }
    }

    public void pauseFixPayView() {
        if (fixPayView != null) {
            fixPayView.applyBeanWithMerge();
        }
    }

    public void dismissFixPayView() {
        if (fixPayView != null) {
            fixPayView.applyNoneUI();
        }
    }

    private void releaseFixPayView() {
        fixPayView.refresh();
    }

    /**
     * Restores the saved input into the non-fixed view, showing null as empty text. It then calls
     * dismissTips on the presenter in every branch.
     */
    public void onPayStateChanged() {
        if (presenter.getInfo().isVoucherPaying()) {
            releaseFixPayView();
        } else if (presenter.getInfo().needsBalanceInput()) {
            if (nonFixPayView != null) {
                String inputText = presenter.getInfo().getInputText();
                nonFixPayView.setInputStr(inputText == null ? "" : inputText);
            }
        }

        presenter.dismissTips();
    }

    /**
     * Mirrors onPayStateChanged: either the fixed view binds its voucher, or the non-fixed view's
     * text is saved into info so a later onPayStateChanged can restore it. The presenter's
     * onDestroy is called afterwards in every case.
     */
    public void onPayConfirm() {
        if (presenter.getInfo().isVoucherPaying()) {
            fixPayView.bindVoucher();
        } else if (presenter.getInfo().needsBalanceInput()) {
            if (nonFixPayView != null) {
                presenter.getInfo().setInputText(nonFixPayView.getInputStr());
            }
         }

        presenter.onDestroy();
    }
}
