/*
 * Lazily creates one PushControl and caches it for the whole process. The class name comes from
 * PushUtils, which picks it from the device manufacturer. The class is loaded by reflection and
 * its static no-argument getInstance supplies the object. If the name is empty or any reflective
 * step fails, the result stays null, so the next getPushControl call tries again.
 */
package com.galtenor.kxqp.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PushFactory {

    /**
     * Shared cache for both methods; once it is non-null, the class name passed in is ignored.
     */
    private static PushControl pushControl;

    public static PushControl getPushControl(Context context) {
        if (pushControl == null) {
            pushControl = createPushControl(context, PushUtils.getInstance().getPushControlClassName());
        }
        return pushControl;
    }

    public static PushControl createPushControl(Context context, String className) {
        Log.d("PushFactory", "getPushControl");
        if (pushControl != null) {
            return pushControl;
        }
        Log.d("PushFactory", "className = " + className);
        // An unknown manufacturer yields an empty name, and because the cache is still null at
        // this point, null is returned.
        if (TextUtils.isEmpty(className)) {
            return pushControl;
        }
        try {
            // Passing false loads the class without initializing it, so static initialization runs
            // only when getInstance is invoked below.
            Class cls = Class.forName(className, false, context.getClassLoader());
            Method method = cls.getDeclaredMethod("getInstance");
            // The receiver is null because getInstance is static.
            Object object = method.invoke(null);
            pushControl = (PushControl) object;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return pushControl;
    }
}
