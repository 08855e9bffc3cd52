package com.mibelor.maid;

/**
 * Edit and busy state of the home screen, shared by the screens that change it.
 */
public class EditState {
    public static volatile boolean editing;
    public static volatile boolean pending;
    public static volatile boolean enabled = true;
    public static volatile boolean advAnimating;
    public static volatile boolean selectingToAdd;
    public static volatile boolean pltLoading;
    public static volatile int editingPosition = -1;
    public static volatile int movingUid = -1;
}
