/*
 * Static helpers that read the current date and time from Calendar and turn dates into packed
 * integers, weekday numbers, formatted strings and time-slot codes. Weekday results use Monday=1
 * through Sunday=7. Republic-era years are shifted by 1911 to Gregorian. Clock times are packed as
 * hour*100+minute so that ranges compare as plain integers. Some methods fix the zone to
 * Asia/Taipei while others use the device default, so near midnight they can disagree about which
 * day it is.
 */
package com.dradetor.mobile.library.common;

import com.dradetor.mobile.library.data.CommandPool;

import java.util.Calendar;
import java.util.TimeZone;

public class AboutTimeClass {

	/**
	 * Maps Calendar's Sunday=1..Saturday=7 onto Monday=1..Sunday=7: subtracting one makes Sunday
	 * 0, which is then moved to 7.
	 */
	public static int getNowWeekDay() {
		Calendar calendar = Calendar.getInstance();
		int now = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (now == 0)
			now = 7;
		return now;
	}

	/**
	 * Packs today's Taipei date as year*10000+month*100+day, so the result reads as yyyyMMdd and
	 * sorts in date order; Calendar months are 0-based, hence the +1.
	 */
	public static int getTodayDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
				+ calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Same packing as getTodayDay, but the year is reduced by 1911 and the device's default zone
	 * is used, so a Republic-era year of 100 contributes 1000000.
	 */
	public static int getMGTodayDay() {
		Calendar calendar = Calendar.getInstance();
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		return (calendar.get(Calendar.YEAR) - 1911) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
				+ calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Expects "year,month,day" with a Gregorian year and a 1-based month. Only the date fields are
	 * set, so the current time of day is kept, which does not change the weekday. Fewer than three
	 * parts throws ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
	 */
	public static int getWeekOfDay(String Day) {
		String[] ss = Day.split(",");
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, Integer.parseInt(ss[0]));
		cal.set(Calendar.MONTH, Integer.parseInt(ss[1]) - 1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(ss[2]));
		int nDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (nDay == 0)
			nDay = 7;
		return nDay;
	}

	/**
	 * The parts are echoed unchanged into the text, so leading zeros survive. CommandPool.weekday
	 * is indexed with Calendar's raw value, Sunday=1 to Saturday=7, not the Monday-first scale
	 * used elsewhere.
	 */
	public static String getDateAndWeekOfDay(String Day) {
		String[] ss = Day.split("/");
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, Integer.parseInt(ss[0]));
		cal.set(Calendar.MONTH, Integer.parseInt(ss[1]) - 1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(ss[2]));

		int nDay = cal.get(Calendar.DAY_OF_WEEK);

