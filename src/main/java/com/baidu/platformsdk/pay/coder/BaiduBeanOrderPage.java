/*
 * Bundles one page of BaiduBeanOrder records with the total page count and makes it Parcelable.
 * The list is written first and the page count after it, and the CREATOR reads them back in that
 * order.
 */
package com.baidu.platformsdk.pay.coder;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BaiduBeanOrderPage implements Parcelable
{
    public List<BaiduBeanOrder> orderList;
    public int totalPage;

    public static final Creator<BaiduBeanOrderPage> CREATOR = new Creator<BaiduBeanOrderPage>() {

        @Override
        public BaiduBeanOrderPage createFromParcel(Parcel source) {
            return createPage(source);
        }

        @Override
        public BaiduBeanOrderPage[] newArray(int size) {
            return createArray(size);
        }

        @SuppressWarnings("unchecked")
        public BaiduBeanOrderPage createPage(Parcel source) {
            BaiduBeanOrderPage page = new BaiduBeanOrderPage();
            // The BaiduBeanOrder class loader lets the parcel find each element's CREATOR; the
            // result is an untyped ArrayList, which is why the unchecked warning is suppressed. A
            // null list written by writeList comes back as null.
            List<BaiduBeanOrder> orderList = source.readArrayList(BaiduBeanOrder.class.getClassLoader());
            page.setOrderList(orderList);
            page.setTotalPage(source.readInt());

            return page;
        }

        public BaiduBeanOrderPage[] createArray(int size) {
            return new BaiduBeanOrderPage[size];
        }
    };

    /**
     * Used by the CREATOR, which then fills both fields through the setters.
     */
    public BaiduBeanOrderPage() {
        super();
    }

    public BaiduBeanOrderPage(List<BaiduBeanOrder> orderList, int totalPage) {
        this.orderList = orderList;
        this.totalPage = totalPage;
    }

    public List<BaiduBeanOrder> getOrderList() {
        return orderList;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setOrderList(List<BaiduBeanOrder> orderList) {
        this.orderList = orderList;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }



    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public String toString() {
        return new StringBuilder("BaiduBeanOrderPage {orderList:").append(orderList)
                .append(", totalPage:").append(totalPage)
                .append("}").toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each element with a type tag, so every element must be Parcelable or
        // another type Parcel supports; this order must match createPage.
        dest.writeList(orderList);
        dest.writeInt(totalPage);
    }

}
