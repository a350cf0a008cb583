/*
 * Serializes up to three action strings and an extra JSON object into a JSON array string. Each
 * static factory returns an instance with just one field set. merge copies non-empty fields from
 * another instance onto this one, so several single-field instances can be combined before
 * toString builds the array.
 */
package com.baidu.platformsdk.pay.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActionInfo {
    public String firstAction;
    public String secondAction;
    public String thirdAction;
    public JSONObject extras;

    /**
     * Each factory sets one field and leaves the rest null; combine them with merge.
     */
    public static PayActionInfo withFirstAction(String action) {
        PayActionInfo paActionInfo = new PayActionInfo();
        paActionInfo.firstAction = action;
        return paActionInfo;
    }

    public static PayActionInfo withSecondAction(String action) {
        PayActionInfo paActionInfo = new PayActionInfo();
        paActionInfo.secondAction = action;
        return paActionInfo;
    }

    public static PayActionInfo withThirdAction(String action) {
        PayActionInfo paActionInfo = new PayActionInfo();
        paActionInfo.thirdAction = action;
        return paActionInfo;
    }

    public static PayActionInfo withExtras(JSONObject extras) {
        PayActionInfo paActionInfo = new PayActionInfo();
        paActionInfo.extras = extras;
        return paActionInfo;
    }

    /**
     * Adds entries in a fixed order: first, second, third, then extras. Null or empty action
     * strings are skipped. Returns an empty string rather than "[]" when nothing is set; with only
     * firstAction "a" it returns [{"ActionType":"1","ActionInfo":"a"}].
     */
    @Override
    public String toString() {
        JSONArray actionList = new JSONArray();

        if(!TextUtils.isEmpty(firstAction)) {
            JSONObject firstObject = new JSONObject();

            try {
                firstObject.put("ActionType", "1");
                firstObject.put("ActionInfo", firstAction);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            actionList.put(firstObject);
        }

        if(!TextUtils.isEmpty(secondAction)) {
            JSONObject secondObject = new JSONObject();

            try {
                secondObject.put("ActionType", "2");
                secondObject.put("ActionInfo", secondAction);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            actionList.put(secondObject);
        }


        if(!TextUtils.isEmpty(thirdAction)) {
            JSONObject thirdObject = new JSONObject();

            try {
                thirdObject.put("ActionType", "2");
                thirdObject.put("ActionInfo", thirdAction);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            actionList.put(thirdObject);
        }

        // The extras object goes into the array as is, with no ActionType or ActionInfo wrapper.
        if(extras != null) {
            actionList.put(extras);
        }

        // return JSON string
        String jsonStr = "";

        if(actionList.length() > 0) {
            jsonStr = actionList.toString();
        }

        return jsonStr;
    }

    /**
     * Changes and returns this instance, so calls can be chained. A null argument changes nothing.
     * For example, if this has firstAction "x" and b has only secondAction "y", the result holds
     * both, and b's empty fields never clear existing values.
     */
    public PayActionInfo merge(PayActionInfo b) {
        if(b == null) {
            return this;
        }

        if(!TextUtils.isEmpty(b.firstAction)) {
            firstAction = b.firstAction;
        }

        if(!TextUtils.isEmpty(b.secondAction)) {
            secondAction = b.secondAction;
        }

        if(!TextUtils.isEmpty(b.thirdAction)) {
            thirdAction = b.thirdAction;
        }

        // Replaces the whole extras object rather than merging its keys.
        if(b.extras != null) {
            extras = b.extras;
        }

        return this;
    }
}
