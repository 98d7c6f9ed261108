package com.dradetor.mobile.library.his.data;

/**
 * One hospital of the HIS (Gson): its code and its Chinese name.
 */
public class HospitalInfoItem {
    private String hCode;
    private String hCname;

    public String gethCode() {
        return hCode;
    }

    public String gethCname() {
        return hCname;
    }
}
