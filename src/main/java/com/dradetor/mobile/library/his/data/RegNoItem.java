package com.dradetor.mobile.library.his.data;

/**
 * The HIS answer to a number query for a slot (Gson): MsgId "0" and the next number (dNo), or
 * the reason in Cmsg.
 */
public class RegNoItem {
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
