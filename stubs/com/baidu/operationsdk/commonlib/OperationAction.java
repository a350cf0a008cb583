/* Stand-in for the operation SDK (com.baidu.operationsdk, no registry serves it): only the members the SDK calls. */
package com.baidu.operationsdk.commonlib;

/** What the host app pushes to the game SDK. */
public enum OperationAction {
    CLOUD_LOGIN
}
