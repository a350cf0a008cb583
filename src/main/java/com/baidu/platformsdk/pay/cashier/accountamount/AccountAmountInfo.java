/*
 * Holds the amounts, in cents, for paying an order with account balance, balance vouchers and
 * kudian vouchers, and works out from them which payment state the cashier is in. setupAmounts
 * must run first. It loads the balance, the order total and both voucher lists, and when the
 * balance is positive it puts a voucher built from that balance at the head of the balance list.
 * The chosen-voucher setters fill usedBalance and kudianCount, which the coverage checks and
 * amount getters compare against payCount. resolvePayState turns payMode into payState, a static
 * field shared by every instance and read by isFullVoucherState.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import com.baidu.platformsdk.pay.coder.PayAmountInfo;
import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.pay.model.PayAmountUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 百度币（券）金额的信息类
 */
public class AccountAmountInfo {

    // payMode 的取值
    public final static int STATE_SINGLE = 1;

    public final static int STATE_DUAL = 2;

    public final static int STATE_TRIPLE = 3;

    public final static int STATE_QUAD = 4;

    public final static int STATE_QUINT = 5;

    /**
     * 100 sits apart from the 0 to 5 run of modes. setupAmounts stores MODE_CUSTOM, also 100, into
     * payMode, and resolvePayState maps it back to MODE_CUSTOM.
     */
    public final static int STATE_FULL = 100;

    public final static int STATE_IDLE = 0;

    // payState 的取值，由 resolvePayState() 根据 payMode 计算
    public final static int MODE_BALANCE = 1;

    public final static int MODE_BALANCE_ALT = 2;

    public final static int MODE_VOUCHER = 3;

    public final static int MODE_VOUCHER_ALT = 4;

    public final static int MODE_KUDIAN = 5;

    public final static int MODE_KUDIAN_ALT = 6;

    public final static int MODE_KUDIAN_ALT2 = 7;

    public final static int MODE_NONE = 0;

    /**
     * Result for payMode STATE_QUINT; getPayableAmount then subtracts kudianCount from payCount.
     */
    public final static int MODE_DONE = 8;

    public final static int MODE_CUSTOM = 100;

    /**
     * 待支付额度
     */
    public long payCount;

    /**
     * 百度币额度
     */
    public long sharePreCount;

    /**
     * 百度币券的列表
     */
    public List<Voucher> balanceVouchers = new ArrayList<Voucher>();

    public List<Voucher> getBalanceVouchers() {
        return balanceVouchers;
    }

    /**
     * 酷点券的列表
     */
    public List<PayAmountInfo> kudianVouchers;

    public List<PayAmountInfo> getKudianVouchers() {
        return kudianVouchers;
    }

    /**
     * 已选酷点券额度
     */
    public long kudianCount;

    /**
     * 已选百度币券额度
     */
    public long usedBalance;

    /**
     * 百度币是否可以使用
     */
    public boolean isBalanceEnable;

    /**
     * Returned by isKudianAvailable and set by setKudianAvailable; no other method here reads it.
     */
    public boolean onlyCodeInfo;

    /**
     * 已选的百度币券
     */
    public Voucher balanceVoucher;

    /**
     * Maps payMode to payState, writes the static field as a side effect and returns it. Modes 1,
     * 2 and 4 split on whether an amount remains. For example, payMode 1 with payCount 1000 and
     * sharePreCount 300 gives a gap of 700 and so MODE_BALANCE_ALT, while a balance of 1000 or
     * more gives MODE_BALANCE. A payMode outside the listed values leaves payState unchanged, so
     * the previous result is returned.
     */
    public int resolvePayState() {
        if (payMode == STATE_IDLE) {
            payState = MODE_NONE;
        } else if (payMode == STATE_SINGLE) {
            if (getBalanceGap() > 0L) {
                payState = MODE_BALANCE_ALT;
            } else {
                payState = MODE_BALANCE;
            }
        } else if (payMode == STATE_DUAL) {
            if (getRemainingKudian() > 0L) {
                payState = MODE_VOUCHER_ALT;
            } else {
                payState = MODE_VOUCHER;
            }
        } else if (payMode == STATE_TRIPLE) {
            payState = MODE_KUDIAN;
        } else if (payMode == STATE_QUAD) {
            if (getRebateAmount() > 0L) {
                payState = MODE_KUDIAN_ALT2;
            } else {
                payState = MODE_KUDIAN_ALT;
            }
        } else if (payMode == STATE_QUINT) {
            payState = MODE_DONE;
        } else if (payMode == STATE_FULL) {
            payState = MODE_CUSTOM;
        }
        return payState;
    }

