package com.galtenor.kxqp.push.meizu;

import android.content.Context;

import com.galtenor.kxqp.push.PushControl;

import java.util.UUID;

/** Stand-in for the Meizu Flyme Push SDK: registration succeeds at once with a new push id. */
public class MeizuPushControl implements PushControl {
    public static MeizuPushControl getInstance() {
        return new MeizuPushControl();
    }

    @Override
    public String register(Context context) {
        return "meizu-" + UUID.randomUUID();
    }
}
