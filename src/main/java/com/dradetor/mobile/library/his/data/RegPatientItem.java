package com.dradetor.mobile.library.his.data;

/**
 * The patient sent with HIS calls (also passed between screens as Gson JSON). IDtype "1" is a
 * national ID; Birth is Gregorian "yyyy-MM-dd"; an empty Hcode means every hospital. PtName is
 * filled only for a first visit; the other fields stay empty.
 */
public class RegPatientItem {
    private String Hcode = "";
    private String IDtype = "1";
    private String IDno = "";
    private String Birth = "";
    private String PtName = "";
    private String PtSex = "";
    private String PtPhone = "";
    private String PtMobile = "";
    private String RegAddr = "";
    private String ConAddr = "";
    private String ConName = "";
    private String ConPhone = "";
    private String ConRelation = "";

    public String getHcode() {
        return Hcode;
    }

    public String getIDtype() {
        return IDtype;
    }

    public String getIDno() {
        return IDno;
    }

    public void setIDno(String IDno) {
        this.IDno = IDno;
    }

    public String getBirth() {
        return Birth;
    }

    public void setBirth(String birth) {
        Birth = birth;
    }

    public String getPtName() {
        return PtName;
    }

    public void setPtName(String ptName) {
        PtName = ptName;
    }

    public String getPtSex() {
        return PtSex;
    }

    public String getPtPhone() {
        return PtPhone;
    }

    public String getPtMobile() {
        return PtMobile;
    }

    public String getRegAddr() {
        return RegAddr;
    }

    public String getConAddr() {
        return ConAddr;
    }

    public String getConName() {
        return ConName;
    }

    public String getConPhone() {
        return ConPhone;
    }

    public String getConRelation() {
        return ConRelation;
    }
}
