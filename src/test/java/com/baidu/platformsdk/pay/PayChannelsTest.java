/*
 * Pays the same 600-cent "gold" order through each channel the cashier lists, with the balance at
 * 0. payBy opens the cashier, opens the pay-mode list, taps the row whose text is the channel name
 * and then taps pay. The helpers after that follow each kind of channel: a balance-type channel
 * with its own pay button, a provider page in a WebView, the chat app plugin, a bound bank card
 * with an SMS code, and a prepaid card with number and password. Each checks the order action the
 * server recorded and the result code the game gets.
 */
package com.baidu.platformsdk.pay;

import testsupport.Clicks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.PayOrderInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each channel the cashier lists, from the cashier to the answer to the game. */
@RunWith(RobolectricTestRunner.class)
public class PayChannelsTest {

    private PayServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new PayServers();
        servers.billing.balanceCent = 0;
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Picks the channel on the cashier's "choose a pay mode" page, then taps pay. */
    private PayCenterActivity payBy(String channel) {
        final PayCenterActivity activity = servers.openCashier(new PayOrderInfo("cp-" + channel, "gold", 600, 10, "u1"));
        PayServers.click(activity, "bdp_paymod_more");
        // Each advance runs pending main-thread work, so the next view exists before it is looked
        // up by id or text.
        servers.advance(1);
        tapText(activity.getWindow().getDecorView(), channel);
        servers.advance(1);
        PayServers.click(activity, "bdp_btn_pay");
        servers.advance(1);
        return activity;
    }

