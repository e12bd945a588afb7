/*
 * Drives the editor activity and its tabs under Robolectric, and every test starts from the same
 * state. setUp recycles BitmapUtil's shared static bitmaps, keys the test photo at level 30 into
 * BitmapUtil.transparentImage, and only then builds TabActivity. The editor therefore opens with a
 * keyed foreground in front of the beach background. Tests switch tabs by clicking children of the
 * tab strip and press that tab's buttons. They then read pixels from the bitmap the picture view
 * shows, or from BitmapUtil fields, which the activities and the tests both use. The idle helper
 * runs posted work before assertions, and the touch helpers send single touch-down events, mapped
 * through the image matrix when a bitmap pixel is meant.
 */
package com.belralor.backgroundremover;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.belralor.backgroundremover.billing.MyBilling;
import com.belralor.backgroundremover.view.BlendFragment;
import com.belralor.backgroundremover.view.CleanFragment;
import com.belralor.backgroundremover.view.PictureViewer;
import com.belralor.backgroundremover.view.TabActivity;
import com.belralor.backgroundremover.view.TouchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** The editor and its tabs, on the keyed test photo in front of the beach. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * The colour expected wherever the background shows through: at (60, 40) once the subject is
     * halved, at (51, 75) once it moves right, and at (100, 75) once the subject is erased.
     */
    private static final int BEACH = Color.rgb(79, 195, 247);
    /**
     * Application singleton; tests grant permissions through its shadow and read its key level.
     */
    private GreenScreenApp app;
    /**
     * Kept so a test can pause and resume the editor after working in TouchActivity or
     * PictureViewer, and then check what the editor shows.
     */
    private ActivityController<TabActivity> controller;
    private TabActivity editor;

    @Before
    public void setUp() {
        app = GreenScreenApp.getInstance();
        // BitmapUtil's fields are static and outlive a single test, so earlier bitmaps are
        // recycled and its values reset before this test's photo goes in.
        BitmapUtil.recycleAllBitmap();
        BitmapUtil.resetValues();
        // The 200x150 photo from Helpers: a green backdrop, a greenish patch, and a red subject
        // drawn over x 50..149 and y 35..114.
        BitmapUtil.raw = Helpers.photo();
        // Keyed at level 30, which also takes out the greenish patch, and done before setup()
        // creates and resumes the editor so the foreground is already in place.
        BitmapUtil.transparentImage = ImageUtil.composeGreenScreen(BitmapUtil.raw, 30);
        controller = Robolectric.buildActivity(TabActivity.class).setup();
        editor = controller.get();
        // Lets anything the editor posted while starting run before the test acts.
        idle();
    }

    /**
     * Advances the paused main looper by one second of virtual time, so posted and briefly delayed
     * runnables execute before results are read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Clicks the index-th child of the tab strip; as used here, 1 is keying, 2 size, 3 brightness,
     * 4 filters, 5 holds manual cleaning, and 6 is blend.
     */
    private void tab(int index) {
        ((ViewGroup) editor.findViewById(R.id.ll_tabs)).getChildAt(index).performClick();
        idle();
    }

    /**
     * Takes the bitmap behind an ImageView; if the drawable is not a BitmapDrawable, the cast
     * throws and the test fails.
     */
    private static Bitmap shown(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private Bitmap shown() {
        return shown(editor, R.id.iv_picture);
    }

    /**
     * Sends only ACTION_DOWN with no ACTION_UP after it, so any effect the tests check must come
     * from the press alone.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** Touches the bitmap that TouchActivity shows at its pixel x, y. */
    private static void touchPixel(ImageView image, float x, float y) {
        float[] point = {x, y};
        // The image matrix scales and offsets the drawable inside the view, so mapping turns
        // bitmap pixel (100, 75) into the view coordinates that land on it.
        image.getImageMatrix().mapPoints(point);
        touch(image, point[0], point[1]);
    }

    @Test
    public void backgroundTabImportsTheBackground() throws Exception {
        editor.findViewById(R.id.btn_background).performClick();
        // Storage permission is not yet granted, so the button asks for it; the request is kept so
        // it can be answered below.
        PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        // Clears earlier starts, so the next started activity read below is the picker opened from
        // the permission callback.
        shadowOf(editor).clearNextStartedActivities();
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        // Answers the request as granted, which lets the editor open its picker.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(editor).getNextStartedActivity();
        // A plain magenta image, so any of it that shows through reads as magenta whatever scaling
        // the editor applies.
        Bitmap magenta = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        magenta.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        magenta.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://test.pictures/1");
        // The shadow resolver answers openInputStream on this Uri with the PNG bytes.
        shadowOf(editor.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        // (5, 5) was green backdrop keyed transparent, so the new background shows there; (100,
        // 75) lies in the red subject, which stays in front.
        assertEquals(Color.MAGENTA, shown().getPixel(5, 5));
        assertEquals(Color.RED, shown().getPixel(100, 75));
    }

    @Test
    public void cleanTabRekeysAndShowsTheSampleArea() {
        tab(1);
        SeekBar level = editor.findViewById(R.id.keying_seek);
        // Starting at progress 6, two minus clicks and one plus give 5, the key level checked
        // below; each button steps the level by one.
        level.setProgress(6);
        editor.findViewById(R.id.ic_minus).performClick();
        editor.findViewById(R.id.ic_minus).performClick();
        editor.findViewById(R.id.ic_add).performClick();
        editor.findViewById(R.id.button_key).performClick();
        assertEquals(5, app.getKeyLevel());
        assertEquals(BitmapUtil.raw.getPixel(30, 130), shown().getPixel(30, 130));  // the greenish patch stays
        // At level 5 only the pure green backdrop is keyed out: 30000 pixels minus the 8000-pixel
        // subject and the 625-pixel patch leaves 21375, which is 71.25 %, shown as 71.
        assertEquals("Percentage Transparent: 71%", ((TextView) editor.findViewById(R.id.tv_percent)).getText().toString());

        editor.findViewById(R.id.tvSampleArea).performClick();
        // The sample-area link starts PictureViewer with SHOW_SAMPLE_AREA set; Robolectric does
        // not launch it, so it is built from this intent below.
        Intent sample = shadowOf(editor).getNextStartedActivity();
        assertTrue(sample.getBooleanExtra(CleanFragment.SHOW_SAMPLE_AREA, false));
        PictureViewer viewer = Robolectric.buildActivity(PictureViewer.class, sample).setup().get();
        // (100, 2) is green backdrop in the photo; the viewer only has to show something other
        // than plain green there, while the subject stays red.
        assertNotEquals(Color.GREEN, shown(viewer, R.id.pic).getPixel(100, 2));
        assertEquals(Color.RED, shown(viewer, R.id.pic).getPixel(100, 75));
    }

    @Test
    public void sizeTabScalesTheForeground() {
        tab(2);
        ((SeekBar) editor.findViewById(R.id.size_seek)).setProgress(50);
        // At progress 50 the keyed foreground goes from 200 to 100 wide, while
        // fullSizeTransparentImage keeps the 200-wide original and the shown picture keeps the
        // photo's 200 width.
        editor.findViewById(R.id.button_size).performClick();
        assertEquals(100, BitmapUtil.transparentImage.getWidth());
        assertEquals(200, BitmapUtil.fullSizeTransparentImage.getWidth());
        assertEquals(200, shown().getWidth());
        // (60, 40) was inside the subject; the halved subject no longer reaches it, so the beach
        // shows, while the centre (100, 75) is still covered.
        assertEquals(BEACH, shown().getPixel(60, 40));
        assertEquals(Color.RED, shown().getPixel(100, 75));
    }

    @Test
    public void brightnessTabDarkens() {
        tab(3);
        SeekBar brightness = editor.findViewById(R.id.brightness_seek);
        brightness.setProgress(50);
        editor.findViewById(R.id.button_brightness).performClick();
        // Progress 50 brings red 255 to about half, 127 within a delta of 1.
        assertEquals(127, Color.red(shown().getPixel(100, 75)), 1);
        brightness.setProgress(100);
        editor.findViewById(R.id.button_brightness).performClick();
        // Progress 100 must give pure red back, which darkening applied on top of the 127 result
        // could not reach.
        assertEquals(Color.RED, shown().getPixel(100, 75));
    }

    private RecyclerView filters() {
        return editor.findViewById(R.id.rv_filters);
    }

    @Test
    public void filterTabPreviewsSavesAndRestores() {
        tab(4);
        editor.findViewById(R.id.iv_picture).performClick();
        assertNull(shadowOf(editor).getNextStartedActivity());  // canMove is off on this tab
        // Before any purchase the list has three filters and tv_pro shows; after the purchase
        // below it has 16 and tv_pro is gone.
        assertEquals(3, filters().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tv_pro).getVisibility());

        // The picture before any filter, kept to compare the preview against.
        Bitmap plain = BitmapUtil.finalImage;
        filters().findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNotEquals(plain.getPixel(5, 5), shown().getPixel(5, 5));
        // Saving makes the shown bitmap become finalImage itself, the same object.
        editor.findViewById(R.id.btn_save_filter).performClick();
        Bitmap saved = shown();
        assertSame(saved, BitmapUtil.finalImage);
        // A second preview changes the picture again without saving it.
        filters().findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNotEquals(saved.getPixel(5, 5), shown().getPixel(5, 5));
        tab(5);  // left unsaved: the saved picture is back
        assertSame(saved, shown());

        BillingClient.acceptNextPurchase();
        MyBilling billing = MyBilling.getInstance(editor);
        billing.onCreate();
        billing.purchaseRemoveAds(editor);
        billing.onDestroy();
        // Reopening the tab after the purchase lists all filters, so the tab reads the purchase
        // state each time it opens.
        tab(4);
        assertEquals(16, filters().getAdapter().getItemCount());
        assertEquals(View.GONE, editor.findViewById(R.id.tv_pro).getVisibility());
    }

    @Test
    public void touchCleansAndUndoesTheLastTouchFirst() throws Exception {
        tab(5);
        // The manual-clean button must start TouchActivity; started waits for it and skips
        // permission requests.
        editor.findViewById(R.id.btn_manual_clean).performClick();
        assertEquals(TouchActivity.class.getName(), Helpers.started(editor));
        // Built by hand because Robolectric does not launch started activities; it edits the same
        // static transparentImage.
        ActivityController<TouchActivity> touchController = Robolectric.buildActivity(TouchActivity.class).setup();
        TouchActivity touch = touchController.get();
        idle();
        ImageView image = touch.findViewById(R.id.iv_main_touch);
        // The eraser starts on, so touching the subject's centre clears its alpha; the change
        // arrives asynchronously, so await polls for it.
        touchPixel(image, 100, 75);
        assertNotNull(Helpers.await(() -> Color.alpha(BitmapUtil.transparentImage.getPixel(100, 75)) == 0));
        ((CompoundButton) touch.findViewById(R.id.tb_eraser)).setChecked(false);
        // With the eraser off, touching the patch, which level 30 keyed out, makes it opaque
        // again.
        touchPixel(image, 30, 130);
        assertNotNull(Helpers.await(() -> Color.alpha(BitmapUtil.transparentImage.getPixel(30, 130)) == 255));
        // Undo takes back only the last touch: the patch is transparent again, while the erased
        // centre stays erased.
        touch.findViewById(R.id.btn_undo).performClick();
        assertNotNull(Helpers.await(() -> Color.alpha(BitmapUtil.transparentImage.getPixel(30, 130)) == 0));
        assertEquals(0, Color.alpha(BitmapUtil.transparentImage.getPixel(100, 75)));

        // Quick touches, the mode switched between them, each land where and as they were made;
        // an undo at once takes back the last of them, restoring it from the photo.
        touchPixel(image, 60, 95);
        ((CompoundButton) touch.findViewById(R.id.tb_eraser)).setChecked(true);
        // Eraser touches at x 80, 100, 120 and 140 on row 95, all inside the subject.
        for (int x = 80; x <= 140; x += 20) touchPixel(image, x, 95);
        touchPixel(image, 30, 130);
        touch.findViewById(R.id.btn_undo).performClick();
        assertNotNull(Helpers.await(() -> Color.alpha(BitmapUtil.transparentImage.getPixel(30, 130)) == 255));
        // (60, 95) was touched with the eraser off, so it stays opaque; had it been handled after
        // the switch, it would be erased.
        assertEquals(255, Color.alpha(BitmapUtil.transparentImage.getPixel(60, 95)));
        for (int x = 80; x <= 140; x += 20) assertEquals(0, Color.alpha(BitmapUtil.transparentImage.getPixel(x, 95)));

        // Once TouchActivity pauses and the editor resumes, the editor shows the edited
        // foreground, so the erased centre shows the beach.
        touchController.pause();
        controller.pause().resume();
        assertEquals(BEACH, shown().getPixel(100, 75));
    }

    @Test
    public void viewerPadMovesTheForeground() {
        // On the first tab, clicking the picture opens PictureViewer.
        editor.findViewById(R.id.iv_picture).performClick();
        Intent open = shadowOf(editor).getNextStartedActivity();
        assertEquals(PictureViewer.class.getName(), open.getComponent().getClassName());
        PictureViewer viewer = Robolectric.buildActivity(PictureViewer.class, open).setup().get();
        idle();
        View pad = viewer.findViewById(R.id.viewDirection);
        // The pad's centre; a touch at 1.8 times cx lies 0.8 of the half-width to the right.
        float cx = pad.getWidth() / 2f, cy = pad.getHeight() / 2f;
        touch(pad, cx * 1.8f, cy);
        assertEquals(2, BitmapUtil.movedX);
        assertSame(BitmapUtil.finalImage, shown(viewer, R.id.pic));
        // Moved 2 right, the subject that spanned x 50..149 now spans 52..151, so (151, 75) is red
        // and the uncovered (51, 75) shows the beach.
        assertEquals(Color.RED, BitmapUtil.finalImage.getPixel(151, 75));
        assertEquals(BEACH, BitmapUtil.finalImage.getPixel(51, 75));
        // The expected change for each touch as the angle walks 45, 90 … 315 degrees; screen y
        // grows downward, so 90 degrees points down and adds 2 to movedY.
        int[][] steps = {{2, 2}, {0, 2}, {-2, 2}, {-2, 0}, {-2, -2}, {0, -2}, {2, -2}};
        for (int i = 0; i < steps.length; i++) {
            int x = BitmapUtil.movedX, y = BitmapUtil.movedY;
            double angle = Math.toRadians(45 * (i + 1));
            // Each touch lies 0.8 of the half-size from the centre, the same reach as the first
            // touch.
            touch(pad, cx + (float) Math.cos(angle) * cx * 0.8f, cy + (float) Math.sin(angle) * cy * 0.8f);
            assertEquals(x + steps[i][0], BitmapUtil.movedX);
            assertEquals(y + steps[i][1], BitmapUtil.movedY);
        }
        // After resuming, the editor shows the very bitmap the viewer composed.
        controller.pause().resume();
        assertSame(BitmapUtil.finalImage, shown());

        BitmapUtil.finalImage = null;  // the picture lost: the pad composes it anew
        // A fresh viewer that starts without a finalImage; it reuses the first viewer's cx and cy,
        // which assumes the pad has the same size.
        viewer = Robolectric.buildActivity(PictureViewer.class, open).setup().get();
        touch(viewer.findViewById(R.id.viewDirection), cx * 1.8f, cy);
        assertSame(BitmapUtil.finalImage, shown(viewer, R.id.pic));
    }

    @Test
    public void helpIconShowsTheTip() {
        editor.findViewById(R.id.iv_help).performClick();
        // Lets any posted work for showing or dismissing the dialog run before its state is read.
        idle();
        // Robolectric keeps the last dialog that was shown.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.tip_done).performClick();
        idle();
        assertFalse(tip.isShowing());
    }

    @Test
    public void blendTabShowsItsBanner() {
        // Index 6 puts BlendFragment in tab_content, and the adView banner shows on that tab.
        tab(6);
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.tab_content) instanceof BlendFragment);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.adView).getVisibility());
    }
}
