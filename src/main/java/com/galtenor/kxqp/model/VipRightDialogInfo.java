package com.galtenor.kxqp.model;

/**
 * The VIP rights overlay data from the VIP rights server ("data" of its reply).
 */
public class VipRightDialogInfo {
    public int dialogStatus;
    public String dialogRight;
    public String freeTop;
}
