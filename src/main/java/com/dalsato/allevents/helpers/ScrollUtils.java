package com.dalsato.allevents.helpers;

/**
 * Colour arithmetic for fading views in and out.
 */
public class ScrollUtils {

    private ScrollUtils() {
    }

    /**
     * The base colour's RGB with alpha (0 to 1, clamped) as its opacity. 0.5 of 0xFF3F51B5
     * gives 0x7F3F51B5.
     */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        int rgb = 0x00ffffff & baseColor;
        return a + rgb;
    }
}
