/*
 * Centre-crops the source to a square, then paints a circle through a bitmap shader onto a new
 * transparent bitmap of that size, with the circle's radius shrunk by the margin.
 */
package com.dalsato.allevents.utill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the middle of an image to a circle, inset by a transparent
 * margin given in dp.
 */
public class CircleTransform implements Transformation {

    private final int margin;

    public CircleTransform(Context context, int marginDp) {
        this.margin = (int) NetworkUtils.dpToPx(marginDp, context);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // For a 200x120 source, size is 120, x is 40 and y is 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // Picasso expects the source recycled when another bitmap is returned; if createBitmap
        // handed back the source itself, the later recycle of squared releases it.
        if (squared != source) {
            source.recycle();
        }

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = size / 2f;
        // A margin of at least half the size gives radius 0, leaving the output fully transparent.
        canvas.drawCircle(r, r, Math.max(0, r - margin), paint);
        squared.recycle();
        return output;
    }

    @Override
    public String key() {
        return "circle(margin=" + margin + ")";
    }
}
