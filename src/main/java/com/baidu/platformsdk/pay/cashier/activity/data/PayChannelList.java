/*
 * Parses a JSON array string into the non-empty PayChannelId values, in array order, at
 * construction. A null or empty string, or malformed JSON, leaves the list null, while a valid
 * array with no usable ids yields an empty list.
 */
package com.baidu.platformsdk.pay.cashier.activity.data;

import android.text.TextUtils;

import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayChannelList {
    public List<String> payChannelIds;

    public PayChannelList(String jsonString) {
        parsePayChannelIds(jsonString);
    }

    public List<String> getPayChannelIds() {
        return payChannelIds;
    }

    public void setPayChannelIds(List<String> payChannelIds) {
        this.payChannelIds = payChannelIds;
    }

    // Collects the non-empty PayChannelId values of the JSON array
    private void parsePayChannelIds(String jsonString) {
        if (TextUtils.isEmpty(jsonString))
            return;

        JSONArray payChannelArray;
        try {
            payChannelArray = new JSONArray(jsonString);
            if (!JSONObject.NULL.equals(payChannelArray)) {
                payChannelIds = new ArrayList<String>();
                for (int i = 0; i < payChannelArray.length(); i++) {
                    JSONObject jobj = payChannelArray.optJSONObject(i);
                    String strPayChannelId = JsonUtils.getString(jobj, "PayChannelId");

                    // Duplicates are kept; for example
                    // [{"PayChannelId":"3"},{},{"PayChannelId":"3"}] gives ["3","3"].
                    if (TextUtils.isEmpty(strPayChannelId))
                        continue;
                    payChannelIds.add(strPayChannelId);
                }
            }
        } catch (JSONException e) {

        }
    }

}
