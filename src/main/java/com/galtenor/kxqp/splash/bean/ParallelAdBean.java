/*
 * A single ad candidate within a parallel setup. It carries the platform, id, price, timeout and
 * is_now flag, plus runtime state: a load status, array index, request order, a compete flag and
 * an extra map. compareTo orders candidates by price and then by load success, so a sorted list
 * puts the best candidate first.
 */
package com.galtenor.kxqp.splash.bean;

import java.util.Map;

public class ParallelAdBean implements Comparable<ParallelAdBean> {
    private static final String TAG = "ParallelAdBean";
    private int adPlat;
    private String adId;
    private int price;
    /**
     * The snake_case names match JSON keys directly when the bean is filled by Gson through
     * ParallelStrategyBean.
     */
    private int out_time;
    private int is_now;

    /**
     * Every new bean starts as WAITING until a caller changes it.
     */
    private AdStatus status = AdStatus.WAITING;

    private int arrayIndex;
    private int requestOrder;

    private boolean isCompeteAd;
    private Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }

    public boolean isCompeteAd() {
        return isCompeteAd;
    }

    public void setCompeteAd(boolean competeAd) {
        isCompeteAd = competeAd;
    }

    public AdStatus getStatus() {
        return status;
    }

    public void setStatus(AdStatus status) {
        this.status = status;
    }

    public int getArrayIndex() {
        return arrayIndex;
    }

    public void setArrayIndex(int arrayIndex) {
        this.arrayIndex = arrayIndex;
    }

    public int getAdPlat() {
        return adPlat;
    }

    public void setAdPlat(int adPlat) {
        this.adPlat = adPlat;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getOut_time() {
        return out_time;
    }

    public void setOut_time(int out_time) {
        this.out_time = out_time;
    }

    /**
     * Only the exact value 1 gives true; 0, 2 or a missing key give false.
     */
    public boolean getIs_now() {
        return is_now == 1;
    }

    public void setIs_now(int is_now) {
        this.is_now = is_now;
    }

    public int getRequestOrder() {
        return requestOrder;
    }

    public void setRequestOrder(int requestOrder) {
        this.requestOrder = requestOrder;
    }

    @Override
    public String toString() {
        return "ParallelAdBean{" +
                "adPlat=" + adPlat +
                ", adId='" + adId + '\'' +
                ", price=" + price +
                ", out_time=" + out_time +
                ", is_now=" + is_now +
                ", status=" + status +
                ", arrayIndex=" + arrayIndex +
                ", requestOrder=" + requestOrder +
                ", isCompeteAd=" + isCompeteAd +
                '}';
    }

    /**
     * In ascending sort a higher price comes first, because this returns 1 when the other price is
     * larger. For example, prices 8 and 5 sort as 8, 5. The price -1 is settled by the first two
     * branches, so it never reaches the numeric comparison.
     */
    @Override
    public int compareTo(ParallelAdBean o) {
        //return 1-大、0-相等、-1-小
        int priceA = o.price;
        // a price of -1 means no valid price
        if (priceA == -1 && price != -1) {
            return 1;
        } else if (price == -1 && priceA != -1) {
            return -1;
        } else if (priceA > price) {
            return 1;
        } else if (priceA < price) {
            return -1;
        } else {
            // equal prices: a successfully loaded ad ranks first
            if (o.getStatus() == AdStatus.LOAD_SUCCESS && getStatus() != AdStatus.LOAD_SUCCESS) {
                return 1;
            } else if (getStatus() == AdStatus.LOAD_SUCCESS && o.getStatus() != AdStatus.LOAD_SUCCESS) {
                return -1;
            } else {
                // Equal prices with the same load outcome compare as 0, even when other fields
                // differ.
                return 0;
            }
        }
    }
}