		return String.format("%s年%s月%s日 %s", ss[0], ss[1], ss[2], CommandPool.weekday[nDay]);
	}

	/**
	 * Same as getWeekOfDay, but the input is slash-separated with a Republic-era year, so a year
	 * of 100 is set as 2011 before the weekday is read.
	 */
	public static int getRepublicEraWeekOfDay(String RepublicEraDay) {
		String[] ss = RepublicEraDay.split("/");
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, Integer.parseInt(ss[0]) + 1911);
		cal.set(Calendar.MONTH, Integer.parseInt(ss[1]) - 1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(ss[2]));
		int nDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (nDay == 0)
			nDay = 7;
		return nDay;
	}

	public static int getNowHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * The argument is ignored. From 06:00 to 13:59 the result is 1, from 14:00 to 18:29 it is 2,
	 * and at all other times it is 3; 18:30 packs to 1830, which fails the < 1830 test.
	 */
	public static int getNowHour(int isUesH24) {
		Calendar calendar = Calendar.getInstance();
		int h24Section[] = {600, 1400, 1830};
		int nowTime = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
		int session = 3;
		if (nowTime >= h24Section[0] && nowTime < h24Section[1])
			session = 1;
		if (nowTime >= h24Section[1] && nowTime < h24Section[2])
			session = 2;
		return session;
	}

	/**
	 * 是否在早中晚忽聽的範圍內
	 *
	 * @param year
	 * @param month
	 * @param date
	 * @return -1:不是今天，0:06:00~12:00，1:12:00~17:00，2:其他時間，3:22:00 以後
	 */
	public static int getRemindNowDayTime(int year, int month, int date) {
		// Traced through the checks below: 06:00–11:59 gives 0, 12:00–16:59 gives 1, before 06:00
		// or 17:00–22:00 gives 2, and after 22:00 gives 3. Exactly 22:00 packs to 2200, which is
		// not > 2200, so it stays 2. The day test uses Taipei time, while the clock here is read
		// in the default zone.
		Calendar calendar = Calendar.getInstance();
		int session = -1;
		if (isToday(year, month, date)) {
			int h24Section[] = {600, 1200, 1700, 2200};

			int nowTime = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);

			// otherSession is the fallback used outside 12:00–16:59: it is 2 outside 06:00–11:59
			// and 0 inside that range.
			int otherSession = 0;
			if (nowTime < h24Section[0] || nowTime >= h24Section[1])
				otherSession = 2;
			session = 1;
			if (nowTime < h24Section[1] || nowTime >= h24Section[2])
				session = otherSession;
			if (nowTime > h24Section[3])
				session = 3;
		}
		return session;
	}

	/*
	 * date format 100/01/20
	 */
	public static String republicEraToDC(String date) {
		String tmp;
		// Index 0 is blank so that the Monday=1..Sunday=7 value from getWeekOfDay can index the
		// array directly.
		String[] weekdayNames = {"", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
		String[] dateParts = date.split("/");
		tmp = "" + (Integer.parseInt(dateParts[0]) + 1911);
		tmp += "年" + dateParts[1] + "月" + dateParts[2] + "日 ";
		// getWeekOfDay splits on commas, so the parts are rejoined with "," instead of being
		// passed in their slash form.
		int wefday = AboutTimeClass.getWeekOfDay("" + (Integer.parseInt(dateParts[0]) + 1911) + "," + dateParts[1] + "," + dateParts[2]);
		tmp += weekdayNames[wefday];
		return tmp;
	}

	/**
	 * The week number in the month is single or not
	 *
	 * @return true is single week, otherwise is double week
	 */
	public static boolean isSingleWeek() {
		Calendar calendar;
		calendar = Calendar.getInstance(TimeZone.getDefault());
		// WEEK_OF_MONTH depends on the locale's first day of the week and its minimal days in the
		// first week, so week parity can differ between locales. Odd weeks such as 1, 3 and 5
		// count as single.
		if (calendar.get(Calendar.WEEK_OF_MONTH) % 2 == 0)
			return false;
		return true;
	}

	public boolean isSingleWeek(Calendar calendar) {
		if (calendar.get(Calendar.WEEK_OF_MONTH) % 2 == 0)
			return false;
		return true;
	}

	public static boolean isSingleWeek(String Day) {
		String[] ss = Day.split("/");
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, Integer.parseInt(ss[0]));
		cal.set(Calendar.MONTH, Integer.parseInt(ss[1]) - 1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(ss[2]));

		int nWeek = cal.get(Calendar.WEEK_OF_MONTH);
		if (nWeek % 2 == 0)
			return false;
		return true;
	}

	public static boolean isSingleWeek(String Day, String separate) {
		// String.split treats separate as a regular expression, so "." must be passed escaped;
		// unescaped, every character is a separator, no parts remain, and ss[0] throws.
		String[] ss = Day.split(separate);
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, Integer.parseInt(ss[0]));
		cal.set(Calendar.MONTH, Integer.parseInt(ss[1]) - 1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(ss[2]));

		int nWeek = cal.get(Calendar.WEEK_OF_MONTH);
		if (nWeek % 2 == 0)
			return false;
		return true;
	}

	public static boolean isToday(int year, int month, int date) {
		// Years below 1000 are read as Republic-era and shifted, so 100 and 2011 name the same
		// year. The month is 1-based to match the -1 in the comparison.
		if (year < 1000)
			year += 1911;

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
		if (calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) == month - 1 &&
				calendar.get(Calendar.DAY_OF_MONTH) == date) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean canBooking(int year, int month, int date, int bookingSession) {

		// Cut-offs are indexed by bookingSession: 0 allows booking until 11:00, 1 until 16:00 and
		// 2 until 20:00. Any other index throws ArrayIndexOutOfBoundsException, but only when the
		// date is today.
		int timeForDealWith[] = new int[]{1100, 1600, 2000};
		boolean result;
		if (year < 1000)
			year += 1911;

		Calendar calendar = Calendar.getInstance();
		// Only today is time-limited; any other day, past or future, returns true. The test is
		// inclusive, so for session 1 at 16:00, 1600 <= 1600 allows booking, while 16:01 does not.
		// The device zone is used here, unlike isToday.
		if (calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) == month - 1 &&
				calendar.get(Calendar.DAY_OF_MONTH) == date) {
			int nowTime = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
			result = nowTime <= timeForDealWith[bookingSession];
		} else {
			result = true;
		}
		return result;
	}
}
