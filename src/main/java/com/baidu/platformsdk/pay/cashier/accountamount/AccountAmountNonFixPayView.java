/*
 * Lets the user type a whole-number amount and pay it from the account balance. The constructor
 * caches the balance and hint text from CashierController, inflates the input layout and wires the
 * text watcher and pay button. A press validates the text, compares it with the cached balance,
 * runs the controller's bean password check and on success passes the parsed amount to the
 * presenter's listener through onPayModeChanged.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.pay.cashier.CashierController;
import com.baidu.platformsdk.pay.cashier.password.BeanResultCallback;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ClickUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

public class AccountAmountNonFixPayView extends LinearLayout {
    public EditText inputEdit;
    public AccountAmountPresenter actionListener;
    public CashierController paymentSource;
    /**
     * Read once in the constructor; submitPayment compares against this cached value, not a fresh
     * one.
     */
    public long balance;
    public String hint;

    public AccountAmountNonFixPayView(Context context, CashierController controller, AccountAmountPresenter presenter) {
        super(context);
        this.paymentSource = controller;
        this.balance = this.paymentSource.getAccountBalance();
        this.hint = this.paymentSource.getRatioText();
        this.actionListener = presenter;
        LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "bdp_paycenter_view_custom_pay"), null);
        initView(view);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public static EditText getInputEdit(AccountAmountNonFixPayView view) {
        return view.inputEdit;
    }

    /**
     * Static entry points that run the private submit and report steps from outside the class.
     */
    public static void onPayButtonClicked(AccountAmountNonFixPayView view) {
        view.submitPayment();
    }

    public static void onPasswordChecked(AccountAmountNonFixPayView view) {
        view.reportInputAmount();
    }

    private void initView(View view) {
        TextView tvUseBal2Pay = (TextView) view.findViewById(ResourceUtil.getId(getContext(), "bdp_paycenter_tv_use_balance_type"));
        tvUseBal2Pay.setText(ResourceUtils.getString(getContext(), "bdp_paycenter_pay_use_pay"));
        this.inputEdit = (EditText) view.findViewById(ResourceUtil.getId(getContext(), "bdp_paycenter_et_input_number"));
        this.inputEdit.setHint(this.hint);
        this.inputEdit.setHintTextColor(ResourceUtils.getColor(getContext(), "bdp_color_text_hint"));
        this.inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Empty or blank input is left alone.
                if ("".equals(AccountAmountNonFixPayView.this.inputEdit.getText().toString().trim())) {
                    return;
                }
                // Strip a leading zero
                if (s.toString().startsWith("0")) {
                    // setText runs this watcher again, so leading zeros are stripped one per pass:
                    // "007" becomes "07" and then "7"; "0" alone becomes empty and the next pass
                    // stops at the blank check.
                    AccountAmountNonFixPayView.this.inputEdit.setText(s.toString().subSequence(1, s.toString().length()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        Button btnBalancePay = (Button) view.findViewById(ResourceUtil.getId(getContext(), "bdp_paycenter_btn_balance_pay"));
        btnBalancePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isValidClick()) {
                    return;
                }
                AccountAmountNonFixPayView.this.submitPayment();
            }
        });
    }

    public String getInputStr() {
        return this.inputEdit.getText().toString();
    }

    public void setInputStr(String strBalance) {
        this.inputEdit.setText(strBalance);
    }

    /**
     * Digits-only text is converted with floatToCent and rejected with a tip if it exceeds the
     * cached balance; an exception during conversion clears the field and shows the numbers-only
     * tip; text that is not all digits gets the input-error tip.
     */
    private void submitPayment() {
        String amountStr = this.inputEdit.getText().toString();
        if (isValidAmount(amountStr)) {
            try {
                long amount = PayAmountUtils.floatToCent(Float.parseFloat(amountStr));
                if (amount > this.balance) {
                    PayTips.showTip(getContext(), "bdp_paycenter_tip_balance_unenough");
                    return;
                }
            } catch (Exception e) {
                this.inputEdit.setText("");
                PayTips.showOnlyNumberTip(getContext());
                return;
            }
            requestBalancePay();
        } else {
            PayTips.showInputAmountErrorTip(getContext());
        }
    }

    private void requestBalancePay() {
        // A true return from checkBeanPassword reports the amount at once; the callback reports
        // only when it receives true.
        boolean noPass = this.paymentSource.checkBeanPassword(new BeanResultCallback() {
            @Override
            public void onResult(boolean flag) {
                if (flag) {
                    AccountAmountNonFixPayView.this.reportInputAmount();
                }
            }
        });
        if (noPass) {
            reportInputAmount();
        }
    }

    private void reportInputAmount() {
        // Without a listener nothing is sent. Text that does not fit an int, such as "3000000000",
        // fails parseInt and is reported as 0.
        if (this.actionListener.getListener() != null) {
            int pay = 0;
            try {
                pay = Integer.parseInt(this.inputEdit.getText().toString());
            } catch (Exception e) {
            }
            this.actionListener.getListener().onPayModeChanged(pay);
        }
    }

    private boolean isValidAmount(String amountStr) {
        boolean isValid = false;
        if ("".equals(amountStr)) {
            return false;
        }
        // matches needs the whole string to be one or more digits 0 to 9, so "12" passes while
        // "12.5", " 12" and "-3" fail.
        if (amountStr.matches("\\d++")) {
            isValid = true;
        }
        return isValid;
    }
}
