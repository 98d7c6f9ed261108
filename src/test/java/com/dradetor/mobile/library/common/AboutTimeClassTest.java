/*
 * Plain JUnit checks of AboutTimeClass's date helpers: weekday numbering, Republic-era
 * conversions, today checks, and the clock-based session and booking rules. The tests steer these
 * through the default time zone and locale, which @After restores. clockAt picks a fixed-offset
 * zone whose current time is a chosen hh:mm:30, so time-of-day rules can be tested without faking
 * the system clock.
 */
package com.dradetor.mobile.library.common;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Plain JUnit: AboutTimeClass uses no Android class. */
public class AboutTimeClassTest {

    /**
     * JUnit makes a new instance for each test, so these fields hold the defaults from before that
     * test, and restore puts them back so that one test's zone or locale does not carry into the
     * next.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private final Locale savedLocale = Locale.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(savedZone);
        Locale.setDefault(savedLocale);
    }

    /** Sets the default time zone so that its clock now reads hh:mm:30; returns that zone's today. */
    private static Calendar clockAt(int hour, int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long day = 24 * 3600_000L;
        // Milliseconds since UTC midnight.
        long now = utc.getTimeInMillis() % day;
        // The target time of day minus now, wrapped into 0..day. For example, at 03:00:00 UTC a
        // target of 11:00:30 gives an offset of 8h 0m 30s.
        long offset = (((hour * 60L + minute) * 60_000L + 30_000L - now) % day + day) % day;
        // An offset over 12 hours is taken the other way: 22:00:30 at 03:00 UTC gives 19h 0m 30s,
        // which becomes -4h 59m 30s, so the zone reads 22:00:30 on the day before.
        if (offset > day / 2) {
            offset -= day;
        }
        // Setting the clock to :30 leaves half a minute on either side before a slow test crosses
        // into another minute.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
        // Today in the new zone, which can be a day off from UTC's date.
        return Calendar.getInstance();
    }

    private static Calendar taipeiToday() {
        return Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
    }

    @Test
    public void weekdaysAndEraConversions() {
        assertEquals(1, AboutTimeClass.getWeekOfDay("2024,1,1"));
        // Weekdays run from Monday 1 to Sunday 7: 2024-01-01 was a Monday and 2024-03-03 a Sunday.
        assertEquals(7, AboutTimeClass.getWeekOfDay("2024,3,3"));
        // Republic year 113 is 2024 (113 + 1911), so 113/02/29 is a Thursday; padded and unpadded
        // parts both parse.
        assertEquals(4, AboutTimeClass.getRepublicEraWeekOfDay("113/02/29"));
        assertEquals(7, AboutTimeClass.getRepublicEraWeekOfDay("113/3/3"));
        // getDateAndWeekOfDay writes the digits as they were given, and republicEraToDC keeps the
        // input's zero padding.
        assertEquals("2024年3月3日 星期日", AboutTimeClass.getDateAndWeekOfDay("2024/3/3"));
        assertEquals("2024年1月1日 星期一", AboutTimeClass.getDateAndWeekOfDay("2024/1/1"));
        assertEquals("2024年02月29日 星期四", AboutTimeClass.republicEraToDC("113/02/29"));
        assertEquals("2024年03月03日 星期日", AboutTimeClass.republicEraToDC("113/03/03"));

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
        Calendar today = taipeiToday();
        int packed = today.get(Calendar.YEAR) * 10000 + (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH);
        // Packed as yyyymmdd: 2024-03-03 gives 20240303, and the Republic form subtracts 19110000
        // to give 1130303.
        assertEquals(packed, AboutTimeClass.getTodayDay());
        assertEquals(packed - 19110000, AboutTimeClass.getMGTodayDay());
        // Calendar numbers Sunday 1 to Saturday 7; this maps it to Monday 1 through Sunday 7.
        int weekday = today.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : today.get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(weekday, AboutTimeClass.getNowWeekDay());

        // en_US weeks start on Sunday: 2024/6/1 (Saturday) is week 1, 6/2 week 2, 6/9 week 3
        Locale.setDefault(Locale.US);
        assertTrue(AboutTimeClass.isSingleWeek("2024/6/1"));
        assertFalse(AboutTimeClass.isSingleWeek("2024/6/2"));
        // The separator is a regex, so the dot is escaped; a bare "." would match any character.
        assertTrue(AboutTimeClass.isSingleWeek("2024.6.9", "\\."));
    }

    @Test
    public void todayAndBookingCutoffs() {
        Calendar t = taipeiToday();
        int y = t.get(Calendar.YEAR), m = t.get(Calendar.MONTH) + 1, d = t.get(Calendar.DAY_OF_MONTH);
        assertTrue(AboutTimeClass.isToday(y, m, d));
        // isToday also accepts the Republic year.
        assertTrue(AboutTimeClass.isToday(y - 1911, m, d));
        assertFalse(AboutTimeClass.isToday(y, m - 1, d));
        t.add(Calendar.DATE, 1);
        assertFalse(AboutTimeClass.isToday(t.get(Calendar.YEAR), t.get(Calendar.MONTH) + 1, t.get(Calendar.DAY_OF_MONTH)));
        // For tomorrow, the reminder session is -1.
        assertEquals(-1, AboutTimeClass.getRemindNowDayTime(t.get(Calendar.YEAR), t.get(Calendar.MONTH) + 1, t.get(Calendar.DAY_OF_MONTH)));

        // hh, mm, getNowHour(1), getRemindNowDayTime for today
        int[][] sessions = {{5, 59, 3, 2}, {6, 0, 1, 0}, {11, 59, 1, 0}, {12, 0, 1, 1}, {13, 59, 1, 1}, {14, 0, 2, 1},
                {16, 59, 2, 1}, {17, 0, 2, 2}, {18, 29, 2, 2}, {18, 30, 3, 2}, {22, 0, 3, 2}, {22, 1, 3, 3}};
        // Read from the table: getNowHour(1) gives 1 from 06:00 to 13:59, 2 from 14:00 to 18:29,
        // and 3 otherwise. Today's reminder session is 0 from 06:00 to 11:59, 1 from 12:00 to
        // 16:59, 2 from 17:00 through 22:00 and at 05:59, and 3 from 22:01.
        for (int[] s : sessions) {
            clockAt(s[0], s[1]);
            String at = s[0] + ":" + s[1];
            assertEquals(at, s[2], AboutTimeClass.getNowHour(1));
            assertEquals(at, s[3], AboutTimeClass.getRemindNowDayTime(y, m, d));
        }

        // the day's sessions close at 11:00, 16:00 and 20:00 (inclusive); other days stay open
        int[][] cutoffs = {{11, 0, 0}, {16, 0, 1}, {20, 0, 2}};
        for (int[] c : cutoffs) {
            Calendar now = clockAt(c[0], c[1]);
            // The date comes from the shifted zone's own today, so canBooking is asked about the
            // day that zone's clock is on.
            int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1, day = now.get(Calendar.DAY_OF_MONTH);
            assertTrue(AboutTimeClass.canBooking(year, month, day, c[2]));
            now = clockAt(c[0], c[1] + 1);
            // The closed case passes the Republic year, so that form is covered too.
            assertFalse(AboutTimeClass.canBooking(year - 1911, month, day, c[2]));
            // now was reset to the minute after the cutoff; a day later the same session is open.
            now.add(Calendar.DATE, 1);
            assertTrue(AboutTimeClass.canBooking(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), c[2]));
        }
    }
}
