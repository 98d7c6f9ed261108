package com.dradetor.mobile.library.his.data;

/**
 * The HIS answer to a patient check (Gson). MsgId "0" means the patient is known, with PtName;
 * any other MsgId comes with the reason in Cmsg.
 */
public class AuthPatientItem {
    private String MsgId;
    private String Cmsg;
    private String PtName;

    public String getMsgId() {
        return MsgId;
    }

    public String getCmsg() {
        return Cmsg;
    }

    public String getPtName() {
        return PtName;
    }
}