    /**
     * True only when the chosen balance voucher falls short of the total alone but reaches it
     * together with the balance. With payCount 1000, usedBalance 600 and sharePreCount 500, the
     * sum 1100 is at least 1000, so the result is true. With usedBalance 1000 the result is false,
     * because the voucher already covers the total.
     */
    public boolean isVoucherCovering() {
        boolean flag = false;
        if (sharePreCount > 0L && usedBalance > 0L && usedBalance < payCount && usedBalance + sharePreCount >= payCount){
            flag = true;
        }
        return flag;
    }

    /**
     * Same rule as isVoucherCovering, with the chosen kudian voucher's kudianCount in place of
     * usedBalance.
     */
    public boolean isKudianCovering() {
        boolean flag = false;
        if (sharePreCount > 0L && kudianCount > 0L && kudianCount < payCount && kudianCount + sharePreCount >= payCount){
            flag = true;
        }
        return flag;
    }

    /**
     * Uses the first entry of balanceVouchers. After setupAmounts with a positive balance, that
     * entry is the voucher built from the balance itself. True when neither the balance nor that
     * voucher reaches payCount alone, but their sum does.
     */
    public boolean isBalanceCovering() {
        boolean flag = false;
        if (isBalanceOnlyAvailable() && hasUsableBalanceVouchers()) {
            long voucherValue = getBalanceVoucherValue();
            if (sharePreCount < payCount && voucherValue < payCount && sharePreCount + voucherValue >= payCount) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Same test as isBalanceCovering, but with the first kudian voucher's amount; the balance must
     * still be usable.
     */
    public boolean isBalanceKudianCovering() {
        boolean flag = false;
        if (isBalanceOnlyAvailable() && hasUsableKudianVouchers()) {
            long voucherValue = getKudianVoucherValue();
            if (sharePreCount < payCount && voucherValue < payCount && sharePreCount + voucherValue >= payCount) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * The balance counts only when it is enabled, positive and not flagged as unusable.
     */
    public boolean isBalanceOnlyAvailable() {
        return isBalanceEnable && hasBalance() && !isBalanceCannotUsed;
    }

    /**
     * Set by setupAmounts; it blocks the balance and both voucher lists in the checks here.
     */
    public boolean isBalanceCannotUsed;
    /**
     * Becomes true when setupAmounts inserts the balance-derived voucher; only
     * setHasBalanceVoucher turns it back off.
     */
    public boolean isHasBalanceVoucher = false;

    /**
     * Voucher lists count only under the same enabled and not-blocked flags as the balance; a null
     * or empty list gives false.
     */
    public boolean hasUsableBalanceVouchers() {
        return isBalanceEnable && !isBalanceCannotUsed &&
                balanceVouchers != null && !balanceVouchers.isEmpty();
    }

    public boolean hasUsableKudianVouchers() {
        return isBalanceEnable && !isBalanceCannotUsed &&
                kudianVouchers != null && !kudianVouchers.isEmpty();
    }

    /**
     * getDeficit, getBalanceGap and getShortfall all return payCount minus sharePreCount, clamped
     * at zero. payCount 1000 with a balance of 300 gives 700; a balance of 1500 gives 0.
     */
    public long getDeficit() {
        if (sharePreCount >= payCount) {
            return 0L;
        }
        return payCount - sharePreCount;
    }

    public long getBalanceGap() {
        if (payCount > sharePreCount) {
            return payCount - sharePreCount;
        } else {
            return 0L;
        }
    }

    public long getShortfall() {
        if (sharePreCount < payCount) {
            return payCount - sharePreCount;
        }
        return 0L;
    }

    public boolean isFullyPaid() {
        return sharePreCount >= payCount;
    }

    /**
     * Not clamped: payCount 1000 with a balance of 1500 returns -500.
     */
    public long getInsufficientAmount() {
        return payCount - sharePreCount;
    }

    /** What is left to pay once the voucher is used; negative when the voucher is worth more. */
    public long getDeficitFor(Voucher voucher) {
        return payCount - PayAmountUtils.toCent(voucher.getFaceValue());
    }

    /**
     * Returns zero when there is no balance voucher, so the coverage checks then compare against
     * the balance alone.
     */
    private long getBalanceVoucherValue() {
        Voucher voucher = firstBalanceVoucher();
        if (voucher == null) {
            return 0L;
        }
        return PayAmountUtils.toCent(voucher.getFaceValue());
    }

    private long getKudianVoucherValue() {
        PayAmountInfo voucher = firstKudianVoucher();
        if (voucher == null) {
            return 0L;
        }
        return PayAmountUtils.toCent(voucher.getAmount());
    }

    public class SpareEntry {
    }

    public String inputText;
    public static int payState;
    public boolean isSelected = false;

    private Voucher firstBalanceVoucher() {
        if (balanceVouchers == null || balanceVouchers.isEmpty()) {
            return null;
        }
        return balanceVouchers.get(0);
    }

    private PayAmountInfo firstKudianVoucher() {
        if(kudianVouchers == null || kudianVouchers.isEmpty()) {
            return null;
        }
        return kudianVouchers.get(0);
    }

    private boolean hasBalance() {
        return sharePreCount > 0L;
    }

    private boolean hasAnyVoucher() {
        return isBalanceOnlyAvailable() || hasUsableBalanceVouchers() || hasUsableKudianVouchers();
    }

    public String getInputText() {
        return inputText;
    }

    public boolean isAutoSelected() {
        return isSelected;
    }

    /**
     * This is the case in which setupAmounts switched payMode to MODE_CUSTOM: a positive balance
     * that is not enabled. The non-fixed view's text is then kept in inputText.
     */
    public boolean needsBalanceInput() {
        return hasBalance() && !isBalanceEnable;
    }

    /**
     * Each operand of hasAnyVoucher already requires isBalanceEnable, so the result equals
     * hasAnyVoucher.
     */
    public boolean isVoucherPaying() {
        return isBalanceEnable && hasAnyVoucher();
    }

    public boolean isHasBalanceVoucher() {
        return isHasBalanceVoucher;
    }

    public boolean isKudianAvailable() {
        return onlyCodeInfo;
    }

    public long getAmountDue() {
        return payCount;
    }

    public String getAmountDueText() {
        return PayAmountUtils.formatCentDisplay(payCount);
    }

    /**
     * Returns 0 when either the balance or the total is zero, before any state is resolved. For
     * payMode 1 it returns the whole total when the balance covers it, and otherwise the balance
     * itself (payCount 1000 with a balance of 300 gives 300). For payMode 3 and 5 it subtracts the
     * chosen voucher amount without clamping. Every other state gives 0.
     */
    public long getPayableAmount() {
        if (sharePreCount == 0L || payCount == 0L) {
            return 0L;
        }

        int state = resolvePayState();
        switch(state) {
            case MODE_BALANCE:
                return payCount;
            case MODE_BALANCE_ALT:
                return sharePreCount;
            case MODE_KUDIAN:
                return payCount - usedBalance;
            case MODE_DONE:
                return payCount - kudianCount;
            default:
                return 0L;
        }
    }

    public String getPayableText() {
        return PayAmountUtils.formatCentDisplay(getPayableAmount());
    }

    public String getBalanceGapText() {
        return PayAmountUtils.formatCentDisplay(getBalanceGap());
    }

    public boolean isBalanceVoucherCovering() {
        return getBalanceVoucherValue() >= payCount;
    }

    public boolean isKudianVoucherCovering() {
        return getKudianVoucherValue() >= payCount;
    }

    public Voucher getBalanceVoucher() {
        return balanceVoucher;
    }

    public PayAmountInfo getKudianVoucher() {
        return kudianVoucher;
    }

    /**
     * Subtracts usedBalance, the chosen balance voucher's amount, from payCount and clamps at
     * zero. payCount 1000 with usedBalance 600 gives 400; a voucher worth the total or more gives
     * 0.
     */
    public long getRemainingKudian() {
        if (payCount == 0) {
            return 0;
        }

        if (payCount > usedBalance) {
            return payCount - usedBalance;
        }
        return 0L;
    }

    /**
     * Stays zero until a kudian voucher sets kudianCount. Otherwise it is payCount minus
     * kudianCount, clamped at zero; 1000 and 250 give 750. A positive result is what moves payMode
     * 4 to MODE_KUDIAN_ALT2.
     */
    public long getRebateAmount() {
        if (kudianCount == 0 || payCount == 0) {
            return 0L;
        }
        if (payCount > kudianCount) {
            return payCount - kudianCount;
        }
        return 0L;
    }

    public String getRemainingText() {
        return PayAmountUtils.formatCentDisplay(getRemainingKudian());
    }

    public String getRebateText() {
        return PayAmountUtils.formatCentDisplay(getRebateAmount());
    }

    /**
     * Reads the shared static payState, so it reflects whichever instance last called
     * resolvePayState.
     */
    public static boolean isFullVoucherState() {
        return payState == MODE_KUDIAN_ALT2;
    }

    public int getPayMode() {
        return payMode;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setHasBalanceVoucher(boolean isHasBalanceVoucher) {
        this.isHasBalanceVoucher = isHasBalanceVoucher;
    }

    public void setKudianAvailable(boolean onlyCodeInfo) {
        this.onlyCodeInfo = onlyCodeInfo;
    }

    /**
     * Must run before the voucher and coverage checks, because it stores the list references they
     * read. The balance list passed in is kept by reference, so the voucher inserted below also
     * appears in the caller's list.
     */
    public void setupAmounts(long totalBalance, long paymentAmount, List<Voucher> balanceVouchers, boolean isBalanceCannotUsed, boolean isBalanceEnable, List<PayAmountInfo> kudianVouchers) {
        sharePreCount = totalBalance;
        payCount = paymentAmount;
        this.balanceVouchers = balanceVouchers;
        this.kudianVouchers = kudianVouchers;
        this.isBalanceCannotUsed = isBalanceCannotUsed;
        this.isBalanceEnable = isBalanceEnable;
        // A positive balance that is not enabled switches payMode to 100, which resolvePayState
        // maps to MODE_CUSTOM.
        if (!isBalanceEnable && totalBalance > 0L) {
            setPayMode(AccountAmountInfo.MODE_CUSTOM);
        }
        // Checked before the balance voucher is added, so isSelected reflects only the vouchers
        // passed in. An empty list with a positive balance leaves it false.
        if (!this.balanceVouchers.isEmpty()) {
            isSelected = true;
        }

        // The face value comes from formatting the cents with PayAmountUtils.formatCent and
        // parsing that text with the default locale's NumberFormat. If parsing fails, the voucher
        // is still added, but without its face value, title or type set.
        if (totalBalance > 0L) {
            Voucher localVoucher = new Voucher();
            NumberFormat nf = NumberFormat.getInstance();
            try {
                Number number = nf.parse(PayAmountUtils.formatCent(totalBalance));
                localVoucher.setFaceValue(number.doubleValue());
                localVoucher.setTitle(PayAmountUtils.formatCent(totalBalance));
                localVoucher.setVoucherType(Voucher.VoucherType.Baidu_coin_Voucher);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Index 0 makes this the voucher that firstBalanceVoucher and the coverage checks use.
            this.balanceVouchers.add(0, localVoucher);
            isHasBalanceVoucher = true;
        }
    }

    /**
     * Sets usedBalance without storing the voucher, and a Rebate_Voucher counts as zero. The
     * returned rest is not clamped: with payCount 1000, a voucher converting to 1200 cents gives
     * -200. A zero total always gives 0.
     */
    public long applyBalanceVoucher(Voucher balanceVoucher) {
        usedBalance = PayAmountUtils.toCent(balanceVoucher.getFaceValue());
        if (balanceVoucher.getVoucherType() == Voucher.VoucherType.Rebate_Voucher) {
            usedBalance = 0L;
        }
        return payCount == 0 ? 0 : payCount - usedBalance;
    }

    public boolean isAmountCovered(double faceValue) {
        return PayAmountUtils.toCent(faceValue) >= payCount;
    }
    
    /**
     * Applies the same usedBalance rule as applyBalanceVoucher. Passing null clears the voucher
     * but leaves usedBalance at its previous value.
     */
    public void setBalanceVoucher(Voucher balanceVoucher){
        this.balanceVoucher = balanceVoucher;
        if(balanceVoucher != null) {
            usedBalance = PayAmountUtils.toCent(balanceVoucher.getFaceValue());
            if (balanceVoucher.getVoucherType() == Voucher.VoucherType.Rebate_Voucher) {
                usedBalance = 0L;
            }
        }
    }

    public PayAmountInfo kudianVoucher;

    /**
     * Passing null clears the voucher but leaves kudianCount at its previous value.
     */
    public void setKudianVoucher(PayAmountInfo kudianVoucher){
        this.kudianVoucher = kudianVoucher;
        if(kudianVoucher != null) {
            kudianCount = PayAmountUtils.toCent(kudianVoucher.getAmount());
        }
    }
    
    public int payMode = MODE_NONE;

    public void setPayMode(int payMode){
        this.payMode = payMode;
    }

    /**
     * Both values are already in cents and pass through toCent again; equal values give false.
     */
    public boolean isBalanceAboveKudian() {
        return PayAmountUtils.toCent((double)getBalanceVoucherValue()) > PayAmountUtils.toCent((double)getKudianVoucherValue());
    }

    /**
     * True when there is no balance voucher, or when the first one is worth no more than the
     * balance. A first voucher converting to 800 cents with a balance of 500 gives false.
     */
    public boolean isBalanceVoucherSufficient() {
        return (balanceVouchers != null && !balanceVouchers.isEmpty() && PayAmountUtils.toCent(balanceVouchers.get(0).getFaceValue()) > sharePreCount) ? false : true;
    }

    /**
     * Same rule as isBalanceVoucherSufficient, applied to the first kudian voucher's amount.
     */
    public boolean isKudianVoucherSufficient() {
        return (kudianVouchers != null && !kudianVouchers.isEmpty() && PayAmountUtils.toCent(kudianVouchers.get(0).getAmount()) > sharePreCount) ? false : true;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }
}
