package com.galtenor.kxqp.util.permission;

/**
 * Result of a runtime permission request. A caller that only waits for the grant may leave the
 * denial alone.
 */
public interface PermissionCallback {
    void onPermissionGranted();

    default void onPermissionDenied() {
    }
}
