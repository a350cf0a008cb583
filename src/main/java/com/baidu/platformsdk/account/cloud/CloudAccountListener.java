/*
 * Registers a callback with the BDGameSDK operation client. On a CLOUD_LOGIN action the callback
 * copies the uid, ip, appid and access token from the action parameters into this object's fields
 * and into the static fields of CloudAccountStore. There is one eagerly created instance, and the
 * store stays unfilled until registerListener has run and the action has arrived.
 */
package com.baidu.platformsdk.account.cloud;

import android.content.Context;

import com.baidu.operationsdk.BDGameActionListener;
import com.baidu.operationsdk.BDGameSDK;
import com.baidu.operationsdk.commonlib.OperationAction;
import com.baidu.platformsdk.utils.Logger;

import java.util.Map;

public class CloudAccountListener {

    private String cuid;
    private String clientIp;
    private String appId;
    private String accessToken;

    private static CloudAccountListener INSTANCE = new CloudAccountListener();

    public static CloudAccountListener getInstance() {
        return INSTANCE;
    }


    public void registerListener(Context context) {
        BDGameSDK.getInstance(context).listenerClient(new BDGameActionListener() {
            @Override
            public void processAction(OperationAction action, Map<String, String> params) {
                // Only CLOUD_LOGIN is handled and any other action is ignored. A key missing from
                // params leaves the matching value null.
                switch (action) {
                    case CLOUD_LOGIN:
                        cuid = params.get("uid");
                        clientIp = params.get("ip");
                        appId = params.get("appid");
                        accessToken = params.get("accesstoken");
                        // The log text masks the access token and prints the other three values.
                        String ret = "action:" + action.name() + "\n"
                                + "cuid:" + params.get("uid") + "\n"
                                + "ip:" + params.get("ip") + "\n"
                                + "appid:" + params.get("appid") + "\n"
                                + "accesstoken:***";
                        Logger.log(CloudAccountListener.class, "Post: 下行 : cloud_account = " + ret);

                        CloudAccountStore.cuid = cuid;
                        CloudAccountStore.clientIp = clientIp;
                        CloudAccountStore.appId = appId;
                        CloudAccountStore.accessToken = accessToken;
                        break;
                }
            }
        });
    }

}
