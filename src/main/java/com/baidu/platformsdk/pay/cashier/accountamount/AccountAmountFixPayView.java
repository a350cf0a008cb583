/*
 * Shows a fixed-amount payment panel with a bean row, a voucher row and a kudian row, and keeps
 * their checkboxes, the merge and non-merge pay areas and the amount texts in step with a pay mode
 * stored in AccountAmountInfo. The constructor inflates a portrait or landscape layout, wires the
 * views and two selector popups, preloads default vouchers, picks a starting mode and draws it.
 * User actions such as checkbox changes, row clicks and popup picks only write a new mode into the
 * model. updateUI then reads the model's resolved pay state, sets the checkboxes and layouts to
 * match, reports the state to UITypeListener and saves the mode as preUIType. The pay button hands
 * the resolved state, both chosen vouchers and the payable amount to PayButtonListener.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.pay.coder.PayAmountInfo;
import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ClickUtils;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

/**
 * Registers itself as both click and checked-change listener for the views it finds, so onClick
 * and onCheckedChanged dispatch by comparing the source view against the stored fields.
 */
public class AccountAmountFixPayView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * mergePayLayout and addAmountText are looked up only when the orientation is 0; otherwise
     * they stay null, which is why every use of them is null-checked.
     */
    public View mergePayLayout;
    public View nonMergePayLayout;
    public View beanLayout;
    public View voucherLayout;
    public View kudianLayout;
    public AccountAmountInfo model;
    public PayButtonListener payButtonListener;
    public UITypeListener uiListener;
    /**
     * Pay mode copied from the model after the initial choice and after each updateUI;
     * restoreUIType writes it back.
     */
    public int preUIType;
    public CheckBox beanCheck;
    public TextView beanContent;
    public View beanDottedLine;
    public CheckBox voucherCheck;
    public View voucher;
    public TextView voucherName;
    public TextView voucherExpire;
    public View voucherDottedLine;
    public CheckBox kudianCheck;
    public View kudian;
    public TextView kudianName;
    public TextView kudianExpire;
    public View kudianDottedLine;
    public ImageView voucherDrop;
    public ImageView kudianDrop;
    public Button nonMergePayButton;
    public TextView addAmountText;
    public VoucherSelector voucherPopup;
    public KudianSelector kudianPopup;
    public ImageView morePaymentDrop;
    /**
     * Last checkbox and state seen by onCheckedChanged, kept so isDuplicateCheckChange can drop an
     * immediate repeat.
     */
    public View lastCheckedButton = null;
    public boolean lastCheckedState = false;

    /**
     * Receives the resolved pay state, not the raw pay mode, together with the balance voucher,
     * the kudian selection and the payable amount when the non-merge pay button is pressed.
     */
    public interface PayButtonListener {
        void onPayClick(int i, Voucher voucher, PayAmountInfo payAmountInfo, long j);
    }

    /**
     * isLocked makes decideUIType pick mode 0 and stops the voucher and kudian rows from refilling
     * their popups; canApplyUIType can stop a newly checked box from being redrawn;
     * onUITypeChanged gets the resolved pay state after every updateUI.
     */
    public interface UITypeListener {
        boolean isLocked();

        boolean canApplyUIType(int i);

        void onUITypeChanged(int i);
    }

    public AccountAmountFixPayView(Context context, AccountAmountInfo model, UITypeListener uiListener) {
        super(context);
        this.model = model;
        this.uiListener = uiListener;
        // Orientation 0 selects the portrait layout and any other value the landscape one;
        // initViews repeats the same test to decide whether to look up the portrait-only views.
        addView(DeviceUtils.getScreenOrientation(getContext()) == 0 ? LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "bdp_paycenter_view_fix_account"), null) : LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "bdp_paycenter_view_fix_account_lands"), null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // initViews must run first because loadAll and initState use the popups and views it
        // creates. loadAll comes before initState so the default vouchers it stores are in the
        // model when the mode is chosen and drawn.
        initViews();
        loadAll();
        initState();
    }

    private void initViews() {
        this.beanLayout = findViewById(ResourceUtil.getId(getContext(), "bdp_baidu_bean_layout"));
        this.beanLayout.setOnClickListener(this);
        this.beanCheck = (CheckBox) findViewById(ResourceUtil.getId(getContext(), "bdp_baidu_bean_check"));
        this.beanCheck.setOnCheckedChangeListener(this);
        this.beanContent = (TextView) findViewById(ResourceUtil.getId(getContext(), "bdp_baidu_bean_content"));
        this.beanDottedLine = findViewById(ResourceUtil.getId(getContext(), "bdp_baidu_bean_dotted_line"));
        this.kudianLayout = findViewById(ResourceUtil.getId(getContext(), "bdp_kudian_layout"));
        this.kudianLayout.setOnClickListener(this);
        this.kudianCheck = (CheckBox) findViewById(ResourceUtil.getId(getContext(), "bdp_kudian_check"));
        this.kudianCheck.setOnCheckedChangeListener(this);
        this.kudian = findViewById(ResourceUtil.getId(getContext(), "bdp_kudian"));
        this.kudian.setOnClickListener(this);
        this.kudianName = (TextView) findViewById(ResourceUtil.getId(getContext(), "bdp_kudian_name"));
        this.kudianExpire = (TextView) findViewById(ResourceUtil.getId(getContext(), "bdp_kudian_expire"));
        this.kudianDrop = (ImageView) findViewById(ResourceUtil.getId(getContext(), "bdp_kudian_drop"));
        this.kudianDrop.setOnClickListener(this);
        this.kudianDottedLine = findViewById(ResourceUtil.getId(getContext(), "bdp_kudian_dotted_line"));
        this.voucherLayout = findViewById(ResourceUtil.getId(getContext(), "bdp_voucher_layout"));
        this.voucherLayout.setOnClickListener(this);
        this.voucherCheck = (CheckBox) findViewById(ResourceUtil.getId(getContext(), "bdp_voucher_check"));
        this.voucherCheck.setOnCheckedChangeListener(this);
        this.voucher = findViewById(ResourceUtil.getId(getContext(), "bdp_voucher"));
        this.voucher.setOnClickListener(this);
        this.voucherName = (TextView) findViewById(ResourceUtil.getId(getContext(), "bdp_voucher_name"));
        this.voucherExpire = (TextView) findViewById(ResourceUtil.getId(getContext(), "bdp_voucher_expire"));
        this.voucherDrop = (ImageView) findViewById(ResourceUtil.getId(getContext(), "bdp_voucher_drop"));
        this.voucherDrop.setOnClickListener(this);
        this.voucherDottedLine = findViewById(ResourceUtil.getId(getContext(), "bdp_voucher_dotted_line"));
        if (DeviceUtils.getScreenOrientation(getContext()) == 0) {
            this.mergePayLayout = findViewById(ResourceUtil.getId(getContext(), "bdp_merge_pay_layout"));
            this.addAmountText = (TextView) findViewById(ResourceUtil.getId(getContext(), "bdp_add_amount"));
        }
        this.nonMergePayLayout = findViewById(ResourceUtil.getId(getContext(), "bdp_non_merge_pay_layout"));
        this.nonMergePayLayout.setOnClickListener(this);
        this.nonMergePayButton = (Button) findViewById(ResourceUtil.getId(getContext(), "bdp_non_merge_pay"));
        this.nonMergePayButton.setOnClickListener(this);
        this.morePaymentDrop = (ImageView) findViewById(ResourceUtil.getId(getContext(), "bdp_more_payment_drop"));
        this.morePaymentDrop.setOnClickListener(this);
        this.voucherPopup = new VoucherSelector(getContext(), this.model.getAmountDue());
        this.voucherPopup.setOnVoucherModelListener(new VoucherSelector.VoucherSelectorListener() {
            @Override
            public void onVoucherSelected(Voucher voucher) {
                // Picking the voucher the model already holds only resets the selection flag. A
                // different voucher is stored first, so the coverage check below sees the new
                // choice.
                if (voucher == AccountAmountFixPayView.this.model.getBalanceVoucher()) {
                    AccountAmountFixPayView.setVoucherSelectionFlag(AccountAmountFixPayView.this, false);
                    return;
                }
                AccountAmountFixPayView.this.model.setBalanceVoucher(voucher);
                // Example: bean checked and the new voucher covering, so applyVoucherOnly sets
                // mode 3; bean unchecked, so applyBeanWithMerge sets mode 2 whatever the coverage.
                if (AccountAmountFixPayView.this.beanCheck.isChecked() && AccountAmountFixPayView.this.model.isVoucherCovering()) {
                    AccountAmountFixPayView.this.applyVoucherOnly();
                } else {
                    AccountAmountFixPayView.this.applyBeanWithMerge();
                }
                AccountAmountFixPayView.setVoucherSelectionFlag(AccountAmountFixPayView.this, false);
            }
        });
        this.kudianPopup = new KudianSelector(getContext(), this.model.getAmountDue());
        this.kudianPopup.setOnKudianModelListener(new KudianSelector.KudianSelectorListener() {
            @Override
            public void onKudianSelected(PayAmountInfo payAmountInfo) {
                // Same pattern as the voucher popup: an unchanged pick only resets the flag;
                // otherwise the new entry is stored and the mode becomes 5 when the bean box is
                // checked and isKudianCovering holds, else 4.
                if (payAmountInfo == AccountAmountFixPayView.this.model.getKudianVoucher()) {
                    AccountAmountFixPayView.setKudianSelectionFlag(AccountAmountFixPayView.this, false);
                    return;
                }
                AccountAmountFixPayView.this.model.setKudianVoucher(payAmountInfo);
                if (AccountAmountFixPayView.this.beanCheck.isChecked() && AccountAmountFixPayView.this.model.isKudianCovering()) {
                    AccountAmountFixPayView.this.applyBeanAndVoucher();
                } else {
                    AccountAmountFixPayView.this.applyKudianOnly();
                }
                AccountAmountFixPayView.setKudianSelectionFlag(AccountAmountFixPayView.this, false);
            }
        });
    }

    private void loadAll() {
        // Only voucher kinds the model reports as usable are loaded, so an unusable kind gets no
        // default selection and its row is not bound.
        if (this.model.hasUsableBalanceVouchers()) {
            loadVoucher();
            bindVoucher();
        }
        if (this.model.hasUsableKudianVouchers()) {
            loadKudian();
            bindKudian();
        }
        updateAddAmount();
    }

    private void loadVoucher() {
        // The popup list is limited by the model's shortfall. A default is taken from the popup
        // only when the model has no voucher yet, so a voucher chosen earlier survives a reload.
        this.voucherPopup.setItemsWithLimit(this.model.getBalanceVouchers(), this.model.getShortfall());
        if (this.model.getBalanceVoucher() == null) {
            this.model.setBalanceVoucher(this.voucherPopup.getSelectedOrDefault());
        }
    }

    /**
     * Pushes the model's voucher into the popup and binds the row's name and expire views; it
     * reads getBalanceVoucher, so on first load loadVoucher must run before it.
     */
    void bindVoucher() {
        this.voucherPopup.setSelectedItem(this.model.getBalanceVoucher());
        this.voucherPopup.bindViews(this.voucherLayout, this.voucherName, this.voucherExpire);
    }

    private void loadKudian() {
        this.kudianPopup.setItemsWithLimit(this.model.getKudianVouchers(), this.model.getShortfall());
        if (this.model.getKudianVoucher() == null) {
            this.model.setKudianVoucher(this.kudianPopup.getSelectedOrDefault());
        }
    }

    /**
     * Kudian counterpart of bindVoucher, with the same order requirement against loadKudian.
     */
    private void bindKudian() {
        this.kudianPopup.setSelectedItem(this.model.getKudianVoucher());
        this.kudianPopup.bindViews(this.kudianLayout, this.kudianName, this.kudianExpire);
    }

    /**
     * Each row is shown only when the model reports its source as usable; the separators are set
     * afterwards and updateUI runs last so the checkboxes match the current mode.
     */
    public void refreshViews() {
        if (this.model.isBalanceOnlyAvailable()) {
            this.beanLayout.setVisibility(View.VISIBLE);
        } else {
            this.beanLayout.setVisibility(View.GONE);
        }
        if (this.model.hasUsableBalanceVouchers()) {
            this.voucherLayout.setVisibility(View.VISIBLE);
        } else {
            this.voucherLayout.setVisibility(View.GONE);
        }
        if (this.model.hasUsableKudianVouchers()) {
            this.kudianLayout.setVisibility(View.VISIBLE);
        } else {
            this.kudianLayout.setVisibility(View.GONE);
        }
        // In portrait the bean separator shows when the bean row and at least one voucher row are
        // visible, and the kudian separator only when both voucher rows are; voucherDottedLine
        // keeps whatever visibility the layout gave it.
        if (DeviceUtils.getScreenOrientation(getContext()) == 0) {
            if ((this.model.isBalanceOnlyAvailable() && this.model.hasUsableBalanceVouchers()) || (this.model.isBalanceOnlyAvailable() && this.model.hasUsableKudianVouchers())) {
                this.beanDottedLine.setVisibility(View.VISIBLE);
            } else {
                this.beanDottedLine.setVisibility(View.GONE);
            }
            if (this.model.hasUsableKudianVouchers() && this.model.hasUsableBalanceVouchers()) {
                this.kudianDottedLine.setVisibility(View.VISIBLE);
            } else {
                this.kudianDottedLine.setVisibility(View.GONE);
            }
        } else {
            // In landscape every separator simply follows the visibility of its own row.
            if (this.model.isBalanceOnlyAvailable()) {
                this.beanDottedLine.setVisibility(View.VISIBLE);
            } else {
                this.beanDottedLine.setVisibility(View.GONE);
            }
            if (this.model.hasUsableBalanceVouchers()) {
                this.voucherDottedLine.setVisibility(View.VISIBLE);
            } else {
                this.voucherDottedLine.setVisibility(View.GONE);
            }
            if (this.model.hasUsableKudianVouchers()) {
                this.kudianDottedLine.setVisibility(View.VISIBLE);
            } else {
                this.kudianDottedLine.setVisibility(View.GONE);
            }
        }
        updateUI();
    }

    /**
     * Choose the mode, record it as preUIType, then draw; because drawing comes last, the first
     * updateUI already sees the chosen mode.
     */
    private void initState() {
        decideUIType();
        syncPreUIType();
        refreshViews();
    }

    private void decideUIType() {
        // Without a UITypeListener the model's mode is left as it is.
        if (this.uiListener == null) {
            return;
        }
        // Once kudian is marked available the current mode is kept; the else branch picks a mode
        // and ends by marking kudian available, so a later call takes this branch.
        if (this.model.isKudianAvailable()) {
            this.model.setPayMode(this.model.getPayMode());
        } else {
            // A locked listener forces mode 0 before any source is considered.
            if (this.uiListener.isLocked()) {
                this.model.setPayMode(0);
            } else if (this.model.isBalanceOnlyAvailable() && !this.model.hasUsableBalanceVouchers() && !this.model.hasUsableKudianVouchers()) {
                this.model.setPayMode(1);
            } else if (!this.model.isBalanceOnlyAvailable() && this.model.hasUsableBalanceVouchers() && !this.model.hasUsableKudianVouchers()) {
                this.model.setPayMode(2);
            } else if (!this.model.isBalanceOnlyAvailable() && !this.model.hasUsableBalanceVouchers() && this.model.hasUsableKudianVouchers()) {
                this.model.setPayMode(4);
            } else if (this.model.isBalanceOnlyAvailable() && this.model.hasUsableBalanceVouchers() && !this.model.hasUsableKudianVouchers()) {
                if (this.model.isBalanceCovering()) {
                    this.model.setPayMode(1);
                } else if (this.model.isBalanceVoucherCovering()) {
                    this.model.setPayMode(2);
                } else if (this.model.isBalanceCovering()) {
                    this.model.setPayMode(3);
                } else if (this.model.isBalanceVoucherSufficient()) {
                    this.model.setPayMode(1);
                } else {
                    this.voucherPopup.scrollToFirstItem();
                    this.model.setPayMode(2);
                }
            } else if (this.model.isBalanceOnlyAvailable() && !this.model.hasUsableBalanceVouchers() && this.model.hasUsableKudianVouchers()) {
                if (this.model.isBalanceCovering()) {
                    this.model.setPayMode(1);
                } else if (this.model.isKudianVoucherCovering()) {
                    this.model.setPayMode(4);
                } else if (this.model.isBalanceKudianCovering()) {
                    this.model.setPayMode(5);
                } else if (this.model.isKudianVoucherSufficient()) {
                    this.model.setPayMode(1);
                } else {
                    this.kudianPopup.scrollToFirstItem();
                    this.model.setPayMode(4);
                }
            } else if (!this.model.isBalanceOnlyAvailable() && this.model.hasUsableBalanceVouchers() && this.model.hasUsableKudianVouchers()) {
                if (this.model.isKudianVoucherCovering()) {
                    this.model.setPayMode(4);
                } else if (this.model.isBalanceVoucherCovering()) {
                    this.model.setPayMode(2);
                } else if (this.model.isBalanceAboveKudian()) {
                    this.voucherPopup.scrollToFirstItem();
                    this.model.setPayMode(2);
                } else {
                    this.kudianPopup.scrollToFirstItem();
                    this.model.setPayMode(4);
                }
            } else if (this.model.isBalanceOnlyAvailable() && this.model.hasUsableBalanceVouchers() && this.model.hasUsableKudianVouchers()) {
                if (this.model.isBalanceCovering()) {
                    this.model.setPayMode(1);
                } else if (this.model.isKudianVoucherCovering()) {
                    this.model.setPayMode(4);
                } else if (this.model.isBalanceVoucherCovering()) {
                    this.model.setPayMode(2);
                } else if (this.model.isBalanceKudianCovering()) {
                    this.model.setPayMode(5);
                } else if (this.model.isBalanceCovering()) {
                    this.model.setPayMode(3);
                } else if (this.model.isKudianVoucherSufficient() && this.model.isBalanceVoucherSufficient()) {
                    this.model.setPayMode(1);
                } else if (this.model.isKudianVoucherSufficient() || this.model.isBalanceAboveKudian()) {
                    if (this.model.isBalanceVoucherSufficient() || !this.model.isBalanceAboveKudian()) {
                        this.model.setPayMode(1);
                    } else {
                        this.voucherPopup.scrollToFirstItem();
                        this.model.setPayMode(2);
                    }
                } else {
                    this.kudianPopup.scrollToFirstItem();
                    this.model.setPayMode(4);
                }
            } else {
                // The one remaining combination, no usable source at all, gives 0.
                this.model.setPayMode(0);
            }
            this.model.setKudianAvailable(true);
        }
    }

    private void syncPreUIType() {
        setPreUIType(this.model.getPayMode());
    }

    /**
     * Writes the saved mode back into the model without redrawing; something such as refreshViews
     * must run updateUI afterwards for the screen to follow.
     */
    public void restoreUIType() {
        setUIType(getPreUIType());
    }

    /**
     * Reports the resolved state that updateUI switches on, not the raw pay mode.
     */
    public void notifyUIChanged() {
        if (this.uiListener != null) {
            this.uiListener.onUITypeChanged(this.model.resolvePayState());
        }
    }

    public static void setVoucherSelectionFlag(AccountAmountFixPayView view, boolean selected) {
        view.onVoucherSelectionChanged(selected);
    }

    private void onVoucherSelectionChanged(boolean selected) {
    }

    public static void setKudianSelectionFlag(AccountAmountFixPayView view, boolean selected) {
        view.onKudianSelectionChanged(selected);
    }

    private void onKudianSelectionChanged(boolean selected) {
    }

    /**
     * Each apply method stores one fixed mode and redraws at once, unlike setUIType which only
     * stores it.
     */
    public void applyBeanOnly() {
        this.model.setPayMode(1);
        updateUI();
    }

    public void applyBeanWithMerge() {
        this.model.setPayMode(2);
        updateUI();
    }

    public void applyVoucherOnly() {
        this.model.setPayMode(3);
        updateUI();
    }

    public void applyKudianOnly() {
        this.model.setPayMode(4);
        updateUI();
    }

    public void applyNoneUI() {
        this.model.setPayMode(0);
        updateUI();
    }

    public void applyBeanAndVoucher() {
        this.model.setPayMode(5);
        updateUI();
    }

    /**
     * Turns a checkbox change into a new mode, then redraws. The show methods called from updateUI
     * set these same boxes, so this handler can run again from inside its own redraw; the
     * duplicate filter drops a repeat of the same box and state.
     */
    @Override
    public synchronized void onCheckedChanged(CompoundButton view, boolean isChecked) {
        if (isDuplicateCheckChange(view, isChecked)) {
            return;
        }
        if (isChecked) {
            if (view == this.beanCheck) {
                // In effect this condition holds exactly when some checked voucher kind covers.
                // The voucher is preferred: voucher checked and covering gives 3, else kudian
                // checked and covering gives 5. Example: voucher checked but not covering with
                // kudian unchecked falls to 1.
                if ((this.model.isVoucherCovering() || this.model.isKudianCovering()) && ((this.voucherCheck.isChecked() || this.kudianCheck.isChecked()) && ((this.model.isKudianCovering() || !this.kudianCheck.isChecked() || this.voucherCheck.isChecked()) && (this.model.isVoucherCovering() || !this.voucherCheck.isChecked() || this.kudianCheck.isChecked())))) {
                    if (this.voucherCheck.isChecked() && this.model.isVoucherCovering()) {
                        setUIType(3);
                    } else if (this.kudianCheck.isChecked() && this.model.isKudianCovering()) {
                        setUIType(5);
                    }
                } else {
                    setUIType(1);
                }
            } else if (view == this.voucherCheck) {
                // Checking the voucher box gives 3 when bean is checked and the voucher covers,
                // else 2; checking the kudian box likewise gives 5 or 4.
                if (this.beanCheck.isChecked() && this.model.isVoucherCovering()) {
                    if (this.beanCheck.isChecked() && this.model.isVoucherCovering()) {
                        setUIType(3);
                    }
                } else {
                    setUIType(2);
                }
            } else if (view == this.kudianCheck) {
                if (this.model.isKudianCovering() && this.beanCheck.isChecked()) {
                    if (this.beanCheck.isChecked() && this.model.isKudianCovering()) {
                        setUIType(5);
                    }
                } else {
                    setUIType(4);
                }
            }
            // A veto returns before updateUI: the mode just stored stays in the model, but the
            // boxes and pay areas are not redrawn for it.
            if (this.uiListener != null && !this.uiListener.canApplyUIType(this.model.getPayMode())) {
                return;
            }
        } else if (view == this.beanCheck) {
            if (this.voucherCheck.isChecked() && !this.kudianCheck.isChecked()) {
                setUIType(2);
            } else if (this.kudianCheck.isChecked() && !this.voucherCheck.isChecked()) {
                setUIType(4);
            }
        } else if (view == this.voucherCheck) {
            if (this.beanCheck.isChecked() && !this.kudianCheck.isChecked()) {
                setUIType(1);
            }
        } else if (view == this.kudianCheck && this.beanCheck.isChecked() && !this.voucherCheck.isChecked()) {
            setUIType(1);
        }
        // Whatever branch ran, all three boxes clear means mode 0.
        if (!this.beanCheck.isChecked() && !this.voucherCheck.isChecked() && !this.kudianCheck.isChecked()) {
            setUIType(0);
        }
        if (this.beanCheck.isChecked() && this.voucherCheck.isChecked()) {
            this.model.isVoucherCovering();
        }
        if (this.beanCheck.isChecked() && this.kudianCheck.isChecked()) {
            this.model.isKudianCovering();
        }
        updateUI();
    }

    @Override
    public void onClick(View v) {
        // Every click, including the ones forwarded through performClick below, must pass
        // ClickUtils.isValidClick.
        if (!ClickUtils.isValidClick()) {
            return;
        }
        if (v == this.beanLayout) {
            this.beanCheck.toggle();
        } else if (v == this.voucherLayout) {
            // A row click toggles its box and then runs the inner voucher click, which refills the
            // popup list and checks the box if it is unchecked.
            this.voucherCheck.toggle();
            this.voucher.performClick();
        } else if (v == this.kudianLayout) {
            this.kudianCheck.toggle();
            this.kudian.performClick();
        } else if (v == this.nonMergePayLayout) {
            setUIType(0);
            updateUI();
        } else if (v == this.voucher) {
            // The popup list is refilled only when a listener exists and is not locked; the box is
            // checked in either case.
            if (this.uiListener != null && !this.uiListener.isLocked()) {
                this.voucherPopup.setItems(this.model.getBalanceVouchers());
                onVoucherSelectionChanged(true);
            }
            if (!this.voucherCheck.isChecked()) {
                this.voucherCheck.toggle();
            }
        } else if (v == this.kudian) {
            if (this.uiListener != null && !this.uiListener.isLocked()) {
                this.kudianPopup.setItems(this.model.getKudianVouchers());
                onKudianSelectionChanged(true);
            }
            if (!this.kudianCheck.isChecked()) {
                this.kudianCheck.toggle();
            }
        } else if (v == this.voucherDrop) {
            // The drop arrows and the more-payment arrow forward to their row's click, so they
            // follow the same path as tapping the row.
            this.voucherLayout.performClick();
        } else if (v == this.kudianDrop) {
            this.kudianLayout.performClick();
        } else if (v == this.morePaymentDrop) {
            this.nonMergePayLayout.performClick();
        } else if (v == this.nonMergePayButton) {
            notifyPay();
        }
    }

    private void notifyPay() {
        // Nothing is sent until setOnPayButtonClickListener has been called.
        if (this.payButtonListener != null) {
            this.payButtonListener.onPayClick(this.model.resolvePayState(), this.model.getBalanceVoucher(), this.model.getKudianVoucher(), this.model.getPayableAmount());
        }
    }

    /**
     * Cases 1 to 8 each set the three boxes and choose a pay area; any other value clears
     * everything. Afterwards it notifies the listener, saves the mode as preUIType and refreshes
     * the bean amount text, in that order.
     */
    private synchronized void updateUI() {
        switch (this.model.resolvePayState()) {
            case 1:
                showBeanOnly();
                break;
            case 2:
                showBeanWithMerge();
                break;
            case 3:
                showVoucherOnly();
                break;
            case 4:
                showVoucherWithMerge();
                break;
            case 5:
                showBeanAndVoucher();
                break;
            case 6:
                showKudianOnly();
                break;
            case 7:
                showKudianWithMerge();
                break;
            case 8:
                showBeanAndKudian();
                break;
            default:
                resetSelection();
                break;
        }
        notifyUIChanged();
        setPreUIType(this.model.getPayMode());
        updateAmountText();
    }

    private void updateAmountText() {
        // Runs only when the bean row is available; the color span starts at index 3, so the first
        // three characters of the formatted text keep their normal color.
        if (this.model.isBalanceOnlyAvailable()) {
            String text = String.format(ResourceUtils.getString(getContext(), "bdp_paycenter_pay_amount"), this.model.getPayableText());
            PayTips.applyColorSpan(this.beanContent, text, -719255, 3, text.length());
        }
    }

    private void updateAddAmount() {
        // addAmountText exists only in portrait, so landscape returns here.
        if (this.addAmountText == null) {
            return;
        }
        // The amount after the full-width colon is highlighted
        if (this.model.resolvePayState() == 2) {
            String text = getContext().getString(ResourceUtil.getStringId(getContext(), "bdp_paycenter_add_amount_pay"), this.model.getBalanceGapText());
            // If the string has no full-width colon, indexOf returns -1, the span starts at 0 and
            // the whole text is highlighted.
            PayTips.applyColorAndSizeSpan(this.addAmountText, text, -850850, text.indexOf("\uff1a") + 1, text.length(), Float.valueOf(1.0F));
        } else if (this.model.resolvePayState() == 4) {
            String text = getContext().getString(ResourceUtil.getStringId(getContext(), "bdp_paycenter_add_amount_pay"), this.model.getRemainingText());
            PayTips.applyColorAndSizeSpan(this.addAmountText, text, -850850, text.indexOf("\uff1a") + 1, text.length(), Float.valueOf(1.0F));
        } else if (this.model.resolvePayState() == 7) {
            String text = getContext().getString(ResourceUtil.getStringId(getContext(), "bdp_paycenter_add_amount_pay"), this.model.getRebateText());
            PayTips.applyColorAndSizeSpan(this.addAmountText, text, -850850, text.indexOf("\uff1a") + 1, text.length(), Float.valueOf(1.0F));
        }
    }

    /**
     * Unlike the show methods, this hides both pay areas instead of one.
     */
    private void resetSelection() {
        this.beanCheck.setChecked(false);
        this.voucherCheck.setChecked(false);
        this.kudianCheck.setChecked(false);
        if (this.mergePayLayout != null) {
            this.mergePayLayout.setVisibility(View.GONE);
        }
        this.nonMergePayLayout.setVisibility(View.GONE);
    }

    /**
     * The show methods share one pattern: set each box, then show either the merge area or the
     * non-merge area and hide the other; in landscape mergePayLayout is null, so the merge
     * variants leave neither area visible.
     */
    private void showBeanOnly() {
        this.beanCheck.setChecked(true);
        this.voucherCheck.setChecked(false);
        this.kudianCheck.setChecked(false);
        if (this.mergePayLayout != null) {
            this.mergePayLayout.setVisibility(View.GONE);
        }
        this.nonMergePayLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only the merge variants refresh addAmountText, and only when mergePayLayout exists.
     */
    private void showBeanWithMerge() {
        this.beanCheck.setChecked(true);
        this.voucherCheck.setChecked(false);
        this.kudianCheck.setChecked(false);
        if (this.mergePayLayout != null) {
            this.mergePayLayout.setVisibility(View.VISIBLE);
            updateAddAmount();
        }
        this.nonMergePayLayout.setVisibility(View.GONE);
    }

    private void showVoucherOnly() {
        this.beanCheck.setChecked(false);
        this.voucherCheck.setChecked(true);
        this.kudianCheck.setChecked(false);
        if (this.mergePayLayout != null) {
            this.mergePayLayout.setVisibility(View.GONE);
        }
        this.nonMergePayLayout.setVisibility(View.VISIBLE);
    }

    private void showKudianOnly() {
        this.beanCheck.setChecked(false);
        this.voucherCheck.setChecked(false);
        this.kudianCheck.setChecked(true);
        if (this.mergePayLayout != null) {
            this.mergePayLayout.setVisibility(View.GONE);
        }
        this.nonMergePayLayout.setVisibility(View.VISIBLE);
    }

    private void showVoucherWithMerge() {
        this.beanCheck.setChecked(false);
        this.voucherCheck.setChecked(true);
        this.kudianCheck.setChecked(false);
        if (this.mergePayLayout != null) {
            this.mergePayLayout.setVisibility(View.VISIBLE);
            updateAddAmount();
        }
        this.nonMergePayLayout.setVisibility(View.GONE);
    }

    private void showKudianWithMerge() {
        this.beanCheck.setChecked(false);
        this.voucherCheck.setChecked(false);
        this.kudianCheck.setChecked(true);
        if (this.mergePayLayout != null) {
            this.mergePayLayout.setVisibility(View.VISIBLE);
            updateAddAmount();
        }
        this.nonMergePayLayout.setVisibility(View.GONE);
    }

    private void showBeanAndVoucher() {
        this.beanCheck.setChecked(true);
        this.voucherCheck.setChecked(true);
        this.kudianCheck.setChecked(false);
        if (this.mergePayLayout != null) {
            this.mergePayLayout.setVisibility(View.GONE);
        }
        this.nonMergePayLayout.setVisibility(View.VISIBLE);
    }

    private void showBeanAndKudian() {
        this.beanCheck.setChecked(true);
        this.voucherCheck.setChecked(false);
        this.kudianCheck.setChecked(true);
        if (this.mergePayLayout != null) {
            this.mergePayLayout.setVisibility(View.GONE);
        }
        this.nonMergePayLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the mode only; nothing on screen changes until updateUI runs.
     */
    private void setUIType(int type) {
        this.model.setPayMode(type);
    }

    public int getPreUIType() {
        return this.preUIType;
    }

    public void setPreUIType(int preUIType) {
        this.preUIType = preUIType;
    }

    public static AccountAmountInfo getModel(AccountAmountFixPayView view) {
        return view.model;
    }

    public static CheckBox getBeanCheck(AccountAmountFixPayView view) {
        return view.beanCheck;
    }

    public void setOnPayButtonClickListener(PayButtonListener listener) {
        this.payButtonListener = listener;
    }

    // Ignores a repeated callback for the same button and state
    private boolean isDuplicateCheckChange(CompoundButton view, boolean isChecked) {
        // Only the most recent box is remembered: bean on followed by bean on drops the second
        // call, but bean on, voucher on, bean on passes all three.
        if (this.lastCheckedButton == view && this.lastCheckedState == isChecked) {
            return true;
        }
        this.lastCheckedButton = view;
        this.lastCheckedState = isChecked;
        return false;
    }

    /**
     * Rebinds the voucher row and the add-amount text, closes any open popup, then reapplies row
     * visibility and redraws through refreshViews.
     */
    public void refresh() {
        refreshVoucherAndKudian();
        if (this.voucherPopup != null && this.voucherPopup.isPopupShowing()) {
            this.voucherPopup.dismissPopup();
        }
        if (this.kudianPopup != null && this.kudianPopup.isPopupShowing()) {
            this.kudianPopup.dismissPopup();
        }
        refreshViews();
    }

    public void dismissPopups() {
        if (this.voucherPopup != null && this.voucherPopup.isPopupShowing()) {
            this.voucherPopup.dismissPopup();
        }
        if (this.kudianPopup != null && this.kudianPopup.isPopupShowing()) {
            this.kudianPopup.dismissPopup();
        }
    }

    public void repositionPopups(int operation) {
        // Acts only for operation 9999; the voucher popup is moved when vouchers are usable and it
        // is open, and the kudian popup is considered only when that test fails.
        if (operation == 9999) {
            if (this.model.hasUsableBalanceVouchers() && this.voucherPopup != null && this.voucherPopup.isPopupShowing()) {
                this.voucherPopup.updatePopupWindow(this.voucher);
            } else if (this.model.hasUsableKudianVouchers() && this.kudianPopup != null && this.kudianPopup.isPopupShowing()) {
                this.kudianPopup.updatePopupWindow(this.kudian);
            }
        }
    }

    private void refreshVoucherAndKudian() {
        if (this.model.hasUsableBalanceVouchers()) {
            bindVoucher();
        }
        updateAddAmount();
    }
}
