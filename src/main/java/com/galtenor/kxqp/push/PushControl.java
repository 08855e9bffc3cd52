package com.galtenor.kxqp.push;

import android.content.Context;

/**
 * A vendor push channel. PushFactory creates the manufacturer's class by name through its static
 * getInstance().
 */
public interface PushControl {
    /** Registers the device with the vendor's push service; its push id, null when it has none. */
    String register(Context context);
}
