// Stand-in for the photo-filter library's filter: it changes the pixels of the bitmap it is given.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public class Filter {

    private final float[] tone;

    public Filter(float[] tone) {
        this.tone = tone;
    }

    /** Filters bitmap in place when it is mutable, else a copy; returns the result. */
    public Bitmap processFilter(Bitmap bitmap) {
        Bitmap result = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth(), height = result.getHeight();
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        NativeImageProcessor.applyTone(pixels, tone);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
