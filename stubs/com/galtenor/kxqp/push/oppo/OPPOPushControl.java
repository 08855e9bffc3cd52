package com.galtenor.kxqp.push.oppo;

import android.content.Context;

import com.galtenor.kxqp.push.PushControl;

import java.util.UUID;

/** Stand-in for the OPPO HeytapPush SDK: registration succeeds at once with a new push id. */
public class OPPOPushControl implements PushControl {
    public static OPPOPushControl getInstance() {
        return new OPPOPushControl();
    }

    @Override
    public String register(Context context) {
        return "oppo-" + UUID.randomUUID();
    }
}
