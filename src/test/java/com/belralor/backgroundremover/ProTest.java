/*
 * Drives the Go Pro purchase and the banner fallback through Robolectric screens, with the stub
 * BillingClient and AdView standing in for the store and the ad server. The first test clicks
 * remove-ads twice: without an armed purchase nothing changes, and after
 * BillingClient.acceptNextPurchase the app turns pro, toasts and starts ChooserActivity, whose
 * fresh build hides the pro button and the Amazon view. The second test visits each screen and
 * five editor tabs, idling the main looper so the AdMob failure is handled, then sets pro and
 * expects no banner. Both tests share the GreenScreenApp instance and its pro flag.
 */
package com.belralor.backgroundremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.belralor.backgroundremover.view.ChooserActivity;
import com.belralor.backgroundremover.view.GoingProActivity;
import com.belralor.backgroundremover.view.SettingActivity;
import com.belralor.backgroundremover.view.TabActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Go Pro, and the ads that an unpaid user sees. */
@RunWith(RobolectricTestRunner.class)
public class ProTest {

    /**
     * The app's shared instance, whose pro flag both tests read and set.
     */
    private GreenScreenApp app;

    @Before
    public void setUp() {
        app = GreenScreenApp.getInstance();
        app.setFirstTime(false);
    }

    private static void idle() {
        // Runs main-looper work due within one second, such as the stub AdView's posted load
        // failure, so visibility is checked after that failure has been handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void goProRemovesAdsOnceThePurchaseIsPaid() throws Exception {
        ChooserActivity home = Robolectric.buildActivity(ChooserActivity.class).setup().get();
        home.findViewById(R.id.button_pro).performClick();
        assertEquals(GoingProActivity.class.getName(), Helpers.started(home));
        // Robolectric only records the started intent, so the test builds GoingProActivity itself.
        GoingProActivity pro = Robolectric.buildActivity(GoingProActivity.class).setup().get();
        // Without an armed purchase the stub's launchBillingFlow returns USER_CANCELED, so pro
        // stays false and no activity is started.
        pro.findViewById(R.id.btn_remove_ads).performClick();
        assertFalse(app.getPro());
        assertNull(shadowOf(pro).getNextStartedActivity());

        // Arms exactly one paid purchase; launchBillingFlow clears the flag when it uses it.
        BillingClient.acceptNextPurchase();
        pro.findViewById(R.id.btn_remove_ads).performClick();
        assertTrue(app.getPro());
        assertEquals("Thank you for your purchase", ShadowToast.getTextOfLatestToast());
        assertEquals(ChooserActivity.class.getName(), Helpers.started(pro));
        // A fresh build shows the home screen as it loads in the paid state.
        ChooserActivity paid = Robolectric.buildActivity(ChooserActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, paid.findViewById(R.id.button_pro).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.adview_amazon).getVisibility());
    }

    /**
     * Screens with no AdMob view get null from findViewById and skip that half of the check.
     */
    private static void assertAmazonTookOver(Activity screen) {
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adview_amazon).getVisibility());
        View adMob = screen.findViewById(R.id.adView);
        if (adMob != null) assertEquals(View.GONE, adMob.getVisibility());
    }

    /**
     * An empty list gives getChildAt(-1), which is null, so the result is false.
     */
    private static boolean hasAdMob(SettingActivity settings) {
        ViewGroup list = settings.findViewById(R.id.ll_setting);
        return list.getChildAt(list.getChildCount() - 1) instanceof AdView;
    }

    @Test
    public void unpaidUsersSeeTheFallbackBannerPaidUsersNone() {
        assertAmazonTookOver(Robolectric.buildActivity(ChooserActivity.class).setup().get());
        assertAmazonTookOver(Robolectric.buildActivity(GoingProActivity.class).setup().get());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(hasAdMob(settings));
        assertAmazonTookOver(settings);
        BitmapUtil.raw = Helpers.photo();
        BitmapUtil.transparentImage = ImageUtil.composeGreenScreen(BitmapUtil.raw, 30);
        TabActivity editor = Robolectric.buildActivity(TabActivity.class).setup().get();
        // Each of the first five children of ll_tabs is clicked, with the banner checked after
        // every switch.
        for (int tab = 0; tab < 5; tab++) {
            ((ViewGroup) editor.findViewById(R.id.ll_tabs)).getChildAt(tab).performClick();
            assertAmazonTookOver(editor);
        }

        // From here newly built screens see the pro flag and must show neither banner.
        app.setPro(true);
        ChooserActivity home = Robolectric.buildActivity(ChooserActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.adview_amazon).getVisibility());
        assertFalse(hasAdMob(Robolectric.buildActivity(SettingActivity.class).setup().get()));
    }
}
