package com.dradetor.mobile.library.data;

import java.util.Locale;

/**
 * A verified user: ID, ROC birthday, masked name and flags. Its string form is one line
 * "ID,year,month,day,name,havePassword,legal" (flags 1/0), e.g. "A123456789,80,5,7,王◎明,0,1".
 * The password is not part of it: the app keeps it DES-encrypted under "enString".
 */
public class UserInfo {
    private String userID = "";
    private int birthday_Year;
    private int birthday_Month;
    private int birthday_Day;
    private String userName = "";
    private String password = "";
    private boolean havePassword;
    private boolean legal;

    public UserInfo() {
    }

    /**
     * Reads the form toWriteString writes; a line with fewer fields leaves the empty user.
     */
    public UserInfo(String line) {
        String[] parts = line.trim().split(",", -1);
        if (parts.length >= 7) {
            userID = parts[0];
            birthday_Year = Integer.parseInt(parts[1]);
            birthday_Month = Integer.parseInt(parts[2]);
            birthday_Day = Integer.parseInt(parts[3]);
            userName = parts[4];
            havePassword = parts[5].equals("1");
            legal = parts[6].equals("1");
        }
    }

    public String toWriteString() {
        return String.format(Locale.TAIWAN, "%s,%d,%d,%d,%s,%s,%s", userID, birthday_Year, birthday_Month,
                birthday_Day, userName, havePassword ? "1" : "0", legal ? "1" : "0");
    }

    /**
     * The ID with its middle hidden: "A123456789" gives "A12****789".
     */
    public String toHideUserIDString() {
        if (userID.length() <= 6) {
            return userID;
        }
        return userID.substring(0, 3) + "****" + userID.substring(userID.length() - 3);
    }

    /**
     * The ROC birthday with its day hidden: 80, 5, 7 gives "80年5月**日".
     */
    public String toHideBirthdayString() {
        return String.format(Locale.TAIWAN, "%d年%d月**日", birthday_Year, birthday_Month);
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getBirthday_Year() {
        return birthday_Year;
    }

    public void setBirthday_Year(int birthday_Year) {
        this.birthday_Year = birthday_Year;
    }

    public int getBirthday_Month() {
        return birthday_Month;
    }

    public void setBirthday_Month(int birthday_Month) {
        this.birthday_Month = birthday_Month;
    }

    public int getBirthday_Day() {
        return birthday_Day;
    }

    public void setBirthday_Day(int birthday_Day) {
        this.birthday_Day = birthday_Day;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setHavePassword(boolean havePassword) {
        this.havePassword = havePassword;
    }

    public void setLegal(boolean legal) {
        this.legal = legal;
    }
}
