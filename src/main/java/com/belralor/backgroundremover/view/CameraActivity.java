/*
 * Runs a live camera preview with a green target frame, takes a photo, removes its green
 * background and opens the editor. The camera, the preview view and the progress dialog live in
 * static fields shared by all the methods. onCreate asks for camera permission, and onResume or a
 * granted permission result builds the preview. onPause, onDestroy and the capture success path
 * release the camera. takePhoto hands the JPEG to a worker thread that decodes, rotates, shrinks
 * and composes it into BitmapUtil fields, then posts Success to the main thread, which opens
 * TabActivity or restarts the preview on failure.
 */
package com.belralor.backgroundremover.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belralor.backgroundremover.BitmapUtil;
import com.belralor.backgroundremover.CameraPreview;
import com.belralor.backgroundremover.GreenScreenApp;
import com.belralor.backgroundremover.ImageUtil;
import com.belralor.backgroundremover.R;
import com.belralor.backgroundremover.intro.IntroActivity;

import java.util.List;

@SuppressWarnings("deprecation")
public class CameraActivity extends Activity {


    /**
     * The storage request code leads to the document picker. The two picker codes mark which
     * branch of getImportedImage started the request.
     */
    public static final int MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 10;
    public static final int GALLERY_KITKAT_INTENT_CALLED = 2;
    public static final int GALLERY_INTENT_CALLED = 3;
    /**
     * These are degrees passed to setDisplayOrientation: 0 for landscape, 90 for portrait.
     */
    private static final int LANDSCAPE = 0;
    private static final int PERMISSION_CAMERA_PHOTO = 12;
    private static final int PORTRAIT = 90;
    /**
     * These fields are static, so they outlive one instance. Every open and release goes through
     * mCamera, and onCreate replaces pd with a new dialog.
     */
    private static ProgressDialog pd;
    private static CameraPreview mPreview;
    private static Camera mCamera = null;
    private GreenScreenApp app;
    private FrameLayout preview;
    private boolean isPortrait;
    private boolean permissionGranted;
    /**
     * Created on the UI thread during construction, so runnables posted from the capture thread
     * run on the main looper.
     */
    private volatile Handler mainHandler = new Handler();

    @Override
    protected void onPause() {
        super.onPause();
        releaseCameraAndPreview();
    }

    /**
     * Safe method for setting up and showing preview on screen
     *
     * @return success
     */
    private boolean setupPreview() {
        // Open an instance of the first camera and retrieve its info.
        mCamera = getCameraInstance();

        // getCameraInstance yields null when opening fails or there is no camera. The user then
        // gets a dialog and nothing is added to the container.
        if (mCamera == null) {
            //no camera or access to camera
            showNoCamera();
            return false;
        }

        // Create our Preview view
        mPreview = new CameraPreview(this, mCamera);
        preview.addView(mPreview);


        // Safe set settings of camera
        setupCamera();

        // The display orientation starts at portrait (90). A landscape configuration switches it
        // to 0 through rotateCamera, which also restarts the preview and redraws the frame.
        if (mCamera != null) {
            mCamera.setDisplayOrientation(PORTRAIT);

            // Create a new preview and connect it to the camera
            if (mPreview == null) {
                mPreview = new CameraPreview(this, mCamera);
                preview.addView(mPreview);
            }
            // Adjust camera preview according to the orientation
            final Camera.Parameters p = mCamera.getParameters();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                isPortrait = true;
                p.set("orientation", "portrait");
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isPortrait = false;
                rotateCamera(true);
            }
            // Writes back the parameters read above, with the portrait hint added when the screen
            // is in portrait.
            mCamera.setParameters(p);
        }



        // True only means a camera was opened. Errors while setting parameters are recorded inside
        // setupCamera, not returned.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without permission, the preview waits for onRequestPermissionsResult, which calls
        // setupPreview itself once the user grants it.
        if (this.permissionGranted) {
            this.setupPreview();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.camera_preview);

        app = GreenScreenApp.getInstance();

        // Container for the camera preview
        preview = findViewById(R.id.camera_preview);

        // Setup boundaries
        setupBoundaries();

        pd = new ProgressDialog(CameraActivity.this);

        BitmapUtil.recycleAllBitmap();

        // On API 23 and above without permission, this shows the system prompt and returns false,
        // which leaves preview setup to the result callback.
        this.permissionGranted = getCameraPermission();


