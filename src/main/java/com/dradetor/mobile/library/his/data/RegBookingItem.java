package com.dradetor.mobile.library.his.data;

/**
 * The HIS answer to a booking (Gson): MsgId "0" and the number given (dNo), or the reason in Cmsg.
 */
public class RegBookingItem {
    private String MsgId;
    private String Cmsg;
    private int dNo;

    public String getMsgId() {
        return MsgId;
    }

    public String getCmsg() {
        return Cmsg;
    }

    public int getdNo() {
        return dNo;
    }
}
