/*
 * Pins down the image helpers that the import and editor work rests on. They key out a green
 * backdrop, erase and restore a square, turn a photo by its EXIF orientation, shrink large
 * bitmaps, and place a moved foreground over a background. Each test builds small bitmaps in
 * memory, runs one helper and reads pixels, sizes or BitmapUtil fields. Keying also leaves the
 * keyed share in BitmapUtil.percentage.
 */
package com.belralor.backgroundremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The rules of the image work that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ImageRulesTest {

    private static int alpha(Bitmap bitmap, int x, int y) {
        return Color.alpha(bitmap.getPixel(x, y));
    }

    @Test
    public void keyingTakesColoursWithinTheLevel() {
        Bitmap photo = Helpers.photo();
        Bitmap keyed = ImageUtil.composeGreenScreen(photo, 30);
        assertEquals(0, alpha(keyed, 30, 130));      // the greenish patch, 7.8 % from the backdrop
        assertEquals(255, alpha(keyed, 100, 75));    // the red subject
        assertEquals(73, BitmapUtil.percentage);     // 22000 of 30000 pixels
        // At level 5 the patch stays and only the pure green backdrop goes: 21375 of 30000 pixels,
        // 71 %.
        Bitmap strict = ImageUtil.composeGreenScreen(photo, 5);
        assertEquals(255, alpha(strict, 30, 130));
        assertEquals(0, alpha(strict, 5, 5));
        assertEquals(71, BitmapUtil.percentage);
        // A null photo gives null back instead of throwing.
        assertNull(ImageUtil.composeGreenScreen(null, 30));
    }

    @Test
    public void fillSquareErasesAndRestores() {
        Bitmap photo = Helpers.photo();
        Bitmap keyed = ImageUtil.composeGreenScreen(photo, 30);
        // Erasing a size-10 square at (100, 75) clears (96, 71), 4 pixels left and up, but not
        // (94, 75), 6 pixels left.
        Bitmap erased = ImageUtil.FillSquare(photo, keyed, new Point(100, 75), true, 10);
        assertEquals(0, alpha(erased, 96, 71));
        assertEquals(255, alpha(erased, 94, 75));
        // Restoring at (10, 10) copies photo pixels back: (14, 14), 4 away, gets the photo's
        // green, while (16, 16), 6 away, stays keyed out.
        Bitmap restored = ImageUtil.FillSquare(photo, erased, new Point(10, 10), false, 10);
        assertEquals(Color.GREEN, restored.getPixel(14, 14));
        assertEquals(0, alpha(restored, 16, 16));
    }

    @Test
    public void exifOrientationTurnsTheImage() throws Exception {
        File file = Helpers.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg"));
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // The test JPEG is tagged rotate-90, which getRotatedImage reads from the path and applies
        // to the given bitmap, turning 200x150 into 150x200.
        exif.saveAttributes();
        Bitmap upright = ImageUtil.getRotatedImage(file.getPath(), Helpers.photo());
        assertEquals(150, upright.getWidth());
        assertEquals(200, upright.getHeight());
        // (75, 100) is the centre of the turned image, still inside the subject.
        assertEquals(Color.RED, upright.getPixel(75, 100));
        assertEquals(Color.rgb(20, 235, 20), upright.getPixel(17, 30));  // bottom left goes top left
    }

    @Test
    public void makeSafeSizeShrinksOnlyLargeBitmaps() {
        // 4096x1024 is halved to 2048x512, keeping the aspect ratio.
        Bitmap large = ImageUtil.makeSafeSize(Bitmap.createBitmap(4096, 1024, Bitmap.Config.ARGB_8888));
        assertEquals(2048, large.getWidth());
        assertEquals(512, large.getHeight());
        Bitmap small = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // A bitmap that is already small comes back as the same object.
        assertSame(small, ImageUtil.makeSafeSize(small));
    }

    @Test
    public void movedCompositionOffsetsTheForeground() {
        // raw sets the output size: the picture comes out 100 wide like raw.
        BitmapUtil.raw = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Bitmap background = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.BLUE);
        Bitmap foreground = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        foreground.eraseColor(Color.RED);
        BitmapUtil.movedX = 10;
        BitmapUtil.movedY = -5;
        Bitmap picture = ImageUtil.composeBackground(foreground, background);
        // Reset at once, so these offsets do not reach other tests through the static fields.
        BitmapUtil.resetValues();
        assertEquals(100, picture.getWidth());
        // The 20x20 foreground centred at 40..59 and shifted by 10 and -5 covers x 50..69 and y
        // 35..54, so (51, 36) is red and (45, 45) is not.
        assertEquals(Color.RED, picture.getPixel(51, 36));
        assertEquals(Color.BLUE, picture.getPixel(45, 45));
        // Blue in the far corner: the 10x10 background covers the whole 100x100 picture.
        assertEquals(Color.BLUE, picture.getPixel(99, 99));
    }
}
