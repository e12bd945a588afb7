package com.belralor.backgroundremover;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The layers of the picture being edited, shared by every screen.
 */
public class BitmapUtil {

    private static final BitmapUtil instance = new BitmapUtil();

    /** The photo as it was taken or imported. */
    public static Bitmap raw;
    /** The keyed foreground: raw with the background made transparent. */
    public static Bitmap transparentImage;
    /** The foreground before the Size tab scaled it. */
    public static Bitmap fullSizeTransparentImage;
    /** The picture shown: background and foreground composed. */
    public static Bitmap finalImage;
    public static Bitmap background;
    /** Share of transparent pixels from the last keying, in percent. */
    public static int percentage;
    /** Offset of the foreground in the picture. */
    public static int movedX;
    public static int movedY;

    public String filePath;

    public static BitmapUtil getInstance() {
        return instance;
    }

    public static void recycleAllBitmap() {
        recycle(raw);
        recycle(transparentImage);
        recycle(fullSizeTransparentImage);
        recycle(finalImage);
        recycle(background);
        raw = transparentImage = fullSizeTransparentImage = finalImage = background = null;
    }

    private static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }

    public static void resetValues() {
        movedX = 0;
        movedY = 0;
        percentage = 0;
        instance.filePath = null;
    }

    /**
     * Decodes camera bytes at scale (0.5 gives half the width and height), or null when they do
     * not decode.
     */
    public static Bitmap decodeSampledBitmapFromArray(byte[] data, float scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int width = Math.max(1, Math.round(options.outWidth * scale));
        int height = Math.max(1, Math.round(options.outHeight * scale));
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap sampled = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (sampled == null || (sampled.getWidth() == width && sampled.getHeight() == height)) return sampled;
        return Bitmap.createScaledBitmap(sampled, width, height, true);
    }
}
