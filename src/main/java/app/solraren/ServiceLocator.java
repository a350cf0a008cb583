package app.solraren;

import java.lang.reflect.Method;

/**
 * Looks up a system service binder by name through the hidden android.os.ServiceManager.
 */
public class ServiceLocator {
    public static Object getService(String name) {
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method getService = serviceManager.getMethod("getService", String.class);
            // getService is static, so no receiver is passed.
            return getService.invoke(null, name);
        } catch (Throwable e) {
            return null;
        }
    }
}
