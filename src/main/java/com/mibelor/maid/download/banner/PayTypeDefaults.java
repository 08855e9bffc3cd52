package com.mibelor.maid.download.banner;

/**
 * The pay ids the server's "paySwitch" enables (-1: none).
 */
public class PayTypeDefaults {
    public static int aliPayId = -1;
    public static int weChatPayId = -1;
}
