package com.dradetor.mobile.library.his.data;

import java.util.Locale;

/**
 * One clinic slot of the HIS timetable (Gson). sDate is Gregorian "yyyy-MM-dd", sShift "1".."3"
 * (morning, afternoon, night), sDC "N" for a slot that runs, sFull "Y" when no number is left.
 */
public class ScheduleItem {
    private static final String[] SHIFT_NAMES = {"", "上午", "下午", "夜間"};

    private String sHcode;
    private String sDate;
    private String sShift;
    private String sDcode;
    private String sDname;
    private String sRoomCode;
    private String sRoomName;
    private String sDocCode;
    private String sDocName;
    private String sDC;
    private String sFull;

    public String getsHcode() {
        return sHcode;
    }

    public String getsDate() {
        return sDate;
    }

    public String getsShift() {
        return sShift;
    }

    public String getsDcode() {
        return sDcode;
    }

    public String getsDname() {
        return sDname;
    }

    public String getsRoomCode() {
        return sRoomCode;
    }

    public String getsRoomName() {
        return sRoomName;
    }

    public String getsDocCode() {
        return sDocCode;
    }

    public String getsDocName() {
        return sDocName;
    }

    public String getsDC() {
        return sDC;
    }

    public String getsFull() {
        return sFull;
    }

    /**
     * The confirmation text for this slot with the hospital's name and the number it would get.
     */
    public String getBookingMsg(String hospitalName, int dNo) {
        String[] ymd = sDate.split("T")[0].split("-");
        return String.format(Locale.TAIWAN, "%s\n%d年%d月%d日 %s\n%s %s醫師\n診間：%s\n您的看診號碼為%d號，是否確定掛號？",
                hospitalName, Integer.parseInt(ymd[0]) - 1911, Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]),
                SHIFT_NAMES[Integer.parseInt(sShift)], sDname, sDocName, sRoomName, dNo);
    }
}
