package com.galtenor.kxqp.push.xiaomi;

import android.content.Context;

import com.galtenor.kxqp.push.PushControl;

import java.util.UUID;

/** Stand-in for the Xiaomi MiPush SDK: registration succeeds at once with a new push id. */
public class MiPushControl implements PushControl {
    public static MiPushControl getInstance() {
        return new MiPushControl();
    }

    @Override
    public String register(Context context) {
        return "xiaomi-" + UUID.randomUUID();
    }
}