        AppCompatImageView settingBtn = findViewById(R.id.iv_setting);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setting();
            }
        });

        AppCompatImageView tipBtn = findViewById(R.id.aiv_tip_camera);
        tipBtn.setOnClickListener(v -> getTip());


    }

    @Override
    protected void onDestroy() {
        // onPause normally releases the camera first; the null check makes a second release
        // harmless.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
        super.onDestroy();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rotateCamera(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rotateCamera(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // A storage grant leads straight to the document picker.
                    getImportedImage();

                }
            }
            break;
            case PERMISSION_CAMERA_PHOTO: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Setting the flag lets later onResume calls rebuild the preview after each
                    // pause.
                    this.permissionGranted = true;
                    this.setupPreview();

                } else {
                    // Permission denied, explain why the camera is needed
                    permissionGranted = false;
                    // The dialog's Yes button asks again through getCameraPermission; No leaves
                    // the screen without a preview.
                    this.showPermissionCameraRequirement();
                }
            }
        }
    }

    public void setting() {

        app.trackEvent("Button", "Setting", "pressed");

        startActivity(new Intent(this, SettingActivity.class));

    }

    /**
     * Take photo and open the editor
     *
     * @param view --
     */
    public void takePhoto(View view) {

        // The progress dialog opens first and is closed by Success, by the no-camera path or by
        // the catch below.
        app.trackEvent("Button", "Take Photo", "pressed");

        // Show progress dialog
        pd = ProgressDialog.show(CameraActivity.this, getResources().getString(R.string.removing), getResources().getString(R.string.alot_work));
        // The camera may have been released by onPause or by an earlier path, so it is reopened on
        // demand.
        if (mCamera == null) {
            mCamera = getCameraInstance();
        }
        if (mCamera == null) {
            // Posted to the main looper, so the dialog and the dismissal run after this click
            // handler returns.
            new Handler(Looper.getMainLooper()).post(() -> {
                showNoCamera();
                pd.dismiss();
            });
        } else {

            // Only the JPEG callback is given; the shutter and raw callbacks are null. On failure,
            // the exception is recorded and only the progress dialog is closed.
            try {
                // noinspection deprecation
                mCamera.takePicture(null, null, mPicture);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                pd.dismiss();
            }
        }
    }

    /**
     * Switches the preview display orientation between landscape and portrait
     *
     * @param change true for landscape, false for portrait
     */
    private void rotateCamera(boolean change) {
        // getCameraInstance releases any old camera and preview view before opening. With no
        // camera, the rotation is skipped.
        if (mCamera == null) mCamera = getCameraInstance();
        if (mCamera == null) return;
        mCamera.stopPreview();


        if (change) {
            isPortrait = false;

            mCamera.setDisplayOrientation(LANDSCAPE);
        } else {
            isPortrait = true;

            mCamera.setDisplayOrientation(PORTRAIT);
        }


        mCamera.startPreview();
        // Redraws the target frame, since the display width and height swap with the orientation.
        setupBoundaries();
    }

    private void showNoCamera() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(
                R.string.error_no_camera).setPositiveButton("ok", null
        );
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showPermissionCameraRequirement() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(
                R.string.error_need_camera_permission).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs the permission request again; a later grant comes back through
                // onRequestPermissionsResult.
                getCameraPermission();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();


        app.trackEvent("Other", "camera permission was not granted", "");
    }


    /**
     * Picture callback of camera
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        // Decoding, rotating and composing run on a new thread so the UI is not blocked. The
        // result is handed back through mainHandler.
        @Override
        public void onPictureTaken(final byte[] data, final Camera camera) {

            new Thread() {
                @Override
                public void run() {
                    // Reduce size of image for not using Low memory

                    int size = app.getProcessingSize();

                    // The processing size is a percentage clamped before it becomes a scale
                    // factor. 150 becomes 99, so s = 0.99; 0 becomes 1, so s = 0.01; 100 stays and
                    // gives s = 1.0.
                    if (size < 1) {
                        size = 1;
                    } else if (size > 100) {
                        size = 99;
                    }

                    float s = (float) size / 100;

                    // Results go into shared static BitmapUtil fields rather than being returned,
                    // and the Success runnable reads them from there.
                    BitmapUtil.raw = BitmapUtil.decodeSampledBitmapFromArray(data, s);

                    // Rotate the bitmap if in portrait mode
                    if (isPortrait) {
                        // Uses the orientation recorded at preview setup or at the last rotation;
                        // a portrait capture is turned 90 degrees.
                        BitmapUtil.raw = ImageUtil.rotate(BitmapUtil.raw, 90);
                    }

                    // Limit the bitmap to a safe size
                    BitmapUtil.raw = ImageUtil.makeSafeSize(BitmapUtil.raw);

                    // Compose bitmap with key level from settings
                    BitmapUtil.transparentImage = ImageUtil.composeGreenScreen(BitmapUtil.raw, app.getKeyLevel());

                    // Success is posted even when composing gave null, because it checks the
                    // result itself.
                    mainHandler.post(Success);
                }
            }.start();
        }
    };


    private final Runnable Success  = new Runnable() {
        @Override
        public void run() {

            // Closes the dialog opened by takePhoto or AddImageTask before either branch runs.
            pd.dismiss();


            // A null result leaves the user on the camera screen with the camera still open, and
            // restarts the preview that the capture stopped.
            if (BitmapUtil.transparentImage == null) {
                Toast.makeText(pd.getContext(), "Something went wrong.", Toast.LENGTH_LONG).show();
                if (mCamera != null) mCamera.startPreview();

                app.trackEvent("ERROR", "BitmapUtil.transparentImage was null", "");

                return;
            }

            // Release the camera before starting another activity
            releaseCameraAndPreview();

            // Intent to start image editor activity
            Intent editor = new Intent(pd.getContext(), TabActivity.class);
            startActivity(editor);
            finish();
        }
    };


    /**
     * Display explanation for slides show tip
     * AppIntro configuration
     */
    private void showTipDialog() {
        Intent intent = new Intent(this, IntroActivity.class);
        startActivity(intent);
    }

    /**
     * AddImageTask import image into editor
     */
    private class AddImageTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Show progress dialog
            pd.setTitle("Removing Background...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(String... path) {
            try {
                // Only the first path argument is read. Any exception in the steps below is caught
                // and reported as false.
                Bitmap bm = BitmapFactory.decodeFile(path[0]);
                bm = ImageUtil.makeSafeSize(bm);
                // The output size follows the app's current background: an 800x600 background
                // makes the imported image 800x600, whatever its own aspect ratio.
                Bitmap background = app.getBackground();
                // Scale to the size of the background
                bm = Bitmap.createScaledBitmap(bm, background.getWidth(), background.getHeight(), true);

                BitmapUtil.raw = bm;

                // A factor of 1.0 asks for the same dimensions: 800x600 is requested as
                // Math.round(800*1.0) by Math.round(600*1.0), still 800x600.
                float size = 1.0f;

                Bitmap bmp = ImageUtil.getResizedBitmap(bm, Math.round(bm.getWidth() * size), Math.round(bm.getHeight() * size));

                // Analytics tracker
                if (bmp == null) app.trackEvent("Error", "resized bitmap null", "camera act");

                // Process resized bitmap
                BitmapUtil.transparentImage = ImageUtil.composeGreenScreen(bmp, app.getKeyLevel());

                // Recycle resized bitmap
                bmp.recycle();

                mainHandler.post(Success);

                //Success
                pd.dismiss();

                mCamera.startPreview();


                // The result depends only on whether composing produced a bitmap.
                if (BitmapUtil.transparentImage == null) {
                    return false;
                } else {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }

        }

        protected void onPostExecute(Boolean success) {
            pd.dismiss();

            // On success the editor opens and this activity finishes; on failure the user stays
            // here with a toast.
            if (success) {
                Intent editor = new Intent(pd.getContext(), TabActivity.class);
                startActivity(editor);
                finish();
            } else {
                // Error happened during composing transparent image
                Toast.makeText(pd.getContext(), "Something went wrong while removing the" +
                        "background", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Helper method to setup optimal quality of camera
     */

    private void setupCamera() {
        // getParameters runs outside the try, so it needs an open camera; the only caller reaches
        // here after checking mCamera for null.
        Camera.Parameters parameters = mCamera.getParameters();
        try {
            List<String> modes = parameters.getSupportedFocusModes();

            // Autofocus mode
            if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            } else
                app.trackEvent("HANDLED EXCEPTION", "setupCamera", "no autofocus");

            //Camera Flash
            boolean isFlashSupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            // Flash is forced on only when the user setting asks for it and the device reports a
            // flash; otherwise it is set off explicitly.
            if (app.getFlash() && isFlashSupported)
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            else
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

            if (mCamera != null) mCamera.setParameters(parameters);
        } catch (Exception e) {
            // If setting the parameters throws, the error is recorded and the camera keeps its
            // earlier settings.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private Camera getCameraInstance() {
        try {
            // Releasing first means a repeat call never leaves an earlier camera open. It also
            // removes the current preview view from the container.
            releaseCameraAndPreview();
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // if there is none. A failure to open leaves mCamera null after the release above.
            mCamera = Camera.open();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            app.trackEvent("HANDLED EXCEPTION", "SafeOpen", e.getMessage());
        }

        return mCamera;
    }

    private void releaseCameraAndPreview() {
        // The preview callback is cleared before release so no frames arrive on a released camera.
        // Nulling the field turns repeat calls into no-ops.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
        // The view is removed even when no camera was open. mPreview is cleared so setupPreview
        // builds a fresh one.
        if (preview != null && mPreview != null) {
            preview.removeView(mPreview);
        }
        mPreview = null;
    }

    private void setupBoundaries() {
        ImageView boundaries = findViewById(R.id.boundaries);
        Bitmap bitmap = Bitmap.createBitmap(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight(), Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            boundaries.setImageBitmap(bitmap);

            // Draw boundaries
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            Paint targetPaint = new Paint();
            targetPaint.setColor(Color.GREEN);
            targetPaint.setAlpha(100);
            targetPaint.setStyle(Paint.Style.STROKE);
            targetPaint.setStrokeWidth(10);
            // The frame is inset 25 px from the sides and 50 px from top and bottom. On a
            // 1080x1920 display it runs from (25,50) to (1055,1870).
            canvas.drawRect(25, 50, size.x - 25, size.y - 50, targetPaint);

            // Draw some text
            targetPaint.setTextSize(20);
            targetPaint.setTextAlign(Paint.Align.RIGHT);
            targetPaint.setStyle(Paint.Style.FILL);

            // The label is right-aligned, ending 40 px from the right edge with its baseline 40 px
            // down, just above the frame's top edge at 50.
            canvas.drawText("Sample Area", getWindowManager().getDefaultDisplay().getWidth() - 40, 40, targetPaint);
        } catch (Exception e) {
            // Analytics tracker
            GreenScreenApp.getInstance().trackEvent("canvas error", "setup boundaries", e.getMessage());
        }
    }

    /**
     * Import image from picture storage
     */
    private void getImportedImage()

    {


        // Both branches open the same document picker limited to JPEG. They differ only in the
        // request code: 2 for KitKat and below, 3 above.
        Intent importImage;
        // Android 4.4 KITKAT or lower
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            importImage = new Intent("android.intent.action.OPEN_DOCUMENT");
            importImage.addCategory(Intent.CATEGORY_OPENABLE);
            // Image type is only allowed
            importImage.setType("image/jpeg");

            startActivityForResult(importImage, GALLERY_KITKAT_INTENT_CALLED);
        } else {
            importImage = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            importImage.addCategory(Intent.CATEGORY_OPENABLE);
            importImage.setType("image/jpeg");
            startActivityForResult(importImage, GALLERY_INTENT_CALLED);
        }
    }

    /**
     * Permission for camera
     *
     * @return true if permission is granted
     */
    private boolean getCameraPermission() {
        //This is only necessary for API level >= 23 (Marshmallow+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //check to see if the permission has been granted yet
            if (checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                //the permission has not been granted, so request it
                requestPermissions(new String[]{
                        "android.permission.CAMERA",}, PERMISSION_CAMERA_PHOTO);
                // False means a prompt is now showing; the answer arrives in
                // onRequestPermissionsResult under PERMISSION_CAMERA_PHOTO.
                return false;
            }
        }
        // Below API 23, camera permission is granted at install, so true is returned without a
        // check.
        return true;
    }

    private boolean getCameraPermissionNoDialog() {
        // Same test as getCameraPermission, but it never prompts: true below API 23 or when
        // permission is already granted.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
    }

    public void getTip() {
        app.trackEvent("Button", "Get Tip", "pressed");
        showTipDialog();
    }
}
