/*
 * The order is fixed once built (there are no setters) and passes between screens as a Parcelable.
 * The Parcel constructor reads the fields in the same order writeToParcel writes them.
 */
package com.baidu.platformsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game's order handed to pay (Intent extra "order"): its own order number, the product, the
 * price in cents, the game-coin ratio and the game's user id.
 */
public class PayOrderInfo implements Parcelable {

    private String cooperatorOrderSerial;
    private String productName;
    /**
     * Whole cents in a long, e.g. 600 for a price of 6.00, which avoids floating-point rounding.
     */
    private long totalPriceCent;
    private int ratio;
    private String cpUid;

    public PayOrderInfo(String cooperatorOrderSerial, String productName, long totalPriceCent, int ratio,
                        String cpUid) {
        this.cooperatorOrderSerial = cooperatorOrderSerial;
        this.productName = productName;
        this.totalPriceCent = totalPriceCent;
        this.ratio = ratio;
        this.cpUid = cpUid;
    }

    /**
     * Reads string, string, long, int, string. A field added to only one of this constructor and
     * writeToParcel shifts every later read.
     */
    protected PayOrderInfo(Parcel in) {
        cooperatorOrderSerial = in.readString();
        productName = in.readString();
        totalPriceCent = in.readLong();
        ratio = in.readInt();
        cpUid = in.readString();
    }

    public String getCooperatorOrderSerial() { return cooperatorOrderSerial; }
    public String getProductName() { return productName; }
    public long getTotalPriceCent() { return totalPriceCent; }
    public int getRatio() { return ratio; }
    public String getCpUid() { return cpUid; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the Parcel constructor.
        dest.writeString(cooperatorOrderSerial);
        dest.writeString(productName);
        dest.writeLong(totalPriceCent);
        dest.writeInt(ratio);
        dest.writeString(cpUid);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android needs CREATOR to rebuild the order from Intent extras; newArray serves typed arrays.
     */
    public static final Creator<PayOrderInfo> CREATOR = new Creator<PayOrderInfo>() {
        @Override
        public PayOrderInfo createFromParcel(Parcel in) {
            return new PayOrderInfo(in);
        }

        @Override
        public PayOrderInfo[] newArray(int size) {
            return new PayOrderInfo[size];
        }
    };
}
