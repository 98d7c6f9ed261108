package com.dradetor.mobile.library.data;

/**
 * One of the user's usual departments, stored as one row "dept@<name>" of the "deptInfoString"
 * setting (rows separated by "\n"). A row without that prefix or with an empty name gives a null
 * name.
 */
public class UserDefaultDeptItem {
    private static final String PREFIX = "dept@";
    private String name;

    public UserDefaultDeptItem(String row) {
        if (row.startsWith(PREFIX) && row.trim().length() > PREFIX.length()) {
            name = row.substring(PREFIX.length()).trim();
        }
    }

    /**
     * The row that stores a department of this name.
     */
    public static String toRow(String name) {
        return PREFIX + name;
    }

    public String getName() {
        return name;
    }
}
