/*
 * Checks that SettingActivity keeps its toggle, both seek bars and the camera switch across a full
 * destroy and a fresh build, and that a wrong promo code is refused with a toast while the app
 * stays unpaid. Camera flash is declared through the package-manager shadow before the screen is
 * built.
 */
package com.belralor.backgroundremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belralor.backgroundremover.view.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsAreKeptAndWrongPromoRefused() {
        GreenScreenApp app = GreenScreenApp.getInstance();
        // Set before setup, so the package manager reports a flash when SettingActivity is
        // created.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The controller is kept so the first screen can be taken through pause, stop and destroy,
        // letting any saving in those steps run before the second build.
        ActivityController<SettingActivity> first = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = first.get();
        ((CompoundButton) settings.findViewById(R.id.togglebutton)).setChecked(true);
        ((SeekBar) settings.findViewById(R.id.seek_picturesize)).setProgress(80);
        ((SeekBar) settings.findViewById(R.id.keying_seek)).setProgress(12);
        ((CompoundButton) settings.findViewById(R.id.switch_camera)).setChecked(true);
        first.pause().stop().destroy();

        // No saved instance state is passed here, so the values checked below must come from
        // storage that outlives the first instance.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.togglebutton)).isChecked());
        assertEquals(80, ((SeekBar) again.findViewById(R.id.seek_picturesize)).getProgress());
        assertEquals(12, ((SeekBar) again.findViewById(R.id.keying_seek)).getProgress());
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_camera)).isChecked());

        ((TextView) again.findViewById(R.id.tv_promo)).setText("free please");
        again.findViewById(R.id.btn_promo).performClick();
        assertEquals("Incorrect value", ShadowToast.getTextOfLatestToast());
        // A refused code must leave the shared pro flag false, the same flag ProTest checks.
        assertFalse(app.getPro());
    }
}
