package io.github.prototypez.appjoint;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mibelor.maid.download.ServiceMarkerImpl;

import org.junit.Test;

import io.github.prototypez.service.api.ServiceMarker;
import io.github.prototypez.service.api.ServiceProvider;

/** The lookup by interface, its cache, and what is not bound. */
public class AppJointTest {

    @Test
    public void serviceMarkerFoundOnceCachedAndRebuiltWhenTheCacheIsCleared() throws Exception {
        ServiceMarker marker = AppJoint.a(ServiceMarker.class);
        assertTrue(marker instanceof ServiceMarkerImpl);
        assertSame(marker, AppJoint.a(ServiceMarker.class));

        java.lang.reflect.Field cache = AppJoint.class.getDeclaredField("c");
        cache.setAccessible(true);
        ((java.lang.ref.SoftReference<?>) cache.get(AppJoint.b())).clear();
        ServiceMarker rebuilt = AppJoint.a(ServiceMarker.class);
        assertTrue(rebuilt instanceof ServiceMarkerImpl);
        assertNotSame(marker, rebuilt);
        assertSame(rebuilt, AppJoint.a(ServiceMarker.class));
    }

    @Test
    public void unboundInterfaceOrKeyGivesNull() {
        assertNull(AppJoint.a(ServiceProvider.class));
        assertNull(AppJoint.a(ServiceMarker.class, "other"));
    }
}
