// Stand-in for the photo-filter library's native half; the app loads the library
// (System.loadLibrary("NativeImageProcessor")), built from stubs/native/NativeImageProcessor.c.
package com.zomato.photofilters.imageprocessors;

public class NativeImageProcessor {

    /** Each ARGB pixel: gain and offset per channel, then contrast, then saturation. */
    public static native void applyTone(int[] pixels, float[] tone);
}
