/*
 * A mutable holder that callers fill before a NetworkHelper call. The charset defaults to UTF-8
 * and the field map starts empty, so post sends an empty form when no fields are set.
 */
package com.dradetor.mobile.library.network;

import java.util.HashMap;
import java.util.Map;

/**
 * What NetworkHelper sends: the address, the form or query fields and the charset of the answer.
 */
public class TaskParams {

    private String urlString;
    private String charsetString = "UTF-8";
    private int tag;
    /**
     * setParams stores the given map itself, so changes the caller makes to that map later show up
     * in the form that is sent.
     */
    private Map<String, String> params = new HashMap<>();

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public String getCharsetString() {
        return charsetString;
    }

    public void setCharsetString(String charsetString) {
        this.charsetString = charsetString;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
