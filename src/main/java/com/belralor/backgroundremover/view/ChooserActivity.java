/*
 * Start screen that gets a source image from the gallery, the camera or a share intent, removes
 * its background off the main thread and then opens TabActivity, with the results left in
 * BitmapUtil's static fields. Gallery and shared images go through handleUri, which resolves a
 * file path and runs AddImageTask. Camera photos are written to a temp file whose path survives
 * recreation, then processed on a plain thread that posts Success back to the main thread. The
 * static progress dialog is shared by both paths: it is shown before work starts and dismissed at
 * the end. Missing runtime permissions are requested first, and the matching action resumes in
 * onRequestPermissionsResult.
 */
package com.belralor.backgroundremover.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belralor.backgroundremover.BitmapUtil;
import com.belralor.backgroundremover.GreenScreenApp;
import com.belralor.backgroundremover.ImageUtil;
import com.belralor.backgroundremover.R;
import com.belralor.backgroundremover.intro.IntroActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChooserActivity extends AppCompatActivity {

    /**
     * Request codes: the capture code is matched in onActivityResult and the permission code in
     * onRequestPermissionsResult. Each must differ from the CameraActivity code checked in the
     * same callback.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int MY_CAMERA_PERMISSION_CODE = 2;
    /**
     * The "file:"-prefixed path of the photo the camera app writes to. It is saved in
     * onSaveInstanceState and restored in onCreate, so the capture result can still be read after
     * this activity is recreated.
     */
    private String mCurrentPhotoPath;
    /**
     * Static so that Success and AddImageTask use one dialog. It is re-created in each onCreate,
     * and its context is also used to start TabActivity and to show toasts.
     */
    private static ProgressDialog pd;
    private GreenScreenApp app;
    private AdLayout amazonAd;
    private AdView mAdView;
    private Button buttonPro;

    /**
     * Created with the looper of the thread that constructs the activity, the main thread. The
     * camera-processing thread uses it to hand Success back to the UI.
     */
    private volatile Handler mainHandler = new Handler();

    /**
     * Runs on the main thread once the camera photo has been composited. A null transparent image
     * means compositing failed, so it reports the error and offers the internal camera instead of
     * opening TabActivity. finish() removes this screen, so going back from the editor does not
     * return here.
     */
    private final Runnable Success = new Runnable() {
        public void run() {
            pd.dismiss();
            if (BitmapUtil.transparentImage == null) {
                Toast.makeText(pd.getContext(), "Something went wrong.", Toast.LENGTH_LONG).show();
                app.trackEvent("ERROR", "getPictureFromCamera 3", "bitmap transparent was null");
                cameraProblem();
                return;
            }
            Intent foregroundView = new Intent(pd.getContext(), TabActivity.class);
            ChooserActivity.this.startActivity(foregroundView);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooser);
        app = GreenScreenApp.getInstance();
        // The camera app may outlive this instance, for example on rotation.
        if (savedInstanceState != null)
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");


        // Import Image Button
        Button buttonImport = findViewById(R.id.button_import);
        buttonImport.setOnClickListener(v -> {
            app.trackEvent("StartApp", "Import Image", "pressed");
            importImage();
        });

        // Camera Button
        Button buttonCamera = findViewById(R.id.button_camera);
        buttonCamera.setOnClickListener(v -> {
            // The stored setting chooses between the device camera app, which goes through the
            // permission checks, and the in-app CameraActivity.
            if (app.getExternalCamera()) {
                app.trackEvent("StartApp", "Using External Camera", "pressed");
                startCamera();
            } else {
                app.trackEvent("StartApp", "Using Internal Camera", "pressed");
                useInternalCamera(false);
            }
        });

        // Tips Button
        Button buttonTips = findViewById(R.id.button_tips);
        buttonTips.setOnClickListener(v -> {
            app.trackEvent("StartApp", "Tips", "pressed");
            showTipDialog();
        });

        // Settings Button
        ImageView ivSettings = findViewById(R.id.iv_settings);
        ivSettings.setOnClickListener(v -> {
            app.trackEvent("StartApp", "Settings", "pressed");
            showSettings();
        });

        // Pro Button
        buttonPro = findViewById(R.id.button_pro);
        buttonPro.setOnClickListener(v -> {
            app.trackEvent("StartApp", "Pro", "pressed");
            startActivity(new Intent(ChooserActivity.this, GoingProActivity.class));
        });

        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);

        // On first launch the intro is shown once, and the pro flag is set to false before the ad
        // check below reads it.
        if (app.getFirstTime()) {
            showTipDialog();
            app.setFirstTime(false);
            app.setPro(false); // Set as false to show ads.
        }

        //Do not show ads if the download has been paid for.
        if (!app.getPro()) {
            app.trackEvent("StartApp", "Is Pro", "false");
            // The ad views are only looked up here, so they stay null for pro users; onResume and
            // onDestroy check for that.
            amazonAd = findViewById(R.id.adview_amazon);
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // Add Ads Listener to show amazon ads if google ads fail to load.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    // When the banner fails, it is hidden and the fallback Amazon layout is shown
                    // in its place. The int is the load error code, logged as text.
                    GreenScreenApp.getInstance().trackEvent("Ads",
                            "Ads failed to load home screen (Choose)", " " + i);
                    mAdView.setVisibility(View.GONE);
                    amazonAd.setVisibility(View.VISIBLE);
                    app.showAmazonAds(amazonAd);
                }
            });
        } else {
            app.trackEvent("StartApp", "Is Pro", "true");
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            buttonImport.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image, 0, 0, 0);
            buttonCamera.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_camera, 0, 0, 0);
            buttonTips.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_help, 0, 0, 0);
        }

        //Update the title font.
        Typeface customfont = Typeface.createFromAsset(getAssets(), "LemonMilkbold.otf");
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTypeface(customfont);

        /*Get the share  / View with Action Activity Intent*/
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // A share intent with an image MIME type such as "image/png" is processed at once; other
        // shared types are ignored.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendImage(intent); // Handle single image being sent
            }
        }
        BitmapUtil.recycleAllBitmap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume because onCreate reads the pro flag only once. The null
        // checks cover users who were already pro at creation, whose ad views were never looked
        // up.
        if (app != null && app.getPro()) {
            if (mAdView != null && amazonAd != null) {
                mAdView.setVisibility(View.GONE);
                amazonAd.setVisibility(View.GONE);
            }
            if (buttonPro != null) {
                buttonPro.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    public void onDestroy() {
        if (amazonAd != null)
            amazonAd.destroy();
        if (mAdView != null)
            mAdView.destroy();
        super.onDestroy();
    }

    void handleSendImage(Intent intent) {
        app.trackEvent("StartApp", "Image received", "pressed");
        // The shared image arrives as a Uri in EXTRA_STREAM; a missing extra is only logged.
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            handleUri(imageUri);
        } else
            app.trackEvent("Import", "imageUri was null", "");
    }

    private void showSettings() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    private void startCamera() {
        // From Android 6.0, camera and storage permissions are requested together if either is
        // missing. The photo is taken right away only when both are already granted; otherwise
        // onRequestPermissionsResult resumes the capture.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();

            if (ContextCompat.checkSelfPermission(ChooserActivity.this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.CAMERA);

            if (ContextCompat.checkSelfPermission(ChooserActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissions.size() > 0) {
                String[] permissionsString = new String[permissions.size()];
                permissionsString = permissions.toArray(permissionsString);
                ActivityCompat.requestPermissions(this, permissionsString,
                        MY_CAMERA_PERMISSION_CODE);
            } else {
                getPictureFromCamera();
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            getPictureFromCamera();

        }
    }


    private void getPictureFromCamera() {

        // Falls back to CameraActivity, with a toast, when no app can handle the capture intent or
        // the temp file cannot be created.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                // The "file:" prefix lets onActivityResult turn the path back into a file Uri with
                // Uri.parse.
                mCurrentPhotoPath = "file:" + photoFile.getAbsolutePath();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                app.trackEvent("ERROR", "getPictureFromCamera 1", e.getMessage());
                useInternalCamera(true);
                return;
            }
            if (photoFile != null) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                // The camera app writes the full-size photo to photoFile, and the result comes
                // back in onActivityResult with REQUEST_IMAGE_CAPTURE.
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            } else {
                app.trackEvent("ERROR", "getPictureFromCamera 2", "no camera app");
                useInternalCamera(true);
            }
        } else
            useInternalCamera(true);
    }

    /**
     * showToast is true only for fallbacks after the camera app could not be used; choosing the
     * internal camera directly opens it without a message.
     */
    private void useInternalCamera(boolean showToast) {
        if (showToast)
            Toast.makeText(this, "Was not able to use camera app, using internal camera",
                    Toast.LENGTH_LONG).show();
        Intent intent = new Intent(this, CameraActivity.class);
        startActivity(intent);
    }

    private void showTipDialog() {
        Intent intent = new Intent(this, IntroActivity.class);
        startActivity(intent);
    }

    public void importImage() {
        // The request code must match the case in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission =
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]
                        {Manifest.permission.READ_EXTERNAL_STORAGE}, CameraActivity.MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
            } else {
                getImportedImage();
            }
        } else {
            //permission is automatically granted on sdk<23 upon installation
            getImportedImage();
        }
    }

    private void getImportedImage() {
        BitmapUtil.resetValues();
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The request code is matched in onActivityResult.
        startActivityForResult(photoPickerIntent, CameraActivity.GALLERY_INTENT_CALLED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Import an image from the gallery
        if (requestCode == CameraActivity.GALLERY_INTENT_CALLED && resultCode == RESULT_OK) {
            // From the gallery, the chosen image arrives as the intent's data Uri and then takes
            // the same path as a shared image.
            Uri imageUri = data.getData();
            handleUri(imageUri);
        }
        //Import an image from the camera
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // A cancelled capture is ignored.
            if (resultCode == RESULT_OK) {

                try {
                    final String fileName = mCurrentPhotoPath;
                    BitmapUtil.getInstance().filePath = fileName;
                    // The photo is decoded here, on the main thread, from the saved "file:" path;
                    // only sizing and compositing run on the worker thread. An IOException from
                    // decoding leads to cameraProblem.
                    final Bitmap mImageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(fileName));
                    // Runs makeSafeSize and composeGreenScreen with the saved key level off the UI
                    // thread and stores the results in BitmapUtil statics. It then posts Success
                    // to the main handler.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {

                            app.getProcessingSize();
                            BitmapUtil.raw = mImageBitmap;
                            BitmapUtil.raw = ImageUtil.makeSafeSize(BitmapUtil.raw);

                            BitmapUtil.transparentImage =
                                    ImageUtil.composeGreenScreen(BitmapUtil.raw, app.getKeyLevel());

                            mainHandler.post(Success);

                        }
                    };
                    // The dialog is shown before the thread starts, so it is already visible when
                    // Success dismisses it.
                    pd.setMessage("Creating Image");
                    pd.show();
                    thread.start();

                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    app.trackEvent("ERROR", "on activity result", e.getMessage());
                    cameraProblem();
                }
            }
        }
    }

    private void handleUri(Uri imageUri) {
        // Asks the content resolver for the DATA column, the file path behind the Uri, because
        // AddImageTask decodes from a path rather than a stream.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);

        // An empty result, a missing DATA column and a null path all stop here without processing.
        // The cursor is closed in each of these branches.
        if (cursor != null && cursor.getCount() >= 1) {
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (columnIndex < 0) { // no column index
                cursor.close();
                return;
            }
            String picturePath = cursor.getString(columnIndex);

            if (picturePath != null) {
                new AddImageTask().execute(picturePath);
            } else
                app.trackEvent("Import", "path was null", "");
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. For the camera request that is CAMERA when it
        // was missing, otherwise WRITE_EXTERNAL_STORAGE. A denial just leaves the user on this
        // screen.
        switch (requestCode) {
            case MY_CAMERA_PERMISSION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPictureFromCamera();
                }
                break;
            case CameraActivity.MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getImportedImage();
                }
                break;
        }
    }

    /**
     * Creates an empty .jpg in the public Pictures folder. Its name is "JPEG_", a yyyyMMdd_HHmmss
     * stamp and an underscore, followed by the unique part File.createTempFile adds. It also
     * records the file's "file:" path.
     */
    private File createImageFile() throws IOException {
        // Create an image file name

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();

        return image;

    }

    /**
     * Offers to switch to the in-app camera after a captured photo could not be read or
     * composited; "no" just closes the dialog.
     */
    private void cameraProblem() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChooserActivity.this);
        builder.setMessage(R.string.error_problem_getting_camera_picture)
                .setPositiveButton("yes", (dialog, id) -> useInternalCamera(false))
                .setNegativeButton("no", (dialog, id) -> {
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //CLASSES
    @SuppressLint("StaticFieldLeak")
    private class AddImageTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Started from handleUri with one file path. It shows the shared dialog on the main thread
         * before the background work begins.
         */
        @Override
        protected void onPreExecute() {
            pd.setTitle(getResources().getString(R.string.removing));
            pd.setMessage(getResources().getString(R.string.alot_work));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(String... uris) {

            try {
                // Clamps the processing size into the range 1 to 99 percent and uses it as a scale
                // factor only for images wider or taller than 1500 pixels. For example, 3000x2000
                // at 50 becomes 1500x1000, while 120 is treated as 99 and gives 2970x1980.
                int processingSize = app.getProcessingSize();
                if (processingSize < 1)
                    processingSize = 1;
                if (processingSize > 100)
                    processingSize = 99;

                float processingSizeFloat = (float) processingSize / 100;

                try {
                    // The file is decoded from its path and passed, together with the path, to
                    // getRotatedImage. An IOException there ends the task with false.
                    BitmapUtil.raw = ImageUtil.getRotatedImage(uris[0], BitmapFactory.decodeFile(uris[0]));
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    app.trackEvent("ERROR", "addimagetask 2", e.getMessage());
                    return false;
                }

                if (BitmapUtil.raw.getHeight() > 1500 || BitmapUtil.raw.getWidth() > 1500)
                    BitmapUtil.raw = Bitmap.createScaledBitmap(BitmapUtil.raw, Math.round(BitmapUtil.raw.getWidth() * processingSizeFloat), Math.round(BitmapUtil.raw.getHeight() * processingSizeFloat), true);

                BitmapUtil.raw = ImageUtil.makeSafeSize(BitmapUtil.raw);
                BitmapUtil.transparentImage = ImageUtil.composeGreenScreen(BitmapUtil.raw, app.getKeyLevel());

                pd.dismiss();

                if (BitmapUtil.transparentImage == null) {
                    return false;
                }

            } catch (Exception e) {
                // Failures from decoding, scaling or compositing are recorded and reported as
                // false, so onPostExecute shows the error toast.
                FirebaseCrashlytics.getInstance().recordException(e);
                app.trackEvent("ERROR", "Add Image Task", e.getMessage());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // On success the editor opens and this screen finishes. On failure the user stays here
            // with a toast and can pick again.
            pd.dismiss();
            if (isSuccess) {
                Intent foregroundView = new Intent(pd.getContext(), TabActivity.class);
                ChooserActivity.this.startActivity(foregroundView);
                finish();
                return;
            }
            Toast.makeText(pd.getContext(), "Something went wrong while removing the background", Toast.LENGTH_LONG).show();
        }
    }
}
