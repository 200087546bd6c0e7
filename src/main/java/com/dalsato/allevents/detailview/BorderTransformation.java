/*
 * Replaces each loaded bitmap with a new square one and recycles the source. key() names every
 * setting, so Picasso caches each size, width and colour separately.
 */
package com.dalsato.allevents.detailview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that fits the image into a size x size square framed by a border of
 * borderWidth px in the given colour.
 */
public class BorderTransformation implements Transformation {

    private final int size;
    private final int borderWidth;
    private final int borderColor;

    public BorderTransformation(int size, int borderWidth, int borderColor) {
        this.size = size;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(borderColor);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // A null source rectangle stretches the whole image to the inner square without keeping
        // its aspect ratio. With size 100 and border 4, it fills 4 to 96, a 92 px square.
        canvas.drawBitmap(source, null, new Rect(borderWidth, borderWidth, size - borderWidth, size - borderWidth), paint);
        // Picasso expects a transformation to recycle its source when it returns a different
        // bitmap.
        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        return "border(size=" + size + ", width=" + borderWidth + ", color=" + borderColor + ")";
    }
}
