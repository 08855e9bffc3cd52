package com.galtenor.kxqp.model;

import java.util.List;

/**
 * Payload of the OBB list reply: the refresh interval in seconds (rate), the package list, whether
 * the list is inverted against the user's own apps (obbCheck 1) and the list mode (obbType 0 white,
 * 1 black).
 */
public class GetObbListResponse {
    public int rate;
    public List<String> list;
    public int obbCheck;
    public int obbType;

    @Override
    public String toString() {
        return "GetObbListResponse{rate=" + rate + ", list=" + list + ", obbCheck=" + obbCheck + ", obbType=" + obbType + "}";
    }
}
