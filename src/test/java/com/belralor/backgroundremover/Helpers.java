package com.belralor.backgroundremover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.Supplier;

/** A green-screen photo, a gallery that hands out its path, and waiting for the app's threads. */
public class Helpers {

    /**
     * 200x150: a green backdrop with a greenish patch (20, 235, 20) at 20..45 x 120..145, keyed out
     * at level 8 and above; a red subject in the middle, 100x80.
     */
    public static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(20, 235, 20));
        canvas.drawRect(20, 120, 45, 145, paint);
        paint.setColor(Color.RED);
        canvas.drawRect(50, 35, 150, 115, paint);
        return photo;
    }

    public static File jpeg(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** A gallery entry for file: its DATA column holds the path. */
    public static Uri galleryUri(File file) {
        org.robolectric.Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        return new Uri.Builder().scheme("content").authority("test.gallery").appendQueryParameter("path", file.getPath()).build();
    }

    /** Runs the main looper, a second on, while the app's threads work, until value is there. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            T found = value.get();
            if (found != null && !Boolean.FALSE.equals(found)) return found;
            Thread.sleep(50);
        }
        return null;
    }

    /** The activity that activity starts next, by class name; permission requests are passed over. */
    public static String started(Activity activity) throws InterruptedException {
        return await(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
        });
    }

    /** True when the foreground is keyed: the backdrop corner transparent, the subject opaque. */
    public static boolean keyed(Bitmap foreground) {
        return Color.alpha(foreground.getPixel(5, 5)) == 0
                && Color.alpha(foreground.getPixel(foreground.getWidth() / 2, foreground.getHeight() / 2)) == 255;
    }

    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getQueryParameter("path")});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
