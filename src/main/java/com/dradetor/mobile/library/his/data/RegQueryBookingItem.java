package com.dradetor.mobile.library.his.data;

/**
 * One booking found by the HIS query (Gson). dDate is Gregorian "yyyy-MM-dd", dShift "1".."3"
 * (morning, afternoon, night), dSeq the booking's sequence used to cancel it, dNo its number.
 */
public class RegQueryBookingItem {
    private String dHcode;
    private String dDate;
    private String dShift;
    private int dSeq;
    private int dNo;
    private String dDname;
    private String dDocName;
    private String dRoomName;

    public String getdHcode() {
        return dHcode;
    }

    public String getdDate() {
        return dDate;
    }

    public String getdShift() {
        return dShift;
    }

    public int getdSeq() {
        return dSeq;
    }

    public int getdNo() {
        return dNo;
    }

    public String getdDname() {
        return dDname;
    }

    public String getdDocName() {
        return dDocName;
    }

    public String getdRoomName() {
        return dRoomName;
    }
}
