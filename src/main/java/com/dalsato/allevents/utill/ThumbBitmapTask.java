package com.dalsato.allevents.utill;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * Loads a notification thumbnail at 200 x 200 off the main thread; null when it can't be loaded.
 */
public class ThumbBitmapTask extends AsyncTask<Void, Void, Bitmap> {
    private final Context context;
    private final String thumbUrl;

    public ThumbBitmapTask(Context context, String thumbUrl) {
        this.context = context;
        this.thumbUrl = thumbUrl;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap thumb = null;
        try {
            thumb = Picasso.with(context).load(thumbUrl).resize(200, 200).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return thumb;
    }
}
