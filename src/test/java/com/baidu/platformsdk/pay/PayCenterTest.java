/*
 * Drives PayCenterActivity against the billing server held by PayServers. It covers paying from
 * the balance, an order the server marks paid, a refused pay password, giving up, and a voucher.
 * Each test builds a PayOrderInfo, opens the cashier, taps views by resource name and reads the
 * text of the whole screen. It then checks the billing request log, the last order, and the
 * resultCode and resultOrder that PayServers recorded for the game; resultCode stays
 * Integer.MAX_VALUE until the game is answered.
 */
package com.baidu.platformsdk.pay;

import testsupport.Clicks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.stub.BillingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's order through the pay center: balance, pay password, pay from the balance, giving up. */
@RunWith(RobolectricTestRunner.class)
public class PayCenterTest {

    private PayServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new PayServers();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void payFromTheBalanceWithThePayPasswordEndsSubmittedWhileTheServerHasNotPaid() {
        PayOrderInfo order = new PayOrderInfo("cp-1", "gold", 600, 10, "u1");
        // The balance of 12345 cents must appear on the cashier as 123.45.
        servers.billing.balanceCent = 12345;
        final PayCenterActivity activity = servers.openCashier(order);
        // Opening the cashier sends request 301 first.
        assertTrue(servers.billing.requests.get(0).startsWith("301 "));
        // the cashier shows the order and the balance the billing stand-in keeps
        String cashier = PayServers.screen(activity);
        assertTrue(cashier, cashier.contains("gold") && cashier.contains("6") && cashier.contains("123.45"));

        PayServers.click(activity, "bdp_btn_pay");
        servers.waitFor(() -> servers.billing.lastOrder() != null);
        BillingServer.Order paid = servers.billing.lastOrder();
        // The order sent keeps the game's order serial and its amount of 600 cents.
        assertEquals("cp-1", paid.cooperatorOrderSerial);
        assertEquals(600, paid.amountCent);

        // The server never marks this order paid, so closing the result dialog answers the game
        // -3003, and request 304 appears in the log.
        String tip = servers.closeResultDialog(30);
        assertEquals(-3003, servers.resultCode);
        assertEquals("cp-1", servers.resultOrder.getCooperatorOrderSerial());
        assertTrue(tip, servers.billing.requests.toString().contains("304 "));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOrderTheServerMarksPaidEndsPaid() {
        PayOrderInfo order = new PayOrderInfo("cp-2", "gold", 600, 10, "u1");
        final PayCenterActivity activity = servers.openCashier(order);
        PayServers.click(activity, "bdp_btn_pay");
        servers.waitFor(() -> servers.billing.lastOrder() != null);
        // The same flow with the order marked paid on the server before the dialog closes ends
        // with 0.
        servers.billing.setPaid(servers.billing.lastOrder().serial);
        servers.closeResultDialog(3);
        assertEquals(0, servers.resultCode);
    }

    @Test
    public void aWrongPayPasswordIsRefusedAndTheCashierStaysClosed() {
        // Uses open instead of openCashier and waits for player1 on screen before typing the
        // password.
        final PayCenterActivity activity = servers.open(new PayOrderInfo("cp-3", "gold", 600, 10, "u1"));
        servers.waitFor(() -> PayServers.screen(activity).contains("player1"));
        // 000000 is not the server's pay password: after request 307, no 300 request follows, the
        // order is never shown and the game gets no answer.
        PayServers.type(activity, "bdp_paycenter_et_pwd_input", "000000");
        PayServers.click(activity, "bdp_paycenter_btn_next");
        servers.waitFor(() -> servers.billing.requests.toString().contains("307 "));
        servers.advance(1);
        assertFalse(servers.billing.requests.toString().contains("300 "));
        assertFalse(PayServers.screen(activity).contains("gold"));
        assertEquals(Integer.MAX_VALUE, servers.resultCode);
    }

    @Test
    public void givingUpPayAnswersTheGameCancelled() {
        final PayCenterActivity activity = servers.openCashier(new PayOrderInfo("cp-4", "gold", 600, 10, "u1"));
        PayServers.click(activity, "bdp_paycenter_btn_back");
        // Back brings up a confirm dialog; tapping its ensure button gives up the payment.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Clicks.click(dialog.findViewById(com.baidu.platformsdk.resource.ResourceUtil.getId(activity,
                "bdp_paycenter_btn_dialog_ensure")));
        servers.advance(1);
        // Giving up answers -1 with the game's order, finishes the Activity and creates no order
        // on the server.
        assertEquals(-1, servers.resultCode);
        assertEquals("cp-4", servers.resultOrder.getCooperatorOrderSerial());
        assertTrue(activity.isFinishing());
        assertEquals(null, servers.billing.lastOrder());
    }

    @Test
    public void aVoucherPaysTheOrder() throws Exception {
        servers.billing.balanceCent = 0;
        // With the balance at 0, the voucher added here is what pays; the cashier shows it as
        // 10.0.
        servers.billing.addVoucher(10, 2, "0");
        final PayCenterActivity activity = servers.openCashier(new PayOrderInfo("cp-5", "gold", 600, 10, "u1"));
        assertTrue(PayServers.screen(activity).contains("10.0"));
        PayServers.click(activity, "bdp_btn_pay");
        servers.waitFor(() -> servers.billing.lastOrder() != null);
        // The voucher payment is recorded with action 369, and the voucher id appears in the
        // requests.
        assertEquals(369, servers.billing.lastOrder().action);
        assertTrue(servers.billing.requests.toString(), servers.billing.requests.toString().contains("voucher-1"));
        servers.closeResultDialog(30);
        assertEquals(-3003, servers.resultCode);
    }
}
