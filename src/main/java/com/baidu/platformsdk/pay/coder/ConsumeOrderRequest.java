/*
 * Fetches one page of account consume records. create stores the token, order type, order time and
 * paging values in public fields, and buildRequestJson copies them into the body under matching
 * keys. tryResolveError turns a ret 0 reply into a ConsumeOrderPage of ConsumeOrder entries plus
 * the total page count. Parsing is all or nothing: a missing field in any entry fails the whole
 * reply, and no partial list is returned.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;

/**
 * 账户消费记录请求
 */
public class ConsumeOrderRequest extends ProtocolRequest<ConsumeOrderPage> {

    public static final short CONSUME_ORDER_COMMAND = 303;

    /**
     * These fields are read only when buildRequestJson runs, so changing them after create but
     * before sending changes the body.
     */
    public String accessToken;
    public String orderType;
    public String orderTime;
    public int pageSize;
    public int pageIndex;

    public ConsumeOrderRequest(Context context, String url,
			SessionContext sessionContext) {
		super(context, url, sessionContext);
	}

    /**
     * Builds a paged consume-record query: the endpoint comes from SdkConstants.token (or SdkConstants.secret) and the
     * session is the shared SessionContext instance.
     */
    public static ConsumeOrderRequest create(Context context, String accessToken,
            String orderType, String orderTime , int pageSize,  int pageIndex) {
        ConsumeOrderRequest request = new ConsumeOrderRequest(context, SdkConstants.token,
                SessionContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setAction(CONSUME_ORDER_COMMAND);

        request.accessToken = accessToken;
        request.orderType = orderType;
        request.orderTime = orderTime;
        request.pageSize = pageSize;
        request.pageIndex = pageIndex;

        return request;
    }
    
    /* (non-Javadoc)
	 * @see com.baidu.platformsdk.core.ProtocolRequest#buildRequestJson(com.baidu.platformsdk.core.SessionContext)
	 */
	@Override
	public JSONObject buildRequestJson(SessionContext session)
			throws JSONException {
	    JSONObject json = new JSONObject();
	    // Under org.json put rules a null value removes the key, so a null token, type or time
	    // leaves that key out of the body instead of sending null.
	    json.put("AccessToken", accessToken);
	    json.put("OrderType", orderType);
	    json.put("OrderTime", orderTime);
	    // The paging values go in as JSON numbers, while the other three go in as strings.
	    json.put("PageSize", pageSize);
	    json.put("PageIndex", pageIndex);

		return json;
	}

	/* (non-Javadoc)
	 * @see com.baidu.platformsdk.core.ProtocolRequest#tryResolveError(com.baidu.platformsdk.core.SessionContext, int, com.baidu.platformsdk.core.Pair2, org.json.JSONObject)
	 */
	@Override
	public boolean tryResolveError(SessionContext session, int ret,
			Pair2<String, ConsumeOrderPage> fail_succ,
			JSONObject ext) {
		// A nonzero return code returns true at once and writes neither half of fail_succ.
		if (ret != 0) {
            return true;
        }
		
		// TotalPage is checked before OrderList, so a reply lacking both reports TotalPage.
		Number totalPage = JsonUtils.getNumber(ext, "TotalPage");
        if (totalPage == null) {
            fail_succ.first = absentError("TotalPage");
            return false;
        }

        // 交易信息
        JSONArray orderArray = JsonUtils.getJsonArray(ext, "OrderList");
        if (orderArray == null) {
            fail_succ.first = absentError("OrderList");
            return false;
        }
        ArrayList<ConsumeOrder> consumeOrders = new ArrayList<ConsumeOrder>();
        // An OrderList that is present but empty skips the loop and yields a page with no orders.
        if (orderArray.length() > 0) {
            try {
                // Each entry's fields are checked in a fixed order, and the first empty one ends
                // parsing. For example, if entry 0 is complete and entry 1 lacks Amount, the
                // result is absentError("Amount") and entry 0 is dropped with it.
                for (int i = 0; i < orderArray.length(); ++i) {
                    JSONObject json = orderArray.getJSONObject(i);
                    String appName = JsonUtils.getString(json, "AppName");
                    if (TextUtils.isEmpty(appName)) {
                        fail_succ.first = absentError("AppName");
                        return false;
                    }

                    String orderType = JsonUtils.getString(json, "OrderType");
                    if (TextUtils.isEmpty(orderType)) {
                        fail_succ.first = absentError("OrderType");
                        return false;
                    }

                    String cashOrderSerial = JsonUtils.getString(json, "CashOrderSerial");
                    if (TextUtils.isEmpty(cashOrderSerial)) {
                        fail_succ.first = absentError("CashOrderSerial");
                        return false;
                    }

                    String itemName = JsonUtils.getString(json, "ItemName");
                    if (TextUtils.isEmpty(itemName)) {
                        fail_succ.first = absentError("ItemName");
                        return false;
                    }

                    String amount = JsonUtils.getString(json, "Amount");
                    if (TextUtils.isEmpty(amount)) {
                        fail_succ.first = absentError("Amount");
                        return false;
                    }

                    String startDateTime = JsonUtils.getString(json, "StartDateTime");
                    if (TextUtils.isEmpty(startDateTime)) {
                        fail_succ.first = absentError("StartDateTime");
                        return false;
                    }

                    String orderStatus = JsonUtils.getString(json, "OrderStatus");
                    if (TextUtils.isEmpty(orderStatus)) {
                        fail_succ.first = absentError("OrderStatus");
                        return false;
                    }

                    String stateMsg = JsonUtils.getString(json, "StateMsg");
                    if (TextUtils.isEmpty(stateMsg)) {
                        fail_succ.first = absentError("StateMsg");
                        return false;
                    }
					
					String payName = JsonUtils.getString(json, "PayName");
					if(TextUtils.isEmpty(payName)) {
						fail_succ.first = absentError("PayName");
						return false;
					}

                    // VoucherOutMoney is the only field not checked, so an entry may carry a null
                    // or empty value here.
                    String voucherOutMoney = JsonUtils.getString(json, "VoucherOutMoney");
					
                    ConsumeOrder consumeOrder = new ConsumeOrder(appName, orderType, cashOrderSerial,
                            itemName, amount, startDateTime, orderStatus, stateMsg, payName, voucherOutMoney);

                    consumeOrders.add(consumeOrder);
                }
            }
            catch (JSONException exc) {
                fail_succ.first = formatError("OrderList");
                return false;
            }
        }

        // intValue truncates, so a TotalPage of 3 with two valid entries gives a page of two
        // orders and a total of 3, while 2.7 would give a total of 2.
        fail_succ.second = new ConsumeOrderPage(consumeOrders, totalPage.intValue());

		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.baidu.platformsdk.core.ProtocolRequest#getUrl()
	 */
	@Override
	public String getUrl() {
		// When secret is empty, the URL given to the constructor is used, which create takes from
		// SdkConstants.token.
		String url = SdkConstants.secret;
		if (!TextUtils.isEmpty(url)) {
            return url;
        }
		else {
			return super.getUrl();
		}
	}
}
