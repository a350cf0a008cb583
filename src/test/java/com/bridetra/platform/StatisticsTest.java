/*
 * Checks two statistics paths against the platform server that the base class starts. The first is
 * a caller's action report sent to the BI log endpoint. The second is the downlink report sent to
 * the statistics endpoint after the exit dialog's server answer is parsed. Both tests wait with
 * await, because the reports only show up later in the server's recorded requests.
 */
package com.bridetra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.platformsdk.crypto.BinaryTextCodec;
import com.bridetra.platform.statistics.StatisticManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.HashMap;

/** Statistics reports reaching the stand-in's BI log and statistics endpoints. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends PlatformTestBase {

    @Test
    public void actionReportCarriesDeviceAppUserAndCallerFields() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("level", "12");
        // The null value is expected to arrive as an empty string, and the caller's "ua" is
        // expected to override the built-in one.
        params.put("empty", null);
        params.put("ua", "caller-ua");
        StatisticManager.getInstance().reportStatistic("enter_game", params);
        assertTrue(await(() -> !server.requests("/bilog").isEmpty()));

        // The BI log body is form-encoded: the action in clear, then data as URL-encoded text.
        // BinaryTextCodec turns that text back into UTF-8 JSON bytes; the value starts 6
        // characters after "&data=".
        String form = server.requests("/bilog").get(0);
        assertTrue(form.startsWith("action=enter_game&data="));
        String hex = URLDecoder.decode(form.substring(form.indexOf("&data=") + 6), "UTF-8");
        JSONObject data = new JSONObject(new String(BinaryTextCodec.decode(hex), "UTF-8"));
        assertEquals("enter_game", data.getString("action"));
        assertEquals("13744", data.getString("appid"));
        // u100 is the uid of the user the base class logs in, and 13744 is the app id it
        // initialised with.
        assertEquals("u100", data.getString("baiduid"));
        assertEquals("12", data.getString("level"));
        assertEquals("", data.getString("empty"));
        assertEquals("caller-ua", data.getString("ua")); // a caller key replaces the built-in one
    }

    @Test
    public void everyParsedAnswerReportsItsDownlink() throws Exception {
        // One game gives the server a recommended list to answer the exit dialog with. The test
        // expects parsing that answer to produce the statistics report.
        server.addGame("7", "Seven", "com.example.seven");
        DKPlatformInternal.getInstance().showExitDialog(
                org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get(),
                new com.bridetra.platform.ui.util.DialogCallBack() {
                    @Override
                    public void callBack(boolean confirm) {
                    }
                });
        // Only the first recorded report is read, so it must be the downlink report for the exit
        // dialog's request.
        assertTrue(await(() -> !server.requests("/statistic").isEmpty()));
        JSONObject report = new JSONObject(server.requests("/statistic").get(0));
        assertEquals("104", report.getString("tag"));
        assertEquals("79", report.getString("statisticsid"));
        assertEquals("601", report.getString("tag_id"));
        assertEquals("0", report.getString("error_id"));
        assertEquals("u100", report.getString("userid"));
    }
}
