/*
 * Looks up services by interface class and key, using "__app_joint_default" when no key is given.
 * Table b binds each pair to an implementation class. The first lookup builds an instance through
 * its no-argument constructor and caches it in table c. Table c sits behind a SoftReference, so
 * the garbage collector may drop cached instances and later lookups rebuild them.
 */
package io.github.prototypez.appjoint;

import android.app.Application;

import com.mibelor.maid.download.ServiceMarkerImpl;

import io.github.prototypez.service.api.ServiceMarker;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class AppJoint {
    private List<Application> a_4 = new ArrayList<Application>();
    private io.github.prototypez.appjoint.a.a<Class, String, Class> b = new io.github.prototypez.appjoint.a.a<>();
    private SoftReference<io.github.prototypez.appjoint.a.a<Class, String, Object>> c = new SoftReference<>(new io.github.prototypez.appjoint.a.a<Class, String, Object>());

    private AppJoint(){
        // default implementation binding for ServiceMarker
        b.a(ServiceMarker.class, "__app_joint_default", ServiceMarkerImpl.class);
    }

    public static synchronized <T> T a(Class<T> clazz) {
        return a(clazz, "__app_joint_default");
    }

    public static synchronized <T> T a(Class<T> clazz, String uckey) {
        // On a cache miss, any failure, such as a missing binding or constructor, is printed and
        // the method returns null.
        Object instance = AppJoint.b().a().a(clazz, uckey);
        if (instance == null) {
            Class c = null;
            try {
                c = AppJoint.b().b.a(clazz, uckey);
                instance = c.newInstance();
                AppJoint.b().a().a(clazz, uckey, instance);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        return (T) instance;
    }

    public io.github.prototypez.appjoint.a.a<Class, String, Object> a() {
        // If the collector has cleared the soft table, a new empty one replaces it.
        if(c.get() == null) {
            c = new SoftReference<>(new io.github.prototypez.appjoint.a.a<Class, String, Object>());
        }
        return c.get();
    }

    public static AppJoint b(){return a.a;}

    /**
     * Holder class; the singleton is created when it is first reached through b().
     */
    static class a{
        static AppJoint a = new AppJoint();
    }
}
