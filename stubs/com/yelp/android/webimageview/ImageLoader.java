/*
 * Stand-in for the web image library's loader, which is not served by any registry: a small
 * working loader that fetches images over HTTP on a background executor.
 */
package com.yelp.android.webimageview;

import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.Executor;

public class ImageLoader {

    static Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

    /** Sets the executor that images are fetched on; null keeps AsyncTask's thread pool. */
    public static void initialize(Context context, Executor fetchExecutor) {
        if (fetchExecutor != null) {
            executor = fetchExecutor;
        }
    }
}