    /** Taps the row (the clickable parent) showing the text. */
    private static boolean tapText(View view, String text) {
        // Needs an exact text match. The tap goes to the matching TextView or its nearest ancestor
        // with a click listener, because a row's listener may sit on a parent.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            for (View v = view; v != null; v = (View) v.getParent()) {
                if (v.hasOnClickListeners()) {
                    Clicks.click(v);
                    return true;
                }
            }
        }
        // Searches depth-first in child order; the first match is tapped and the search stops
        // there.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void kubi() {
        PayCenterActivity activity = payBy("Kubi");
        // The Kubi page is recognised by BalanceType 1 in a request before its own pay button is
        // tapped; its order has action 376.
        servers.waitFor(() -> servers.billing.requests.toString().contains("\"BalanceType\":\"1\""));
        servers.advance(1);
        PayServers.click(activity, "bdp_paycenter_btn_pay");
        servers.waitFor(() -> servers.billing.lastOrder() != null);
        assertEquals(376, servers.billing.lastOrder().action);
        servers.closeResultDialog(30);
        assertEquals(-3003, servers.resultCode);
    }

    /** A channel paid on the provider's page: the page opens in the pay WebView; leaving it is "submitted". */
    private void payOnThePage(String channel, int action) {
        PayCenterActivity activity = payBy(channel);
        servers.waitFor(() -> servers.billing.lastOrder() != null);
        assertEquals(action, servers.billing.lastOrder().action);
        servers.advance(1);
        // The first WebView found in the decor view is the pay page, and its last loaded URL must
        // end with /pay/ followed by the order serial.
        android.webkit.WebView page = webView(activity.getWindow().getDecorView());
        assertTrue(org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl()
                .endsWith("/pay/" + servers.billing.lastOrder().serial));
        // Leaving the page may show a dialog; its btn_back is tapped only if the dialog is showing
        // and the game has had no answer yet.
        activity.onBackPressed();
        servers.advance(2);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && servers.resultCode == Integer.MAX_VALUE) {
            Clicks.click(dialog.findViewById(com.baidu.platformsdk.resource.ResourceUtil.getId(activity, "btn_back")));
        }
        servers.waitFor(() -> servers.resultCode != Integer.MAX_VALUE);
        assertEquals(-3003, servers.resultCode);
    }

    /**
     * Searches depth-first and returns the first WebView, or null if there is none.
     */
    private static android.webkit.WebView webView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.webkit.WebView found = webView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tencentWapPage() {
        payOnThePage("TencentWap", 355);
    }

    @Test
    public void alipayPage() {
        // Several page channels share action 351; the helper tells them apart only by the row
        // tapped in payBy.
        payOnThePage("AliKuai", 351);
    }

    @Test
    public void qqWalletPage() {
        payOnThePage("QQWallet", 351);
    }

    @Test
    public void weixinQrPage() {
        payOnThePage("WeixinQr", 351);
    }

    @Test
    public void aliQrPage() {
        payOnThePage("AliQrPay", 351);
    }

    @Test
    public void mo9CreditPage() {
        payOnThePage("Mo9Credit", 354);
    }

    @Test
    public void bean91AsksForThePayPasswordThenPays() {
        PayCenterActivity activity = payBy("Bean91");
        // The Bean91 page is recognised by BalanceType 2; its pay button opens a dialog that is
        // filled with the server's pay password.
        servers.waitFor(() -> servers.billing.requests.toString().contains("\"BalanceType\":\"2\""));
        servers.advance(1);
        PayServers.click(activity, "bdp_paycenter_btn_pay");
        servers.advance(1);
        android.app.Dialog pwd = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) pwd.findViewById(com.baidu.platformsdk.resource.ResourceUtil.getId(activity, "bdp_paycenter_input")))
                .setText(servers.billing.payPassword);
        Clicks.click(pwd.findViewById(com.baidu.platformsdk.resource.ResourceUtil.getId(activity, "bdp_paycenter_btn_dialog_pay")));
        servers.waitFor(() -> servers.billing.lastOrder() != null);
        assertEquals(350, servers.billing.lastOrder().action);
        servers.closeResultDialog(30);
        assertEquals(-3003, servers.resultCode);
    }

    @Test
    public void weixinWalletHandsTheOrderToTheChatAppPlugin() {
        // Installs a package under the plugin's Weixin package name with versionCode 1380 on the
        // test package manager before the cashier opens.
        android.content.pm.PackageInfo weixin = new android.content.pm.PackageInfo();
        weixin.packageName = com.baidu.platformsdk.wxpay.BDPWXPaySDK.WEIXIN_PACKAGE;
        weixin.versionCode = 1380;
        org.robolectric.Shadows.shadowOf(servers.context.getPackageManager()).installPackage(weixin);
        PayCenterActivity activity = payBy("WeixinWallet");
        servers.waitFor(() -> servers.billing.lastOrder() != null);
        assertEquals(386, servers.billing.lastOrder().action);
        // The parameters handed to the plugin end with the order serial.
        assertTrue(com.baidu.platformsdk.wxpay.BDPWXPaySDK.lastPayParameter.endsWith(servers.billing.lastOrder().serial));
        // The dialog is closed with 0 passed in, and this channel answers the game -3002 instead
        // of -3003.
        servers.closeResultDialog(0);
        assertEquals(-3002, servers.resultCode);
    }

    /** A bound bank card: its order, then the SMS code the bank sends, then the result. */
    private void payByBoundCard(String channel, int action) throws Exception {
        // A bound card appears in request 357, and the screen shows its bank name followed by its
        // last four digits.
        servers.billing.addBankCard("bind-1", "8888", "ICBC");
        PayCenterActivity activity = payBy(channel);
        servers.waitFor(() -> servers.billing.requests.toString().contains("357 "));
        servers.advance(1);
        assertTrue(PayServers.screen(activity).contains("ICBC 8888"));
        PayServers.click(activity, "btn_pay");
        servers.advance(2);
        assertEquals(action, servers.billing.lastOrder().action);
        // The SMS dialog takes the server's SMS_CODE; tapping pay must lead to request 360 before
        // the result is read.
        android.app.Dialog sms = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) sms.findViewById(com.baidu.platformsdk.resource.ResourceUtil.getId(activity, "edt_verify_code")))
                .setText(com.baidu.platformsdk.stub.BillingServer.SMS_CODE);
        Clicks.click(sms.findViewById(com.baidu.platformsdk.resource.ResourceUtil.getId(activity, "bdp_paycenter_btn_dialog_pay")));
        servers.waitFor(() -> servers.billing.requests.toString().contains("360 "));
        servers.closeResultDialog(30);
        assertEquals(-3003, servers.resultCode);
    }

    @Test
    public void creditCardWithItsSmsCode() throws Exception {
        payByBoundCard("CreditCard", 359);
    }

    @Test
    public void debitCardWithItsSmsCode() throws Exception {
        payByBoundCard("YiBaoCashCard", 359);
    }

    /** A prepaid card: number and password, the confirm dialog, the card order, the result. */
    private void payByCard(String channel, String number, String password, int action) {
        PayCenterActivity activity = payBy(channel);
        servers.advance(1);
        PayServers.type(activity, "bdp_paycenter_et_card_number", number);
        PayServers.type(activity, "bdp_paycenter_et_card_password", password);
        PayServers.click(activity, "bdp_paycenter_btn_game_card_pay");
        servers.advance(1);
        // The confirm step lists card values of 10, 30 and 50 yuan.
        assertTrue(PayServers.screen(activity).contains("10元 | 30元 | 50元"));
        // the smallest card that covers the 6-yuan item: 10 yuan, 4 left over
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(PayServers.screenOf(confirm.getWindow().getDecorView()).contains("本次节省：4元"));
        Clicks.click(confirm.findViewById(com.baidu.platformsdk.resource.ResourceUtil.getId(activity,
                "bdp_paycenter_btn_dialog_ensure")));
        servers.waitFor(() -> servers.billing.lastOrder() != null);
        assertEquals(action, servers.billing.lastOrder().action);
        // The typed card number has to appear in the request log.
        assertTrue(servers.billing.requests.toString().contains(number));
        servers.closeResultDialog(30);
        assertEquals(-3003, servers.resultCode);
    }

    @Test
    public void phoneCard() {
        // Phone cards are recorded with action 361 and game cards with 362, each with its own
        // number and password.
        payByCard("RechargeCard", "12345678901234567", "123456789012345678", 361);
    }

    @Test
    public void gameCard() {
        payByCard("GameCard", "1234567890123456", "6543210987654321", 362);
    }
}
