/*
 * Checks that the pay center's two history screens list an order the billing server holds. setUp
 * opens the cashier for a 600-cent "gold" order, taps pay, marks the created order paid on the
 * server and advances, so each test starts with that one paid order. Each test pushes its history
 * controller onto the activity's manager, waits until the billing log shows its request, advances
 * once and checks the screen text.
 */
package com.baidu.platformsdk.pay;

import static org.junit.Assert.assertTrue;

import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.pay.order.BeanDetailController;
import com.baidu.platformsdk.pay.order.OrderDetailController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bean and consume order histories, shown on the pay center's screens, list the server's orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {

    private PayServers servers;
    private PayCenterActivity activity;

    @Before
    public void setUp() throws Exception {
        servers = new PayServers();
        activity = servers.openCashier(new PayOrderInfo("cp-h", "gold", 600, 10, "u1"));
        PayServers.click(activity, "bdp_btn_pay");
        servers.waitFor(() -> servers.billing.lastOrder() != null);
        servers.billing.setPaid(servers.billing.lastOrder().serial);
        servers.advance(4);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void consumeOrders() {
        activity.viewControllerManager.showNext(new OrderDetailController(activity.viewControllerManager), null);
        // The history request is recognised by its code prefix in the billing log; one advance
        // then lets the answer render.
        servers.waitFor(() -> servers.billing.requests.toString().contains("303 "));
        servers.advance(1);
        String screen = PayServers.screen(activity);
        // The consume list must show both the order serial and the item name.
        assertTrue(screen, screen.contains(servers.billing.lastOrder().serial) && screen.contains("gold"));
    }

    @Test
    public void beanOrders() {
        activity.viewControllerManager.showNext(new BeanDetailController(activity.viewControllerManager), null);
        servers.waitFor(() -> servers.billing.requests.toString().contains("302 "));
        servers.advance(1);
        String screen = PayServers.screen(activity);
        // The bean list shows the 600-cent order as 6.00.
        assertTrue(screen, screen.contains(servers.billing.lastOrder().serial) && screen.contains("6.00"));
    }
}
