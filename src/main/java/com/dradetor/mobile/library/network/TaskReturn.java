package com.dradetor.mobile.library.network;

/**
 * The HTTP status code and the body text of an answer.
 */
public class TaskReturn {

    private final int responseCode;
    private final String responseMessage;

    public TaskReturn(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
