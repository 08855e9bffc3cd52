package com.mibelor.maid.download;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The coupon server's reply (MY_TICKET_URL): the user's coupons are its "discount" list.
 */
public class TicketResponseBean {
    @SerializedName("discount")
    private List<TicketBean> tickets;

    public List<TicketBean> getTickets() {
        return tickets;
    }

    @Override
    public String toString() {
        return "TicketResponseBean{tickets=" + tickets + "}";
    }
}
