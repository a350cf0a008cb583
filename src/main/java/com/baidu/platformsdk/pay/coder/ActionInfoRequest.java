/*
 * Requests action information for an access token and turns the server's reply into an
 * ActionInfoResult. The static create method sets the endpoint, AES encryption and action code and
 * stores the token. buildRequestJson sends that token as the request body, and getUrl lets a
 * non-empty SdkConstants.secret replace the endpoint. tryResolveError validates the content object
 * and maps it, stopping at the first missing or malformed required field and reporting it through
 * result.first.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.pay.model.PayActionInfo;
import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionInfoRequest extends ProtocolRequest<ActionInfoResult>
{
    /**
     * Sent as the AccessToken field of the request body; create sets it and buildRequestJson reads
     * it, so it must be assigned before the body is built.
     */
    public String accessToken;


    /**
     * Create a new ActionInfoRequest.
     *
     * @param context the context object used to access application-specific resources.
     * @param url     the url of the access server.
     * @param session the session context
     */
    public ActionInfoRequest(Context context, String url, SessionContext session) {
        super(context, url, session);
    }


    /**
     * Create a new ActionInfoRequest.
     *
     * @param context     the context object used to access application-specific resources.
     * @param accessToken Request parameter
     * @return ActionInfoRequest
     */
    public static ActionInfoRequest create(Context context, String accessToken) {
        // The endpoint comes from SdkConstants.token and the session is the shared SessionContext
        // instance; getUrl can still replace the endpoint when it is read.
        ActionInfoRequest request = new ActionInfoRequest(context, SdkConstants.token,
                SessionContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setAction((short) 0x134);
        request.accessToken = accessToken;
        return request;
    }


    @Override
    public boolean tryResolveError(SessionContext context, int errno, Pair2<String, ActionInfoResult> result,
                                      JSONObject contentObject) {
        // A non-zero errno returns true without filling result, so result.second is left unset.
        if (errno != 0) {
            return true;
        }
        ActionInfoResult response = new ActionInfoResult();

        // ActionType
        String actionTypeString = JsonUtils.getString(contentObject, "ActionType");
        // ActionType is required: an absent or empty value fails with absentError.
        if (TextUtils.isEmpty(actionTypeString)) {
            result.first = absentError("ActionType");
            return false;
        }
        try {
            // Out-of-range numbers become 0 instead of being rejected: "3" gives 3 and "7" gives
            // 0, while "abc" throws and ends parsing with formatError.
            int actionType = Integer.parseInt(actionTypeString);

            // only action types 0 to 4 are known; anything else falls back to 0
            if (actionType == 0
                    || actionType == 1
                    || actionType == 2
                    || actionType == 3
                    || actionType == 4) {

                response.setActionType(actionType);
            } else {
                response.setActionType(0);
            }
        } catch (Exception e) {
            result.first = formatError("ActionType");
            return false;
        }

        // ActionInfo
        String actionInfo = JsonUtils.getString(contentObject, "ActionInfo");
        // ActionInfo is optional; when it is empty the result's actionInfo stays null.
        if (!TextUtils.isEmpty(actionInfo)) {
            response.setActionInfo(PayActionInfo.withFirstAction(actionInfo));
        }
        // ActivityList
        JSONArray activityListArray = contentObject.optJSONArray("ActivityList");
        List<AnnouncementSummary> activityList = new ArrayList<AnnouncementSummary>(2);
        // A missing ActivityList still yields an empty list, so a successful result always carries
        // a non-null activity list.
        if (activityListArray != null) {

            for (int i = 0; i < activityListArray.length(); ++i) {
                JSONObject activity = activityListArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped without error.
                if (activity == null) {
                    continue;
                }

                String content = JsonUtils.getString(activity, "ActivityName");
                // An entry without ActivityName fails the whole response and discards activities
                // already collected; ActivityUrl is not checked and may be empty.
                if (TextUtils.isEmpty(content)) {
                    result.first = formatError("ActivityName");
                    return false;
                }
                String url = JsonUtils.getString(activity, "ActivityUrl");

                AnnouncementSummary summary = new AnnouncementSummary();
                summary.setContent(content);
                summary.setUrl(url);

                activityList.add(summary);
            }
        }
        response.setActivityList(activityList);

        result.second = response;
        return true;
    }


    @Override
    public String getUrl() {
        if (!TextUtils.isEmpty(SdkConstants.secret)) {
            return SdkConstants.secret;
        } else {
            return super.getUrl();
        }
    }


    @Override
    public JSONObject buildRequestJson(SessionContext sessionContext) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // With a null token, org.json's put removes the key, so the body is sent without
        // AccessToken.
        jsonObject.put("AccessToken", accessToken);

        return jsonObject;
    }

}
