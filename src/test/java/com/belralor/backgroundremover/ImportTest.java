/*
 * Follows a photo into the app by three routes: the gallery picker, an ACTION_SEND share and an
 * external camera app. On each route the photo passes through ChooserActivity, which starts
 * TabActivity with BitmapUtil.transparentImage keyed. Each test builds the chooser and plays
 * permission answers, picker results or the share intent through Robolectric shadows.
 * Helpers.started then waits on the app's threads until the editor starts. Photos are the Helpers
 * test JPEG, reached through its gallery provider, whose DATA column carries the file path.
 */
package com.belralor.backgroundremover;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.belralor.backgroundremover.view.CameraActivity;
import com.belralor.backgroundremover.view.ChooserActivity;
import com.belralor.backgroundremover.view.TabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** A photo reaches the editor keyed: from the gallery, a share, or the camera app. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    private GreenScreenApp app;

    @Before
    public void setUp() {
        app = GreenScreenApp.getInstance();
        // Marks the first run as done, so the chooser does not open the intro in place of the
        // expected activity.
        app.setFirstTime(false);
        // Clears bitmaps left by other tests, so the keyed check reads only this test's result.
        BitmapUtil.recycleAllBitmap();
    }

    @Test
    public void importFromGallery() throws Exception {
        ChooserActivity home = Robolectric.buildActivity(ChooserActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.button_import).performClick();
        // Without the permission, the first click only asks for storage read access.
        PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadow.clearNextStartedActivities();
        // A denied answer starts no picker.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivity());

        // With the permission granted beforehand, the second click opens the ACTION_PICK picker
        // directly.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.button_import).performClick();
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        Uri picked = Helpers.galleryUri(Helpers.jpeg(new File(home.getCacheDir(), "picked.jpg")));
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        // The chooser keys the picked photo and then opens the editor; started waits for that.
        assertEquals(TabActivity.class.getName(), Helpers.started(home));
        assertTrue(Helpers.keyed(BitmapUtil.transparentImage));
    }

    @Test
    public void sharedImageIsKeyed() throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTasks go into this list instead of running, so the test decides when the import
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Intent noStream = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        // A share without EXTRA_STREAM queues no task and leaves the chooser open.
        ChooserActivity unchanged = Robolectric.buildActivity(ChooserActivity.class, noStream).setup().get();
        assertTrue(tasks.isEmpty());
        assertFalse(unchanged.isFinishing());

        Uri shared = Helpers.galleryUri(Helpers.jpeg(new File(app.getCacheDir(), "shared.jpg")));
        Intent share = new Intent(noStream).putExtra(Intent.EXTRA_STREAM, shared);
        ChooserActivity home = Robolectric.buildActivity(ChooserActivity.class, share).setup().get();
        // Runs the queued import on the test thread; started then waits for the editor to open.
        tasks.forEach(Runnable::run);
        assertEquals(TabActivity.class.getName(), Helpers.started(home));
        assertTrue(Helpers.keyed(BitmapUtil.transparentImage));
    }

    /** Robolectric's MediaStore hands back a blank 100x100 bitmap; a device decodes the file. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMediaStore {
        /**
         * Makes getBitmap decode the resolver's stream, so the photo the test writes is what gets
         * keyed; the stream is closed afterwards.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    @Config(shadows = DecodingMediaStore.class)
    public void cameraAppPhotoIsKeyed() throws Exception {
        app.setExternalCamera(true);
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        ActivityController<ChooserActivity> controller = Robolectric.buildActivity(ChooserActivity.class).setup();
        ChooserActivity home = controller.get();
        home.findViewById(R.id.button_camera).performClick();
        // No app handles image capture yet, so the click opens the in-app CameraActivity.
        assertEquals(CameraActivity.class.getName(), Helpers.started(home));

        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera.app";
        cameraApp.activityInfo.name = "camera.app.Capture";
        // Registers an app for ACTION_IMAGE_CAPTURE; the same button then sends the capture intent
        // to it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        home.findViewById(R.id.button_camera).performClick();
        Intent capture = shadowOf(home).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the test JPEG at the path the capture intent named in EXTRA_OUTPUT.
        Helpers.jpeg(new File(output.getPath()));
        home = controller.recreate().get();  // turned while the camera app was open
        // The result intent is empty, so the new instance can find the photo only through the
        // output location kept across recreation.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertEquals(TabActivity.class.getName(), Helpers.started(home));
        assertTrue(Helpers.keyed(BitmapUtil.transparentImage));
    }
}
