package com.galtenor.kxqp.model;

/**
 * The VIP rights dialog's coupon from the server. isUse 0 = unused; ticketType 1 subtracts
 * ticketVal, 2 multiplies by it.
 */
public class DiscountInfo {
    public int isUse;
    public int ticketId = -1;
    private int dialogStatus;
    private String dialogRight;
    private int ticketType;
    private float ticketVal;

    public int getDialogStatus() {
        return dialogStatus;
    }

    public String getDialogRight() {
        return dialogRight;
    }

    public int getTicketType() {
        return ticketType;
    }

    public float getTicketVal() {
        return ticketVal;
    }
}
