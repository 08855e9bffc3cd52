package com.galtenor.kxqp.splash.bean;

/**
 * Gson element of NonStandardConfigBean. Nothing reads its fields yet, so none are declared.
 */
public class AdPlatBean {
}
