/*
 * Checks the app's entry screens under Robolectric: the launcher activity found from the manifest,
 * and the first-run path from the chooser through the intro slides and back. Robolectric does not
 * launch the activities these screens start. Each test therefore builds activities from intents
 * itself and reads what was started through Helpers.started. The optional screenshot is written
 * only when the screenshot system property is set.
 */
package com.belralor.backgroundremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belralor.backgroundremover.intro.IntroActivity;
import com.belralor.backgroundremover.view.ChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /** The app's start: the launcher from the manifest. With -Dscreenshot=FILE it writes a PNG. */
    @Test
    public void launcherShowsHomeScreen() throws Exception {
        // An ACTION_MAIN launcher intent limited to this package resolves the manifest's launcher,
        // so the test follows the manifest rather than naming a class.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; an empty list would throw and fail the test.
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        // The class is loaded by name and checked to be an Activity before it is built with the
        // launcher intent.
        Activity home = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = home.findViewById(R.id.tv_title);
        // A title font other than the default shows that a custom typeface was applied.
        assertNotEquals(Typeface.DEFAULT, title.getTypeface());
        for (int id : new int[]{R.id.button_import, R.id.button_camera, R.id.button_tips, R.id.iv_settings, R.id.button_pro}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        String screenshot = System.getProperty("screenshot");
        if (screenshot != null) {
            View screen = home.getWindow().getDecorView();
            // The decor view is drawn into a bitmap of its laid-out size and then written as PNG
            // at full quality.
            Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(png));
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                png.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    @Test
    public void firstRunPagesThroughTheIntro() throws Exception {
        GreenScreenApp app = GreenScreenApp.getInstance();
        ChooserActivity home = Robolectric.buildActivity(ChooserActivity.class).setup().get();
        // On first run the chooser starts the intro by itself and clears the first-time flag, as
        // the next assertion checks.
        assertEquals(IntroActivity.class.getName(), Helpers.started(home));
        assertFalse(app.getFirstTime());
        // The tips button opens the intro again after the first run.
        home.findViewById(R.id.button_tips).performClick();
        assertEquals(IntroActivity.class.getName(), Helpers.started(home));

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The intro's root view holds the pager at index 0 and the button bar at index 1; the
        // lookups below rely on that order.
        ViewGroup screen = (ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(6, ((ViewPager) screen.getChildAt(0)).getAdapter().getCount());
        ViewGroup bar = (ViewGroup) screen.getChildAt(1);
        assertEquals(View.INVISIBLE, bar.getChildAt(0).getVisibility());  // Skip is hidden
        Button next = (Button) bar.getChildAt(1);
        // Each Next click moves the pager one slide, from slide 0 to slide 5; on the last slide
        // the button reads Done, and clicking it returns to the chooser.
        for (int slide = 1; slide < 6; slide++) {
            assertEquals("Next", next.getText().toString());
            next.performClick();
            assertEquals(slide, ((ViewPager) screen.getChildAt(0)).getCurrentItem());
        }
        assertEquals("Done", next.getText().toString());
        next.performClick();
        assertEquals(ChooserActivity.class.getName(), Helpers.started(intro));
    }
}
