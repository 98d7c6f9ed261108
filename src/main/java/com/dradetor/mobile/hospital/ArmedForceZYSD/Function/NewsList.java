/*
 * Lists news titles and dates fetched by the shared GetNewsList loader and opens a tapped item in
 * NewsDetail. Loading is asynchronous: startGetNewsList and startGetNewsDetail report back through
 * callBackFunction with a numeric key. That key decides whether to fill the list, open a fetched
 * detail or show an alert. The loader is created once and kept on ApplicationShare, and the
 * adapter reads rows straight from its list, so that list must be filled before showAllData runs.
 * Navigation uses the same gotoNextPage and continue flags as the other pages to decide whether
 * pausing closes the shared session.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.SubFunction.GetNewsList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.NewsItem;

public class NewsList extends CommonFunctionCallBackActivity {
    private ListView base;
    private MyCustomAdapter listBaseAdapter;
    private ProgressDialog progressDialog;
    private boolean isHaveNextPage;
    /**
     * Position of the row whose detail is being fetched; callBackFunction reads it when the detail
     * arrives with key 10064.
     */
    private int nowShowNewsIndex;

    private ApplicationShare share;

    final Context context = this;

    /**
     * Rows are built from the loader's news list by position; the String array given to the
     * constructor only sets how many rows there are.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh row on each call, with the item's message stored as the row's tag.
            convertView = getLayoutInflater().inflate(R.layout.newsitem, parent, false);

            NewsItem newsItem = share.getNewsList.getNewsList().get(position);
            TextView newsText = convertView.findViewById(R.id.newString);
            newsText.setText(newsItem.getTitle());
            TextView dateText = convertView.findViewById(R.id.dateSTring);
            dateText.setText(newsItem.getDateString());
            convertView.setTag(newsItem.getMessage());
            return convertView;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.commonview);

        share = (ApplicationShare) this.getApplication();

        share.setGotoNextPage(false);

        nowShowNewsIndex = 0;

        // Shown until the first callback arrives; cancelling it leaves the page with result 1003.
        progressDialog = ProgressDialog.show(context, "", "載入中...", true, true,
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
        progressDialog.setCanceledOnTouchOutside(false);

        base = findViewById(R.id.base);

        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the fetch so the 10064 callback knows which item to update.
                nowShowNewsIndex = position;
                NewsItem newsItem = share.getNewsList.getNewsList().get(position);
                // An empty message means the detail was never fetched, so the loader is asked for
                // it and the dialog waits for the callback; otherwise the stored message is reused
                // and NewsDetail opens at once.
                if (newsItem.getMessage().length() == 0) {
                    progressDialog = ProgressDialog.show(context, "",
                            "載入中...", true, true,
                            new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    cancel(true);
                                }
                            });
                    progressDialog.setCanceledOnTouchOutside(false);

                    share.getNewsList.startGetNewsDetail(context, newsItem.getUrlString());

                } else {
                    // Set before starting NewsDetail so the onPause that follows does not close
                    // the shared session.
                    share.setGotoNextPage(true);

                    Intent intent = new Intent();
                    intent.setClass(NewsList.this, NewsDetail.class);
                    intent.putExtra("Target News String", newsItem.getMessage());
                    intent.putExtra("Target Url String", newsItem.getUrlString());
                    startActivityForResult(intent, 0);
                }
            }
        });

        // The loader lives on ApplicationShare and is created only on the first visit; later
        // visits reuse it.
        if (share.getNewsList == null) {
            share.getNewsList = new GetNewsList(this);
        }

        // Results arrive later through callBackFunction.
        share.getNewsList.startGetNewsList(this);

    }

    protected void cancel(boolean canceled) {

        progressDialog.dismiss();
        returnSelectPage();
    }


    @Override
    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();

        if (share.isContinue() == false) {
            share.restart();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        if (share.isGotoNextPage() == false) {
            share.close();
        }
    }


    public void returnToMenu(View v) {
        backToMenu();
    }

    /**
     * No result is set, so the caller receives the default RESULT_CANCELED.
     */
    private void backToMenu() {
        share.setGotoNextPage(true);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            share.setGotoNextPage(true);
            backToMenu();
            // hand a neutral key to the default handling, the page is already closing
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onUserLeaveHint() {

        super.onUserLeaveHint();
        if (share.isGotoNextPage() == false) {
            share.setContinue(false);
            share.removeHandle();
            setResult(1002);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1002 from NewsDetail means the user left the app there, so this page finishes too
        // and passes 1002 on.
        if (resultCode == 1002) {
            share.setGotoNextPage(true);
            setResult(1002);
            finish();

        }
        // NewsDetail returns RESULT_OK on back; this page then registers itself with the loader
        // again so later callbacks reach it.
        if (resultCode == Activity.RESULT_OK) {
            share.getNewsList.setParentFunction(NewsList.this);
        }
    }


    @Override
    public void callBackFunctionReturn() {
        super.callBackFunctionReturn();

        share.setGotoNextPage(true);
        backToMenu();

    }

    public void returnSelectPage() {
        share.setGotoNextPage(true);
        setResult(1003);
        finish();
    }

    @Override
    public void callBackFunction(final int key) {
        super.callBackFunction(key);
        // Every callback ends the loading state before its key is handled.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        switch (key) {
            // Key 10061 reports a network failure, shown as an alert that is passed 999.
            case 10061: {
                share.cf.showAlertDialog(context, "網路問題", "請檢查網路連線是否可以使用並離開程式重新再試!!",
                        999);
            }
            break;
            case 10063: {
                if (progressDialog  != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // The list is rebuilt on the UI thread, since the callback is not assumed to
                // arrive there.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showAllData();
                    }
                });
            }
            break;
            case 10064: {

                // The detail is saved into the item tapped earlier, so tapping it again skips the
                // fetch.
                NewsItem newsItem = share.getNewsList.getNewsList().get(nowShowNewsIndex);
                newsItem.setMessage(share.getNewsList.getDetailItemUrlString());
                share.setGotoNextPage(true);
                Intent intent = new Intent();
                intent.setClass(NewsList.this, NewsDetail.class);
                intent.putExtra("Target News String", newsItem.getMessage());
                intent.putExtra("Target Url String", newsItem.getUrlString());
                startActivityForResult(intent, 0);
            }
            break;
            case 10065: {
                // Key 10065 means the loader has no further page.
                isHaveNextPage = false;
                share.cf.showAlertDialog(context, "讀取完成", "沒有下一頁了!!",
                        0);
            }
            break;
            default:
                share.cf.showAlertDialog(context, "錯誤", "發生異常，請稍候再試!!",
                        999);
                break;
        }
    }

    /**
     * The array holds only nulls; its length gives the adapter its row count, while getView reads
     * the real items.
     */
    public void showAllData() {
        final String[] listMessage = new String[share.getNewsList.getNewsList().size()];

        base.setAdapter(new MyCustomAdapter(this, R.layout.newsitem, listMessage));
        scrollMyListViewToBottom();
    }

    private void scrollMyListViewToBottom() {
        // Posted so the selection applies after the list has taken the new adapter.
        base.post(new Runnable() {
            @Override
            public void run() {
                // Restore the current row, then point the index at the last row
                base.setSelection(nowShowNewsIndex);
                // With 20 items and row 5 tapped, the list shows row 5 and the index becomes 19;
                // an empty list gives -1, which is clamped to 0 below.
                nowShowNewsIndex = share.getNewsList.getNewsList().size() - 1;


                if (nowShowNewsIndex < 0)
                    nowShowNewsIndex = 0;
            }
        });
    }



    /**
     * Shows a title and message in a custom dialog whose only button just closes it.
     */
    private void showDetail(String title, String message) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.show_message_dialog, null);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
        // The message view is looked up after show(), once the dialog has installed its content
        // view.
        TextView textView = dialog.findViewById(R.id.message);
        textView.setText(message);
    }
}
