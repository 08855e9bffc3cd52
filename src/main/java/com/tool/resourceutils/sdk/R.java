package com.tool.resourceutils.sdk;

public final class R {
    public static final class id {
        private id() {}
        public static final int data = 2131296580;
        public static final int onClick = 2131297855;
    }
}
