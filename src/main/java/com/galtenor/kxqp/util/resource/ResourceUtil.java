package com.galtenor.kxqp.util.resource;

import com.mibelor.maid.download.DimenUtil;

/** The name some screens use for DimenUtil (status bar, screen height, dp to px). */
public class ResourceUtil extends DimenUtil {
}
