/*
 * Describes one payment method: on/off and visibility flags, a numeric type, level, amount and
 * ratio, plus lists of vouchers and discounts. getAmountCent passes this object to
 * PayAmountUtils.computePayCent, which reads ratio, amount and level through the getters. The
 * three factories differ only in type. Each sets level 1 and ratio 1.0, so the derived cents are
 * amount × 100.
 */
package com.baidu.platformsdk.pay.model;

import com.baidu.platformsdk.pay.coder.PayAmountInfo;
import com.baidu.platformsdk.pay.coder.Voucher;

import java.util.ArrayList;
import java.util.List;

public class PayMethodConfig {

    /**
     * RATIO_DEFAULT is the full ratio 1.0, which makes computePayCent use the whole amount.
     */
    public interface RatioConstants {
        float RATIO_FULL = 1.0f;
        float RATIO_DEFAULT = RATIO_FULL;
        float RATIO_UNIT = 1.0f;
    }

    public interface TypeConstants {
        int TYPE_NORMAL = 0;
        int TYPE_ALT = 1;
        int TYPE_EXTRA = 2;
    }

    public boolean enabled;
    public int type;
    public int level;
    public long amount;

    public float ratio;

    /**
     * Both lists start empty. Their setters store the caller's list reference directly, and can
     * store null.
     */
    public List<Voucher> channels = new ArrayList<>(1);
    public List<PayAmountInfo> discounts = new ArrayList<>(1);
    public boolean visible;

    public boolean isEnabled() {
        return enabled;
    }

    public List<Voucher> getChannels() {
        return channels;
    }

    public List<PayAmountInfo> getDiscounts() {
        return discounts;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Derived on every call, not cached, so later changes to ratio, amount or level show up at
     * once.
     */
    public long getAmountCent() {
        return PayAmountUtils.computePayCent(this);
    }

    public int getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public long getAmount() {
        return amount;
    }

    public float getRatio() {
        return ratio;
    }

    public boolean hasAmount() {
        return amount > 0;
    }

    /**
     * createType0(5) yields 500 from getAmountCent. An instance made with new instead has level 0
     * and ratio 0, so computePayCent gives 0.
     */
    public static PayMethodConfig createType0(int amount) {
        PayMethodConfig method = new PayMethodConfig();
        method.setType(TypeConstants.TYPE_NORMAL);
        method.setLevel(1);
        method.setAmount(amount);
        method.setRatio(RatioConstants.RATIO_DEFAULT);
        return method;
    }

    public static PayMethodConfig createType1(int amount) {
        PayMethodConfig method = new PayMethodConfig();
        method.setType(TypeConstants.TYPE_ALT);
        method.setLevel(1);
        method.setAmount(amount);
        method.setRatio(RatioConstants.RATIO_DEFAULT);
        return method;
    }

    public static PayMethodConfig createType2(int amount) {
        PayMethodConfig method = new PayMethodConfig();
        method.setType(TypeConstants.TYPE_EXTRA);
        method.setLevel(1);
        method.setAmount(amount);
        method.setRatio(RatioConstants.RATIO_DEFAULT);
        return method;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDiscounts(List<PayAmountInfo> discounts) {
        this.discounts = discounts;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setChannels(List<Voucher> channels) {
        this.channels = channels;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
