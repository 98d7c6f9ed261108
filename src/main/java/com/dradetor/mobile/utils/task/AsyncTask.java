package com.dradetor.mobile.utils.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on a worker thread, with onPreExecute before it on the calling thread and
 * onPostExecute after it on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }).start();
        return this;
    }
}
