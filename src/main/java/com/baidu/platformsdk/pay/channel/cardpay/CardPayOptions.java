/*
 * Holds the settings for one card channel: a label, the face values offered in cents, and the
 * lengths accepted for the card number and the password. CardPayScreen keeps only the amounts at
 * or above its minimum, and CardPayViewController uses the length lists to validate input and to
 * build the hints.
 */
package com.baidu.platformsdk.pay.channel.cardpay;

import java.util.ArrayList;
import java.util.List;

public class CardPayOptions {

    public CardPayOptions() {
        // Both length lists start out empty rather than null. The setters store the list they are
        // given directly, so later changes to that list show up here.
        cardNumberLengths = new ArrayList<Integer>(1);
        cardPwdLengths = new ArrayList<Integer>(1);
    }

    public String label;
    /**
     * 充值金额值，单位分
     */
    public List<Long> amounts = new ArrayList<Long>();
    /**
     * 可用卡号长度集合
     */
    public List<Integer> cardNumberLengths;
    /**
     * 可用卡密长度集合
     */
    public List<Integer> cardPwdLengths;

    public String getLabel() {
        return label;
    }

    public List<Long> getAmounts() {
        return this.amounts;
    }

    public List<Integer> getCardNumberLengths() {
        return cardNumberLengths;
    }

    public List<Integer> getCardPwdLengths() {
        return cardPwdLengths;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCardNumberLengths(List<Integer> cardNumberLengths) {
        this.cardNumberLengths = cardNumberLengths;
    }

    public void setCardPwdLengths(List<Integer> cardPwdLengths) {
        this.cardPwdLengths = cardPwdLengths;
    }

    public void setAmounts(List<Long> amounts) {
        this.amounts = amounts;
    }

}
