/*
 * Asks for one page of the user's orders filtered by type and time, and turns the response into a
 * BaiduBeanOrderPage. create sets the action, encryption and query fields, buildRequestJson sends
 * them as given, and tryResolveError checks TotalPage, OrderList and each order before building
 * the page. A single invalid order rejects the whole page.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * order list
 */
public class OrderListRequest extends ProtocolRequest<BaiduBeanOrderPage> {

    /**
     * 0x012e is action 302, set by create.
     */
    public static final short REQUEST_CODE = 0x012e;

    public String accessToken;

    public String orderType;

    public String orderTime;

    /**
     * All query values are strings and go to the server unchanged, with no check of page size or
     * index.
     */
    public String pageSize;

    public String pageIndex;

    public OrderListRequest(Context context, String url, SessionContext clientSession) {
        super(context, url, clientSession);
    }

    public static OrderListRequest create(Context context, String accessToken, String orderType,
                                          String orderTime, String pageSize, String pageIndex) {
        // The URL is SdkConstants.token and the getUrl override reads SdkConstants.secret, so a value set later
        // still takes effect when the request is sent.
        OrderListRequest order = new OrderListRequest(context, SdkConstants.token,
                SessionContext.getInstance());
        order.setEncryptType(ENCRYPT_AES);
        order.setAction(REQUEST_CODE);
        order.accessToken = accessToken;
        order.orderType = orderType;
        order.orderTime = orderTime;
        order.pageSize = pageSize;
        order.pageIndex = pageIndex;
        return order;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext sessionContext) throws JSONException {
        // Only the five stored values are sent; unlike BasePayRequest, no Uid, order or channel
        // keys are added.
        JSONObject params = new JSONObject();
        params.put("AccessToken", this.accessToken);
        params.put("OrderType", this.orderType);
        params.put("OrderTime", this.orderTime);
        params.put("PageSize", this.pageSize);
        params.put("PageIndex", this.pageIndex);
        return params;
    }

    @Override
    public boolean tryResolveError(SessionContext context, int status, Pair2<String, BaiduBeanOrderPage> pair, JSONObject json) {
        // Parsing happens only on status 0; any other status returns true with pair untouched.
        if (status != 0) {
            return true;
        }

        // TotalPage may be any JSON number; intValue truncates it when the page is built.
        Number page = JsonUtils.getNumber(json, "TotalPage");
        if (null == page) {
            pair.first = absentError("TotalPage");
            return false;
        }

        JSONArray jsonArr = JsonUtils.getJsonArray(json, "OrderList");
        if (null == jsonArr) {
            pair.first = absentError("OrderList");
            return false;
        }

        // An empty OrderList yields a page with no orders and the given page count.
        ArrayList<BaiduBeanOrder> orders = new ArrayList<BaiduBeanOrder>();
        for (int k = 0; k < jsonArr.length(); ++k) {
            try {
                // getJSONObject throws JSONException when the element is not an object, which is
                // reported as a format error on OrderList.
                JSONObject jo = jsonArr.getJSONObject(k);
                Number typeNumber = JsonUtils.getNumber(jo, "OrderType");
                if (null == typeNumber) {
                    pair.first = absentError("OrderType");
                    return false;
                }
                // OrderType is read as a number and truncated to an int.
                int type = typeNumber.intValue();
                String bankOrder = JsonUtils.getString(jo, "OrderSerial");
                if (TextUtils.isEmpty(bankOrder)) {
                    pair.first = absentError("OrderSerial");
                    return false;
                }
                String total = JsonUtils.getString(jo, "Amount");
                if (TextUtils.isEmpty(total)) {
                    pair.first = absentError("Amount");
                    return false;
                }
                String time = JsonUtils.getString(jo, "StartDateTime");
                if (TextUtils.isEmpty(time)) {
                    pair.first = absentError("StartDateTime");
                    return false;
                }
                String channelName = JsonUtils.getString(jo, "Channel");
                if (TextUtils.isEmpty(channelName)) {
                    pair.first = absentError("Channel");
                    return false;
                }
                // OrderMoney and ItemName are optional and reach the order as JsonUtils returns
                // them, with no emptiness check.
                String price = JsonUtils.getString(jo, "OrderMoney");
                String name = JsonUtils.getString(jo, "ItemName");
                BaiduBeanOrder order = new BaiduBeanOrder(type, bankOrder, total, time, channelName, price, name);
                orders.add(order);

            } catch (JSONException e) {
                pair.first = formatError("OrderList");
                return false;
            }
        }

        pair.second = new BaiduBeanOrderPage(orders, page.intValue());
        return true;
    }

    @Override
    public String getUrl() {
        if (!TextUtils.isEmpty(SdkConstants.secret)) {
            return SdkConstants.secret;
        }
        return super.getUrl();
    }

}
