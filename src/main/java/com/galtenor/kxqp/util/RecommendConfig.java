package com.galtenor.kxqp.util;

/**
 * The apps the add screens recommend when the server gives no list.
 */
public class RecommendConfig {
    public static String[] recommendedPkgs = {"com.tencent.mm", "com.tencent.mobileqq", "com.ss.android.ugc.aweme",
            "com.smile.gifmaker", "com.sina.weibo", "com.taobao.taobao", "com.eg.android.AlipayGphone",
            "com.xunmeng.pinduoduo", "com.tencent.tmgp.sgame", "com.kugou.android"};
    public static String[] extraPkgs = {"com.tencent.wework", "com.alibaba.android.rimet", "com.ss.android.lark"};
}
