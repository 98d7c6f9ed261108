package com.dradetor.mobile.library.his.data;

/**
 * The HIS answer to a cancellation (Gson): MsgId "0" when cancelled; Cmsg is the text to show.
 */
public class RegCancelBookingItem {
    private String MsgId;
    private String Cmsg;

    public String getMsgId() {
        return MsgId;
    }

    public String getCmsg() {
        return Cmsg;
    }
}
