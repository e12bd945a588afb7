/*
 * Drives CameraActivity under Robolectric through the camera's life: a denied then granted
 * permission, a refused empty shot, and a real JPEG handed to the picture callback. That JPEG must
 * open the editor with a half-size, upright, keyed photo. Two shadows replace the platform camera,
 * one for a device without a camera and one whose takePicture throws, each for a single test.
 * setUp clears the shared BitmapUtil layers so no test sees bitmaps left by another.
 */
package com.belralor.backgroundremover;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belralor.backgroundremover.view.CameraActivity;
import com.belralor.backgroundremover.view.TabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

/** The internal camera: permission, preview, shutter, and the photo keyed into the editor. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    private GreenScreenApp app;

    @Before
    public void setUp() {
        app = GreenScreenApp.getInstance();
        BitmapUtil.recycleAllBitmap();
    }

    /**
     * Reads the message text of the newest dialog, which is how the activity's alerts are checked.
     */
    private static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Takes the last child of the activity's root layout as the shutter, so it depends on the
     * shutter being the layout's last view.
     */
    private static View shutter(CameraActivity camera) {
        ViewGroup screen = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        return screen.getChildAt(screen.getChildCount() - 1);
    }

    @Test
    public void cameraPhotoIsKeyed() throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        // The request Robolectric recorded is answered by hand, first with a denial, which must
        // raise the camera-permission alert.
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.error_need_camera_permission), alert());

        shadowOf(app).grantPermissions(CAMERA);
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(((FrameLayout) camera.findViewById(R.id.camera_preview)).getChildAt(0) instanceof CameraPreview);

        // The shutter; Robolectric's camera hands over an empty picture, which is refused.
        shutter(camera).performClick();
        assertEquals("Something went wrong.", Helpers.await(ShadowToast::getTextOfLatestToast));

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Helpers.photo().compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        // Reads the activity's private mPicture field and calls it directly with real JPEG bytes,
        // bypassing the shadow camera's empty picture.
        Camera.PictureCallback callback = ReflectionHelpers.getField(camera, "mPicture");
        callback.onPictureTaken(jpeg.toByteArray(), null);
        assertEquals(TabActivity.class.getName(), Helpers.started(camera));
        // Decoded at the processing size (50 %) and turned for portrait.
        assertEquals(75, BitmapUtil.raw.getWidth());
        assertEquals(100, BitmapUtil.raw.getHeight());
        assertTrue(Helpers.keyed(BitmapUtil.transparentImage));
    }

    /** A device without a camera. */
    @Implements(Camera.class)
    public static class NoCamera {
        /**
         * Robolectric calls this in place of Camera.open, so the activity gets null, as on a
         * device with no camera.
         */
        @Implementation
        protected static Camera open() {
            return null;
        }
    }

    /** A camera that can't take the picture, as when its preview is not running. */
    @Implements(Camera.class)
    public static class FailingCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            throw new RuntimeException("takePicture failed");
        }
    }

    @Test
    @Config(shadows = FailingCamera.class)
    public void failedShotFreesTheScreen() {
        shadowOf(app).grantPermissions(CAMERA);
        shutter(Robolectric.buildActivity(CameraActivity.class).setup().get()).performClick();
        // After the throw, the latest dialog must no longer be showing, so the screen is not left
        // blocked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(shadows = NoCamera.class)
    public void noCameraAlert() {
        // Granted first, so the activity gets past the permission step to opening the camera.
        shadowOf(GreenScreenApp.getInstance()).grantPermissions(CAMERA);
        Robolectric.buildActivity(CameraActivity.class).setup();
        assertEquals(app.getString(R.string.error_no_camera), alert());
    }
}
