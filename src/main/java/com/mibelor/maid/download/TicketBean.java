package com.mibelor.maid.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A coupon of the user. ticketType: 1 discount (tenths), 2 a fixed price to pay, 3 full-reduce, 4
 * not usable for orders. Server tickets are usable unless the pay screen rules them out.
 */
public class TicketBean implements Parcelable {
    private String ticketId;
    private int ticketType;
    @SerializedName("ticketDiscount")
    private int discount;
    private float fixedPrice;
    private float fullPrice;
    private float reducePrice;
    private int experienceDays;
    private int orderType;
    @SerializedName("ticketStartTime")
    private String startTime;
    @SerializedName("ticketEndTime")
    private String endTime;
    private String ticketText;
    private boolean canUse = true;
    private List<String> orderIds;

    public TicketBean() {
    }

    protected TicketBean(Parcel in) {
        ticketId = in.readString();
        ticketType = in.readInt();
        discount = in.readInt();
        fixedPrice = in.readFloat();
        fullPrice = in.readFloat();
        reducePrice = in.readFloat();
        experienceDays = in.readInt();
        orderType = in.readInt();
        startTime = in.readString();
        endTime = in.readString();
        ticketText = in.readString();
        canUse = in.readInt() == 1;
        orderIds = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ticketId);
        dest.writeInt(ticketType);
        dest.writeInt(discount);
        dest.writeFloat(fixedPrice);
        dest.writeFloat(fullPrice);
        dest.writeFloat(reducePrice);
        dest.writeInt(experienceDays);
        dest.writeInt(orderType);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(ticketText);
        dest.writeInt(canUse ? 1 : 0);
        dest.writeStringList(getOrderIds());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TicketBean> CREATOR = new Creator<TicketBean>() {
        @Override
        public TicketBean createFromParcel(Parcel in) {
            return new TicketBean(in);
        }

        @Override
        public TicketBean[] newArray(int size) {
            return new TicketBean[size];
        }
    };

    /** Ids of the orders this coupon applies to; never null. */
    public List<String> getOrderIds() {
        if (orderIds == null) {
            orderIds = new ArrayList<>();
        }
        return orderIds;
    }

    public String getTicketId() {
        return ticketId;
    }

    public int getTicketType() {
        return ticketType;
    }

    public int getDiscount() {
        return discount;
    }

    public float getFixedPrice() {
        return fixedPrice;
    }

    public float getFullPrice() {
        return fullPrice;
    }

    public float getReducePrice() {
        return reducePrice;
    }

    public int getExperienceDays() {
        return experienceDays;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getTicketText() {
        return ticketText;
    }

    public boolean canUse() {
        return canUse;
    }

    public void setCanUse(boolean canUse) {
        this.canUse = canUse;
    }

    @Override
    public String toString() {
        return "TicketBean{id=" + ticketId + ", type=" + ticketType + ", canUse=" + canUse + "}";
    }
}
