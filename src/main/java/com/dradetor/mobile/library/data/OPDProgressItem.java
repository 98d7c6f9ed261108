package com.dradetor.mobile.library.data;

/**
 * One room's progress from the clinic call-number service (Gson). OpdTimeID is "1".."3"
 * (morning, afternoon, night) and CalledNumber the number now called, as digits.
 */
public class OPDProgressItem {
    private String DeptName;
    private String OpdTimeID;
    private String CalledNumber;
    private String DoctorName;
    private String RoomName;

    public String getDeptName() {
        return DeptName;
    }

    public String getOpdTimeID() {
        return OpdTimeID;
    }

    public String getCalledNumber() {
        return CalledNumber;
    }

    public String getDoctorName() {
        return DoctorName;
    }

    public String getRoomName() {
        return RoomName;
    }
}
