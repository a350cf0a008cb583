package com.baidu.platformsdk.pay.coder;

/**
 * A bank card bound to the account: the bind id the server knows it by, the card's last digits and
 * the bank's name (the server's CardLast / CardName).
 */
public class BankCard {

    private String bindId;
    private String cardNo;
    private String bankName;
    /**
     * Starts as "" rather than null, so it can be shown or compared before the server sets it.
     */
    private String cardType = "";

    public String getBindId() { return bindId; }
    public void setBindId(String bindId) { this.bindId = bindId; }
    public String getCardNo() { return cardNo; }
    /**
     * The server's CardLast lands in cardNo, so getCardNo returns only the last digits and never a
     * full number.
     */
    public void setCardLast(String cardLast) { this.cardNo = cardLast; }
    public String getBankName() { return bankName; }
    public void setCardName(String cardName) { this.bankName = cardName; }
    public String getCardType() { return cardType; }
    public void setCardType(String cardType) { this.cardType = cardType; }
}
