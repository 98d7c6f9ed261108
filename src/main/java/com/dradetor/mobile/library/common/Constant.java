/*
 * Holds the shared user-facing message shown when a request fails for an unknown, possibly
 * network-related, reason.
 */
package com.dradetor.mobile.library.common;

public class Constant {

    public static final String NETWORK_ERR_MSG = "發生不明錯誤，可能是網路問題，請稍後在試或是更新App。";

}
