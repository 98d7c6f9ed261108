/*
 * Holds one row of the suspended-clinic list as five text fields with plain getters and setters
 * and no checks; every field is null until it is set.
 */
package com.dradetor.mobile.library.data;

/**
 * One row of the suspended-clinic list: department, date, shift name, doctor and note.
 */
public class StopDataItem {
    private String dept;
    /**
     * Stored as text and never parsed, so the row shows whatever form the caller set.
     */
    private String date;
    /**
     * The shift as a name, not a number.
     */
    private String time;
    private String name;
    private String memo;

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
