/*
 * Holds one shared instance, created when the class initializes; it has no state.
 */
package com.baidu.platformsdk.pay.model;

public class SingletonHolder {
    public static final SingletonHolder INSTANCE = new SingletonHolder();
}
