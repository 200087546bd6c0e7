package com.dalsato.allevents.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Image getter for HTML shown in a TextView: each img tag gets an empty drawable at once, and the
 * image is fetched in the background, scaled to the given width (keeping its proportions) and
 * drawn in its place. An image that can't be fetched stays empty.
 */
public class UrlImageGetter implements Html.ImageGetter {

    private final TextView container;
    private final Context context;
    private final int width;

    public UrlImageGetter(TextView container, Context context, int width) {
        this.container = container;
        this.context = context;
        this.width = width;
    }

    @Override
    public Drawable getDrawable(String source) {
        UrlDrawable urlDrawable = new UrlDrawable();
        new ImageGetterTask(urlDrawable).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, source);
        return urlDrawable;
    }

    private class ImageGetterTask extends AsyncTask<String, Void, Bitmap> {
        private final UrlDrawable urlDrawable;

        ImageGetterTask(UrlDrawable urlDrawable) {
            this.urlDrawable = urlDrawable;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                return Picasso.with(context).load(params[0]).get();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null || bitmap.getWidth() == 0) {
                return;
            }
            int height = width * bitmap.getHeight() / bitmap.getWidth();
            Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            drawable.setBounds(0, 0, width, height);
            urlDrawable.setBounds(0, 0, width, height);
            urlDrawable.drawable = drawable;
            // Setting the same text again lays it out with the image's new size.
            container.setText(container.getText());
        }
    }

    /**
     * Stands in the text for an image until it has loaded, then draws it.
     */
    private static class UrlDrawable extends Drawable {
        private Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
