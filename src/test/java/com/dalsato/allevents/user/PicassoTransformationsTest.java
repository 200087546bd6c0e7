package com.dalsato.allevents.user;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalsato.allevents.detailview.BorderTransformation;
import com.dalsato.allevents.utill.CircleTransform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicassoTransformationsTest {

    @Test
    public void eachTransformationGivesTheShapeItNames() {
        // Rounded corners: the corner is cut away, the edges' middles stay.
        Bitmap rounded = new RoundedTransform(10).transform(red(100, 60));
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
        assertEquals(Color.RED, rounded.getPixel(50, 0));

        // A circle from the middle of the image, as wide as its shorter side.
        Bitmap circle = new CircleTransform(RuntimeEnvironment.getApplication(), 0).transform(red(100, 60));
        assertEquals(60, circle.getWidth());
        assertEquals(60, circle.getHeight());
        assertEquals(0, Color.alpha(circle.getPixel(2, 2)));
        assertEquals(Color.RED, circle.getPixel(30, 1));

        // A square of the given size framed by the border colour.
        Bitmap framed = new BorderTransformation(100, 2, Color.BLUE).transform(red(40, 40));
        assertEquals(100, framed.getWidth());
        assertEquals(Color.BLUE, framed.getPixel(0, 50));
        assertEquals(Color.BLUE, framed.getPixel(99, 99));
        assertEquals(Color.RED, framed.getPixel(50, 50));
    }

    private static Bitmap red(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }
}
