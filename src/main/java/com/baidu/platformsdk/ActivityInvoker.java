package com.baidu.platformsdk;

/**
 * What AssistActivity opens (an Activity class) and whom it tells the result.
 */
public class ActivityInvoker {

    public final ResultCallback<Object> callback;
    public final Class<?> target;

    /**
     * The raw ResultCallback is stored as a callback of Object, hence the unchecked warning.
     */
    @SuppressWarnings("unchecked")
    public ActivityInvoker(ResultCallback callback, Class<?> target) {
        this.callback = callback;
        this.target = target;
    }
}
