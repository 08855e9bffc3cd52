package com.mibelor.maid.main;

/**
 * A coupon offered for a free trial. Trial coupons carry codes starting with "trial".
 */
public class CouponTicket {
    private static final String TRIAL_PREFIX = "trial";

    private int id;
    private String code;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public static boolean isTrialCode(String code) {
        return code != null && code.startsWith(TRIAL_PREFIX);
    }
}
