package com.baidu.platformsdk.pay.cashier.accountamount;

/**
 * The bubble that tells an order is still pending on the cashier's pay page.
 */
public class PendingPoller extends HintPopup {
}
