package com.dradetor.mobile.library.data;

/**
 * One news item of the feed: title, text (may be empty until the detail page is fetched), date
 * and link.
 */
public class NewsItem {
    private String title;
    private String message;
    private String dateString;
    private String urlString;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }
}
