package com.mibelor.maid.download;

/**
 * Intent extra values shared between screens.
 */
public class ExtraKeys {
    /** "from" value of a start that reports its launch source. */
    public static final String LAUNCH_SOURCE = "launch_source";
}
