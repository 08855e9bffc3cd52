package com.galtenor.kxqp.splash.bean;

/**
 * Load state of one ad source in the parallel strategy.
 */
public enum AdStatus {
    WAITING,
    STARTED,
    LOAD_SUCCESS,
    OUTTIME
}
