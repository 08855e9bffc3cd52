package com.galtenor.kxqp.push.huawei;

import android.content.Context;

import com.galtenor.kxqp.push.PushControl;

import java.util.UUID;

/** Stand-in for the Huawei HMS Push SDK: registration succeeds at once with a new push id. */
public class HuaweiPushControl implements PushControl {
    public static HuaweiPushControl getInstance() {
        return new HuaweiPushControl();
    }

    @Override
    public String register(Context context) {
        return "huawei-" + UUID.randomUUID();
    }
}
