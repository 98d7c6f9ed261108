/*
 * Loads a news feed and single news pages and reports every outcome through numeric codes on
 * parentFunction, called from inside doInBackground. The first page comes from a feed read as
 * UTF-8, whose items are split by hand into NewsItem title, description, date and link. Later
 * pages are fetched by nowPage and parsed the same way into the same list, which is re-sorted by
 * date string after each parse. A detail fetch reads a Big5 page and keeps only the HTML between
 * two markers, returned by getDetailItemUrlString.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.NewsItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class GetNewsList {
    CommonFunctionCallBackActivity parentFunction;
    private final Context context;
    private String detailItemUrlString;
    private String detailUrlString;
    private ArrayList<NewsItem> newsList;
    private boolean isGetNewsList;
    private int nowPage;
    private int totalPage;

    public GetNewsList(Context context) {
        this.context = context;
        this.isGetNewsList = false;
        // Throws ClassCastException unless the context implements CommonFunctionCallBackActivity.
        this.parentFunction = (CommonFunctionCallBackActivity) context;
        this.newsList = new ArrayList<>();
    }

    public ArrayList<NewsItem> getNewsList() {
        return newsList;
    }

    public void setNewsList(ArrayList<NewsItem> newsList) {
        this.newsList = newsList;
    }

    public boolean isGetProductList() {
        return isGetNewsList;
    }

    public void setGetProductList(boolean isGetNewsList) {
        this.isGetNewsList = isGetNewsList;
    }

    /**
     * Empties the list at once and points callbacks at the new context, which must implement
     * CommonFunctionCallBackActivity.
     */
    public void startGetNewsList(Context context) {
        this.newsList.clear();
        this.parentFunction = (CommonFunctionCallBackActivity) context;
        new StartGetNewsFirstPage().execute();
    }

    public void startGetNewsDetail(Context context, String urlString) {
        this.parentFunction = (CommonFunctionCallBackActivity) context;
        this.detailUrlString = urlString;
        new StartGetNewDetail().execute();
    }

    public void startGetNewsListNextPage() {
        // Advances only while nowPage is below totalPage; otherwise code 10065 is sent at once on
        // the caller's thread, with no fetch.
        if (this.nowPage < totalPage) {
            nowPage++;
            new StartGetNewsNextPage().execute();
        } else {
            this.parentFunction.callBackFunction(10065);
        }
    }

    public void parseNews(String in) {
        // Splitting on "<item>" leaves the feed header in chunk 0, so parsing starts at index 1.
        String[] itemChunk = in.split("\\<item\\>");
        for (int i = 1; i < itemChunk.length; i++) {
            NewsItem newsItem = new NewsItem();
            // Each item must contain title, description and link tags. A missing one throws
            // ArrayIndexOutOfBoundsException, which the calling task turns into code 10062, with
            // the earlier items already in the list.
            String title = itemChunk[i].split("\\<title\\>")[1].split("\\</title\\>")[0];
            title = cleanXml(title);
            newsItem.setTitle(title);

            String description = itemChunk[i].split("\\<description\\>")[1].split("\\</description\\>")[0];
            description = cleanXml(description);
            newsItem.setMessage(description);
            if (itemChunk[i].indexOf("CreateDate=") > -1) {
                // Takes the text after "CreateDate=" up to the next space. Items without it get an
                // empty date, which sorts last.
                String date = itemChunk[i].split("CreateDate=")[1].split(" ")[0];
                newsItem.setDateString(date);
            } else {
                newsItem.setDateString("");
            }
            String url = itemChunk[i].split("\\<link\\>")[1].split("\\</link\\>")[0];
            url = cleanXml(url);
            newsItem.setUrlString(url);

            newsList.add(newsItem);
        }
        // Descending, case-insensitive string order, so items come newest first only when dates
        // are written largest unit first with zero padding.
        Collections.sort(newsList, new Comparator<NewsItem>() {
            @Override
            public int compare(NewsItem o1, NewsItem o2) {
                return o2.getDateString().compareToIgnoreCase(o1.getDateString());
            }
        });
    }

    private String cleanXml(String input) {
        return input;
    }

    public void nslog(String logString) {
        if (logString != null)
            Log.d(getClass().getSimpleName(), logString);
    }

    public String getDetailItemUrlString() {
        return detailItemUrlString;
    }

    public void setParentFunction(CommonFunctionCallBackActivity callback) {
        this.parentFunction = callback;
    }

    private class StartGetNewsFirstPage extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... param) {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString("https://news.hospital.example/category/cate1/news1/feed/");
            taskParams.setCharsetString("utf-8");
            taskParams.setTag(101);
            try {
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if (taskReturn.getResponseCode() == 200) {
                    // Cleared again just before parsing so the list holds only first-page items.
                    newsList.clear();
                    parseNews(taskReturn.getResponseMessage());
                    isGetNewsList = true;
                    parentFunction.callBackFunction(10063);
                } else {
                    parentFunction.callBackFunction(10061);
                }
            } catch (Exception e) {
                nslog(e.getMessage());
                parentFunction.callBackFunction(10062);
            }
            return null;
        }
    }

    private class StartGetNewsNextPage extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... param) {
            // The page number fills the query. Unlike the first page, no charset is set and the
            // list is not cleared, so items build up across pages.
            String urlString = String.format(Locale.getDefault(), "http://www.clinic.example/News.aspx?page=%d&", nowPage);
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(urlString);
            taskParams.setTag(101);
            try {
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if (taskReturn.getResponseCode() == 200) {
                    parseNews(taskReturn.getResponseMessage());
                    isGetNewsList = true;
                    parentFunction.callBackFunction(10063);
                } else {
                    parentFunction.callBackFunction(10061);
                }
            } catch (Exception e) {
                nslog(e.getMessage());
                parentFunction.callBackFunction(10062);
            }
            return null;
        }

        @Override
        public void onPreExecute() {
        }
    }

    private class StartGetNewDetail extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... param) {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(detailUrlString);
            taskParams.setCharsetString("big5");
            taskParams.setTag(101);
            try {
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if (taskReturn.getResponseCode() == 200) {
                    String inputString = taskReturn.getResponseMessage();
                    // Keeps the HTML after the first main_content div up to the first "<td
                    // align=right"; a page without the opening marker throws, and code 10062 is
                    // reported.
                    inputString = inputString.split("<div class=\"main_content\">")[1].split("<td align=right")[0];
                    // Holds the HTML fragment that getDetailItemUrlString returns.
                    detailItemUrlString = inputString;
                    parentFunction.callBackFunction(10064);
                } else {
                    parentFunction.callBackFunction(10061);
                }
            } catch (Exception e) {
                nslog(e.getMessage());
                parentFunction.callBackFunction(10062);
            }
            return null;
        }
    }
}
