package com.dradetor.mobile.library.data;

/**
 * Shared constants.
 */
public class CommandPool {
    /**
     * Weekday names indexed by Calendar.DAY_OF_WEEK (1 = Sunday .. 7 = Saturday); index 0 is unused.
     */
    public static final String[] weekday = {"", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
}
