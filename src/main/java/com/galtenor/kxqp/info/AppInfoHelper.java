package com.galtenor.kxqp.info;

import com.galtenor.kxqp.util.base.NetworkUtil;

/**
 * Device facts (manufacturer, model, brand, Android id) and the network check, as NetworkUtil
 * gives them to PhoneInfo.
 */
public class AppInfoHelper extends NetworkUtil {
}
