package com.belralor.backgroundremover;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.IOException;

/**
 * The image work: keying, sizing, turning, touch-up and composing the picture from its layers.
 */
public class ImageUtil {

    /** Largest side a bitmap keeps. */
    private static final int SAFE_SIZE = 2048;
    /**
     * The sample area is what the camera's guide frame leaves above and beside it: the top band and
     * the side margins, each this fraction (1/20) of the picture.
     */
    private static final int SAMPLE_DIVISOR = 20;

    /**
     * A copy of raw in which every pixel whose colour lies within keyLevel % of the background
     * colour (the average of the sample area) is transparent; sets BitmapUtil.percentage.
     */
    public static Bitmap composeGreenScreen(Bitmap raw, int keyLevel) {
        if (raw == null) return null;
        int width = raw.getWidth(), height = raw.getHeight();
        int[] pixels = new int[width * height];
        raw.getPixels(pixels, 0, width, 0, 0, width, height);
        long red = 0, green = 0, blue = 0, count = 0;
        for (Rect area : sampleArea(width, height)) {
            for (int y = area.top; y < area.bottom; y++) {
                for (int x = area.left; x < area.right; x++) {
                    int c = pixels[y * width + x];
                    red += Color.red(c);
                    green += Color.green(c);
                    blue += Color.blue(c);
                    count++;
                }
            }
        }
        int r = (int) (red / count), g = (int) (green / count), b = (int) (blue / count);
        double limit = keyLevel / 100.0 * Math.sqrt(3 * 255 * 255);
        int transparent = 0;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int dr = Color.red(c) - r, dg = Color.green(c) - g, db = Color.blue(c) - b;
            if (Math.sqrt(dr * dr + dg * dg + db * db) <= limit) {
                pixels[i] = Color.TRANSPARENT;
                transparent++;
            }
        }
        BitmapUtil.percentage = (int) (100L * transparent / pixels.length);
        Bitmap keyed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        keyed.setPixels(pixels, 0, width, 0, 0, width, height);
        return keyed;
    }

    /**
     * BitmapUtil.raw with the sample area shaded magenta, which stands out on a green screen.
     */
    public static Bitmap getSampleBitmap() {
        if (BitmapUtil.raw == null) return null;
        Bitmap sample = BitmapUtil.raw.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColor(Color.MAGENTA);
        paint.setAlpha(100);
        Canvas canvas = new Canvas(sample);
        for (Rect area : sampleArea(sample.getWidth(), sample.getHeight())) canvas.drawRect(area, paint);
        return sample;
    }

    /**
     * The sample area of a width x height picture: the top band, then the left and right margins
     * below it, not overlapping.
     */
    private static Rect[] sampleArea(int width, int height) {
        int band = Math.max(1, height / SAMPLE_DIVISOR), margin = Math.max(1, width / SAMPLE_DIVISOR);
        return new Rect[]{new Rect(0, 0, width, band), new Rect(0, band, margin, height),
                new Rect(Math.max(margin, width - margin), band, width, height)};
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null) return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales down, keeping proportions, a bitmap with a side over SAFE_SIZE.
     */
    public static Bitmap makeSafeSize(Bitmap bitmap) {
        if (bitmap == null) return null;
        int largest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (largest <= SAFE_SIZE) return bitmap;
        float scale = (float) SAFE_SIZE / largest;
        return getResizedBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) return null;
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Turns bitmap upright by the EXIF orientation of the file it came from.
     */
    public static Bitmap getRotatedImage(String path, Bitmap bitmap) throws IOException {
        if (bitmap == null) return null;
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotate(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotate(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotate(bitmap, 270);
            default:
                return bitmap;
        }
    }

    /**
     * The touch of event in the pixels of the bitmap that imageView shows.
     */
    public static float[] getPointerCoords(ImageView imageView, MotionEvent event) {
        float[] coords = {event.getX() - imageView.getPaddingLeft(), event.getY() - imageView.getPaddingTop()};
        Matrix matrix = new Matrix();
        imageView.getImageMatrix().invert(matrix);
        matrix.mapPoints(coords);
        return coords;
    }

    /**
     * The square of side size around point made transparent (eraser), or restored from raw.
     */
    public static Bitmap FillSquare(Bitmap raw, Bitmap transparent, Point point, boolean eraser, int size) {
        if (transparent == null || (!eraser && raw == null)) return transparent;
        Bitmap result = transparent.isMutable() ? transparent : transparent.copy(Bitmap.Config.ARGB_8888, true);
        int maxX = eraser ? result.getWidth() : Math.min(result.getWidth(), raw.getWidth());
        int maxY = eraser ? result.getHeight() : Math.min(result.getHeight(), raw.getHeight());
        int left = Math.max(0, point.x - size / 2), top = Math.max(0, point.y - size / 2);
        int right = Math.min(maxX, point.x - size / 2 + size), bottom = Math.min(maxY, point.y - size / 2 + size);
        if (right <= left || bottom <= top) return result;
        int width = right - left, height = bottom - top;
        int[] pixels = new int[width * height];
        if (!eraser) raw.getPixels(pixels, 0, width, left, top, width, height);
        result.setPixels(pixels, 0, width, left, top, width, height);
        return result;
    }

    /**
     * The picture with the foreground at its current offset, BitmapUtil.movedX and movedY.
     */
    public static Bitmap composeBackground(Bitmap transparent, Bitmap background) {
        return moveKeyedImage(background, transparent, BitmapUtil.movedX, BitmapUtil.movedY);
    }

    /**
     * The picture: the photo's size, the background scaled to it, the foreground centred at its
     * own size and offset by movedX, movedY.
     */
    public static Bitmap moveKeyedImage(Bitmap background, Bitmap transparent, int movedX, int movedY) {
        if (transparent == null) return null;
        Bitmap photo = BitmapUtil.raw != null && !BitmapUtil.raw.isRecycled() ? BitmapUtil.raw : transparent;
        int width = photo.getWidth(), height = photo.getHeight();
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        if (background != null) {
            canvas.drawBitmap(background, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        canvas.drawBitmap(transparent, (width - transparent.getWidth()) / 2f + movedX,
                (height - transparent.getHeight()) / 2f + movedY, null);
        return picture;
    }

    /**
     * BitmapUtil.finalImage recomposed from the background, the foreground and its offset.
     */
    public static void updateLayers() {
        BitmapUtil.finalImage = composeBackground(BitmapUtil.transparentImage, GreenScreenApp.getInstance().getBackground());
    }
}
