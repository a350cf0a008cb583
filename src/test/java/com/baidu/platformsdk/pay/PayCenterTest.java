package com.baidu.platformsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.baidu.platformsdk.PayOrderInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's order through the pay center: balance, pay password, cashier. */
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
    public void openingThePayCenterShowsTheBalanceAndAsksForThePayPassword() {
        final PayCenterActivity activity = servers.open(new PayOrderInfo("cp-1", "gold", 600, 10, "u1"));
        servers.waitFor(() -> PayServers.screen(activity).contains("player1"));
        assertTrue(servers.billing.requests.get(0).startsWith("301 "));
        PayServers.type(activity, "bdp_paycenter_et_pwd_input", "135790");
        PayServers.click(activity, "bdp_paycenter_btn_next");
        servers.waitFor(() -> servers.billing.requests.size() > 2);
        for (int i = 0; i < 50; i++) servers.waitFor(() -> true);
        System.out.println("SCREEN " + PayServers.screen(activity));
        System.out.println("REQ " + servers.billing.requests);
    }
}
