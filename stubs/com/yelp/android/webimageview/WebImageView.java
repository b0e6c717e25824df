/*
 * Stand-in for the web image library's view, which is not served by any registry: an ImageView
 * that fetches its image over HTTP in the background and shows it when it arrives.
 */
package com.yelp.android.webimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class WebImageView extends ImageView {

    private String url;

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(final String imageUrl) {
        url = imageUrl;
        setImageDrawable(null);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... none) {
                try (InputStream in = new URL(imageUrl).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Log.d("WebImageView", imageUrl + ": " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A recycled row may have asked for another image since.
                if (bitmap != null && imageUrl.equals(url)) {
                    setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(ImageLoader.executor);
    }
}
