/*
 * Holds one row of the clinic progress list as plain fields with getters and setters and no logic;
 * whatever builds the row sets each field, and the list reads them back. The progress item it came
 * from is carried along, so the row can still reach the service data behind it.
 */
package com.dradetor.mobile.library.data;

/**
 * One row of the clinic progress list: department, shift name, number called, doctor with title
 * and photo id ("9999" = no photo), and the progress item it came from.
 */
public class RegisterItem {
    private String deptName;
    private String timeString;
    /**
     * Kept as an int, whereas OPDProgressItem keeps the called number as digit text; a row whose
     * number was never set holds 0.
     */
    private int no;
    private String doctor;
    private String title;
    private String doctorIDString;
    /**
     * Null until set; it is stored separately from the copied fields, so changing one does not
     * change the other.
     */
    private OPDProgressItem progressItem;

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDoctorIDString() {
        return doctorIDString;
    }

    public void setDoctorIDString(String doctorIDString) {
        this.doctorIDString = doctorIDString;
    }

    public OPDProgressItem getProgressItem() {
        return progressItem;
    }

    public void setProgressItem(OPDProgressItem progressItem) {
        this.progressItem = progressItem;
    }
}
