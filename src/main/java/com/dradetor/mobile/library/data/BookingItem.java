package com.dradetor.mobile.library.data;

import com.dradetor.mobile.library.his.data.RegQueryBookingItem;
import com.dradetor.mobile.library.his.data.ScheduleItem;

import java.util.Calendar;
import java.util.Locale;

/**
 * One clinic slot or booking as the screens and reminders use it. Year is the ROC year (Gregorian
 * - 1911); Time is 0..2 (morning, afternoon, night), 41..43 for the timetable's header rows.
 * Passed between screens as Gson JSON; kept in the reminder list as toRemindString lines.
 */
public class BookingItem {
    private static final String[] TIME_NAMES = {"上午", "下午", "夜間"};

    private int Year;
    private int Month;
    private int Day;
    private int Time;
    private String DeptName;
    private String DocName;
    private String Memo;
    private boolean Full;
    private int RegisterNo;
    private int RemindNo;
    private String TokenString;
    private ScheduleItem ScheduleItem;
    private RegQueryBookingItem RegQueryBookingItem;

    public BookingItem() {
    }

    public BookingItem(ScheduleItem scheduleItem) {
        setDate(scheduleItem.getsDate());
        Time = Integer.parseInt(scheduleItem.getsShift()) - 1;
        DeptName = scheduleItem.getsDname();
        DocName = scheduleItem.getsDocName();
        Memo = scheduleItem.getsRoomName();
        Full = "Y".equalsIgnoreCase(scheduleItem.getsFull());
        ScheduleItem = scheduleItem;
    }

    public BookingItem(RegQueryBookingItem regQueryBookingItem) {
        setDate(regQueryBookingItem.getdDate());
        Time = Integer.parseInt(regQueryBookingItem.getdShift()) - 1;
        DeptName = regQueryBookingItem.getdDname();
        DocName = regQueryBookingItem.getdDocName();
        Memo = regQueryBookingItem.getdRoomName();
        RegisterNo = regQueryBookingItem.getdNo();
        RegQueryBookingItem = regQueryBookingItem;
    }

    /**
     * Reads a line of the reminder list (isRemindString: the line is in the toRemindString form).
     */
    public BookingItem(String line, boolean isRemindString) {
        // The token comes last and may hold any character, so the split stops before it.
        String[] parts = line.split("#", 10);
        Year = Integer.parseInt(parts[0]);
        Month = Integer.parseInt(parts[1]);
        Day = Integer.parseInt(parts[2]);
        Time = Integer.parseInt(parts[3]);
        DeptName = parts[4];
        DocName = parts[5];
        RegisterNo = Integer.parseInt(parts[6]);
        RemindNo = Integer.parseInt(parts[7]);
        Memo = parts[8];
        TokenString = parts[9];
    }

    /**
     * "yyyy-MM-dd" (Gregorian, anything after a "T" ignored) into the ROC year, month and day.
     */
    private void setDate(String date) {
        String[] ymd = date.split("T")[0].split("-");
        Year = Integer.parseInt(ymd[0]) - 1911;
        Month = Integer.parseInt(ymd[1]);
        Day = Integer.parseInt(ymd[2]);
    }

    private int gregorianYear() {
        return Year < 1000 ? Year + 1911 : Year;
    }

    /**
     * One line "year#month#day#time#dept#doctor#registerNo#remindNo#memo#token".
     */
    public String toRemindString() {
        return String.format(Locale.TAIWAN, "%d#%d#%d#%d#%s#%s#%d#%d#%s#%s", Year, Month, Day, Time,
                DeptName, DocName, RegisterNo, RemindNo, Memo == null ? "" : Memo, TokenString);
    }

    /**
     * What the reminder server gets besides the date key: the push token.
     */
    public String toRemoteString() {
        return TokenString;
    }

    /**
     * Tells one booking from another: date, shift, department, doctor and number.
     */
    public String toCheckString() {
        return String.format(Locale.TAIWAN, "%d#%d#%d#%d#%s#%s#%d", Year, Month, Day, Time, DeptName, DocName,
                RegisterNo);
    }

    /**
     * The request code of this reminder's alarm.
     */
    public int toLocalRemindID() {
        return toCheckString().hashCode();
    }

    /**
     * The question OnLineClinicHourList asks before it books this slot.
     */
    public String toAskBookingString() {
        return toRowString() + "\n診間：" + Memo + "\n是否要掛這個門診？";
    }

    /**
     * One list row of a slot or booking: date, weekday, shift, department and doctor.
     */
    public String toRowString() {
        return String.format(Locale.TAIWAN, "%d年%d月%d日 %s %s\n%s %s醫師", Year, Month, Day, getWeekDayName(),
                TIME_NAMES[Time], DeptName, DocName);
    }

    /**
     * Gregorian yyyyMMdd, so its text sorts in date order.
     */
    public int getDayIndex() {
        return gregorianYear() * 10000 + Month * 100 + Day;
    }

    public String getWeekDayName() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(gregorianYear(), Month - 1, Day);
        return CommandPool.weekday[calendar.get(Calendar.DAY_OF_WEEK)];
    }

    public int getYear() {
        return Year;
    }

    public int getMonth() {
        return Month;
    }

    public int getDay() {
        return Day;
    }

    public int getTime() {
        return Time;
    }

    public void setTime(int time) {
        Time = time;
    }

    public String getDeptName() {
        return DeptName;
    }

    public String getDocName() {
        return DocName;
    }

    public String getMemo() {
        return Memo;
    }

    /**
     * A row that no schedule filled (the timetable's header rows) has no slot to book, so it reads as full.
     */
    public boolean isFull() {
        return Full || ScheduleItem == null;
    }

    public int getRegisterNo() {
        return RegisterNo;
    }

    public void setRegisterNo(int registerNo) {
        RegisterNo = registerNo;
    }

    public void setRemindNo(int remindNo) {
        RemindNo = remindNo;
    }

    public String getTokenString() {
        return TokenString;
    }

    public void setTokenString(String tokenString) {
        TokenString = tokenString;
    }

    public ScheduleItem getScheduleItem() {
        return ScheduleItem;
    }

    /**
     * The query result this booking came from (null otherwise); BookingTool.cancelBooking takes it.
     */
    public RegQueryBookingItem getRegQueryBookingItem() {
        return RegQueryBookingItem;
    }
}
