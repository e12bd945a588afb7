/*
 * Lets the user edit the shared transparent bitmap in BitmapUtil by tapping it, with an undo stack
 * and a progress dialog. Each touch-down records an Undo holding the opposite eraser state. It
 * then queues the current state on a single background worker, which passes the raw and
 * transparent bitmaps to ImageUtil.FillSquare and stores the result back. Every worker task then
 * messages the UI-thread handler, which redraws the image, hides the undo button when the stack is
 * empty and closes the dialog. The undo button pops the last record and queues it on the same
 * worker, so edits and undos apply in order.
 */
package com.belralor.backgroundremover.view;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belralor.backgroundremover.BitmapUtil;
import com.belralor.backgroundremover.GreenScreenApp;
import com.belralor.backgroundremover.ImageUtil;
import com.belralor.backgroundremover.R;

import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TouchActivity extends AppCompatActivity implements Runnable{

    /**
     * Point of the latest touch-down, taken from ImageUtil.getPointerCoords and rounded; read by
     * run().
     */
    private Point point;
    private SeekBar seek_area;
    private ToggleButton eraser;
    private GreenScreenApp appState;
    private ImageView image;
    private ProgressDialog pd;
    private Button undoBtn;
    /**
     * Entries are pushed and popped on the UI thread, in the order the worker applies them.
     */
    Stack<Undo> undos = new Stack<Undo>();
    /** Applies touches and undos one at a time, in the order they were made. */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        appState = (GreenScreenApp) getApplication();
        pd = new ProgressDialog(TouchActivity.this);
        eraser = findViewById(R.id.tb_eraser);
        seek_area = findViewById(R.id.seek_size);
        undoBtn = findViewById(R.id.btn_undo);
        undoBtn.setOnClickListener(v -> {
            if (undos != null && !undos.isEmpty()) {
                Undo last = undos.pop();
                worker.execute(() -> undo(last));
            }

            if (undos == null || undos.isEmpty()) {
                undoBtn.setVisibility(View.INVISIBLE);
            }

        });

        seek_area.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        image = findViewById(R.id.iv_main_touch);
        try {
            // A non-recycled full-size copy replaces the working bitmap and its field is cleared,
            // so a later onCreate does not swap it in again.
            if (beenResized()) {
                BitmapUtil.transparentImage = BitmapUtil.fullSizeTransparentImage;
                BitmapUtil.fullSizeTransparentImage = null;
            }
            loadBitmapIntoView(BitmapUtil.transparentImage);
        }
        catch (Exception exp)
        {
            FirebaseCrashlytics.getInstance().recordException(exp);
            GreenScreenApp.getInstance().trackEvent("exception", "bitmap too big touchActivity", exp.getMessage());
            // This fallback only displays a copy at a third of each side, e.g. 3000x2000 shown as
            // 1000x666; the shared bitmap itself stays full size.
            image.setImageBitmap(ImageUtil.getResizedBitmap(BitmapUtil.transparentImage, BitmapUtil.transparentImage.getWidth() / 3, BitmapUtil.transparentImage.getHeight() / 3));
        }
        int[] loc = new int[2];
        image.getLocationOnScreen(loc);

        // Only ACTION_DOWN acts; masking strips the pointer index bits, and returning true
        // consumes every event, moves and ups included.
        image.setOnTouchListener((v, event) -> {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                undoBtn.setVisibility(View.VISIBLE);
                pd.setTitle("Clearing up image");
                pd.show();
                float[] coords = ImageUtil.getPointerCoords(image,event);
                point = new Point(Math.round(coords[0]), Math.round(coords[1]));
                // The pushed record has the same point and seek value but the opposite of the
                // current eraser state; undo later replays it through the same FillSquare call.
                undos.push(new Undo(point,!eraser.isChecked(),seek_area.getProgress()));
                // Taken as it is now, so a later touch or switch does not change it.
                Undo touched = new Undo(point,eraser.isChecked(),seek_area.getProgress());
                worker.execute(() -> undo(touched));
            }
            return true;
        });

        if (!appState.getPro()) {
            LinearLayout llParent = findViewById(R.id.ll_parent_touch);
            AdView adView = appState.getAdmobAd();
            if (adView != null) {
                llParent.addView(adView, 5);
            }
        }

    }

    private void loadBitmapIntoView(Bitmap bitmap) {
        long memoryUsedMb = 0;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Integer division gives whole megabytes: a 6000x4500 ARGB_8888 bitmap of 108,000,000
            // bytes counts as 102 and is oversize, while 4000x3000 counts as 45. Before KitKat the
            // value stays 0, so the bitmap is never treated as oversize.
            memoryUsedMb = bitmap.getAllocationByteCount() / 1048576;
        }
        boolean oversize = false;

        if (memoryUsedMb > 90) {
            GreenScreenApp.getInstance().trackEvent("canvas error", "imageview bitmap too large PV", Long.toString(memoryUsedMb));
            oversize = true;
        }

        try {
            if (oversize) {
                image.setImageBitmap(ImageUtil.makeSafeSize(bitmap));
            } else {
                image.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            GreenScreenApp.getInstance().trackEvent("canvas error", "bitmap too big PV", e.getMessage());
            // Last resort when setting the bitmap throws: show a copy scaled to a third of width
            // and height, integer-divided.
            image.setImageBitmap(ImageUtil.getResizedBitmap(bitmap, bitmap.getWidth() / 3, bitmap.getHeight() / 3));
        }
    }

    public void run() {
        // Unlike undo, this reads point, the toggle and the seek bar live at the moment it runs.
        BitmapUtil.transparentImage = ImageUtil.FillSquare(BitmapUtil.raw, BitmapUtil.transparentImage,point,eraser.isChecked(),seek_area.getProgress());
        handler.sendEmptyMessage(0);
    }

    public void undo(Undo undo) {
        // Runs on the worker thread and replaces the shared bitmap; the view is updated only
        // through the handler, on the UI thread.
        BitmapUtil.transparentImage = ImageUtil.FillSquare(BitmapUtil.raw, BitmapUtil.transparentImage,undo.point,undo.eraser,undo.pixels);
        handler.sendEmptyMessage(0);
    }

    /**
     * One queued edit: the tap point, the eraser flag, and the seek value passed to FillSquare as
     * its last argument.
     */
    class Undo {
        Point point;
        boolean eraser;
        int pixels;
        private Undo(Point point,boolean eraser,int pixels) {
            this.point = point;
            this.eraser = eraser;
            this.pixels = pixels;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main looper and handleMessage can touch views.
     */
    private  Handler handler=new Handler()
    {
      public void handleMessage(Message msg)
      {
          loadBitmapIntoView(BitmapUtil.transparentImage);
          if (undos == null || undos.isEmpty()) {
              undoBtn.setVisibility(View.INVISIBLE);
          }
          pd.dismiss();
      }
    };

    protected void onPause() {
        // Skipped when the bitmap is missing or recycled, since composing would read its pixels.
        if (BitmapUtil.transparentImage != null && BitmapUtil.transparentImage.isRecycled() == false) {
            // composeBackground places the foreground at movedX, movedY. When movedY is non-zero,
            // the same picture is built again below.
            BitmapUtil.finalImage = ImageUtil.composeBackground(BitmapUtil.transparentImage, appState.getBackground());
        }
        if (BitmapUtil.movedY != 0 && appState != null) {
            BitmapUtil.finalImage = ImageUtil.moveKeyedImage(appState.getBackground(), BitmapUtil.transparentImage, BitmapUtil.movedX, BitmapUtil.movedY);
        }
        super.onPause();
    }

    /**
     * True only for a full-size bitmap that exists and has not been recycled.
     */
    private boolean beenResized() {
        if (BitmapUtil.fullSizeTransparentImage != null && !BitmapUtil.fullSizeTransparentImage.isRecycled()) {
            return true;
        }
        else {
            return false;
        }
    }
}
