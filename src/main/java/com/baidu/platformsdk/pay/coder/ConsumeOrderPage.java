/*
 * Carries one page of ConsumeOrder records plus the total page count, as a Parcelable.
 * writeToParcel writes the list and then the count, and createPage reads them back in that order
 * through the setters.
 */
package com.baidu.platformsdk.pay.coder;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ConsumeOrderPage implements Parcelable
{
    public List<ConsumeOrder> orderList;
    public int totalPage;

    public static final Creator<ConsumeOrderPage> CREATOR = new Creator<ConsumeOrderPage>() {

        @Override
        public ConsumeOrderPage createFromParcel(Parcel source) {
            return this.createPage(source);
        }

        @Override
        public ConsumeOrderPage[] newArray(int size) {
            return this.createArray(size);
        }

        @SuppressWarnings("unchecked")
        public ConsumeOrderPage createPage(Parcel source) {
            ConsumeOrderPage page = new ConsumeOrderPage();
            // ConsumeOrder's class loader is passed so each list element can be matched to its
            // CREATOR. The untyped ArrayList result is assigned unchecked, hence the suppression.
            // A list written as null reads back as null.
            List<ConsumeOrder> orderList = source.readArrayList(ConsumeOrder.class.getClassLoader());
            page.setOrderList(orderList);
            page.setTotalPage(source.readInt());

            return page;
        }

        public ConsumeOrderPage[] createArray(int size) {
            return new ConsumeOrderPage[size];
        }

    };

    /**
     * Used by createPage; orderList stays null and totalPage stays 0 until they are set.
     */
    public ConsumeOrderPage() {
        super();
    }

    public ConsumeOrderPage(List<ConsumeOrder> orderList, int totalPage) {
        super();
        this.orderList = orderList;
        this.totalPage = totalPage;
    }

    /**
     * @return the orderList
     */
    public List<ConsumeOrder> getOrderList() {
        return orderList;
    }

    /**
     * @return the totalPage
     */
    public int getTotalPage() {
        return totalPage;
    }

    /**
     * @param orderList the orderList to set
     */
    public void setOrderList(List<ConsumeOrder> orderList) {
        this.orderList = orderList;
    }

    /**
     * @param totalPage the totalPage to set
     */
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public String toString() {
        return new StringBuilder("ConsumeOrderPage {orderList:").append(orderList)
                .append(", totalPage:").append(totalPage)
                .append("}").toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list must come before the int here, just as in createPage; reversing either side
        // would read the count from list data.
        dest.writeList(orderList);
        dest.writeInt(totalPage);
    }

}
