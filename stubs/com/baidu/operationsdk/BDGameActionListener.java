/* Stand-in for the operation SDK (com.baidu.operationsdk, no registry serves it): only the members the SDK calls. */
package com.baidu.operationsdk;

import com.baidu.operationsdk.commonlib.OperationAction;

import java.util.Map;

public interface BDGameActionListener {
    void processAction(OperationAction action, Map<String, String> params);
}
