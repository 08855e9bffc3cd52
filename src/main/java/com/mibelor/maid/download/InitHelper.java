package com.mibelor.maid.download;

/**
 * Start-up helper of the shortcut screen; it holds no state of its own.
 */
public class InitHelper {
}
