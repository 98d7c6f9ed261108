package com.dradetor.mobile.library.his.data;

/**
 * One board notice of the HIS (Gson): a suspended clinic (bType "S") or one with a substitute
 * doctor. bDate is "yyyy-MM-ddTHH:mm:ss", bShift "1".."3" (morning, afternoon, night).
 */
public class BoardItem {
    private String bOdCname;
    private String bDate;
    private String bShift;
    private String bOdocCname;
    private String bType;
    private String bRdocCname;

    public String getbOdCname() {
        return bOdCname;
    }

    public String getbDate() {
        return bDate;
    }

    public String getbShift() {
        return bShift;
    }

    public String getbOdocCname() {
        return bOdocCname;
    }

    public String getbType() {
        return bType;
    }

    public String getbRdocCname() {
        return bRdocCname;
    }
}
