package app.update.task.locator;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the update tasks, one lazily made instance per class, and their base class: each
 * task keeps the context it works in.
 */
public class ServiceLocator {
    public static Map<Class<?>, Object> instances = new HashMap<>();

    public Context context;

    /**
     * The first call for a class creates the instance with newInstance, so the class needs a
     * public no-argument constructor. The context field is not set here. Synchronized so that two
     * threads cannot create two instances.
     */
    public static synchronized <T> T get(Class<T> cls) {
        Object task = instances.get(cls);
        if (task == null) {
            try {
                task = cls.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + cls.getName(), e);
            }
            instances.put(cls, task);
        }
        return cls.cast(task);
    }
}
