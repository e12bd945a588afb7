/*
 * Shows a six-slide walkthrough built on the AppIntro library. onCreate adds the slides in the
 * order they are shown and sets the bar color, the buttons and the vibration. Pressing Done runs
 * the library's own handling and then opens ChooserActivity. The skip and slide-change overrides
 * only defer to the library.
 */
package com.belralor.backgroundremover.intro;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.belralor.backgroundremover.R;
import com.belralor.backgroundremover.view.ChooserActivity;

public class IntroActivity extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default slides: title, description, image and background color.

        Resources res = getResources();

        // Slides appear in the order they are added. Each pairs a title and a text string with a
        // screenshot drawable and a background color. The second and third slides use the same
        // image.
        addSlide(AppIntroFragment.newInstance(res.getString(R.string.instruction_one_title), res.getString(R.string.instruction_one), R.drawable.ss_outside, getResources().getColor(R.color.purple)));
        addSlide(AppIntroFragment.newInstance(res.getString(R.string.instruction_two_title), res.getString(R.string.instruction_two), R.drawable.ss_good, getResources().getColor(R.color.deep_purple)));
        addSlide(AppIntroFragment.newInstance(res.getString(R.string.instruction_three_title), res.getString(R.string.instruction_three), R.drawable.ss_good, getResources().getColor(R.color.blue)));
        addSlide(AppIntroFragment.newInstance(res.getString(R.string.instruction_four_title), res.getString(R.string.instruction_four), R.drawable.ss_harsh, getResources().getColor(R.color.teal)));
        addSlide(AppIntroFragment.newInstance(res.getString(R.string.instruction_five_title), res.getString(R.string.instruction_five), R.drawable.ss_setting, getResources().getColor(R.color.pink)));
        addSlide(AppIntroFragment.newInstance(res.getString(R.string.instruction_six_title), res.getString(R.string.instruction_six), R.drawable.ss_import, getResources().getColor(R.color.accent)));

        // Override bar color.
        setBarColor(getResources().getColor(R.color.primaryColor));

        // Hide Skip button.
        showSkipButton(false);
        // Keeps the next/done button shown, so with Skip hidden the user moves on by paging
        // through to Done.
        setProgressButtonEnabled(true);

        // Vibration off.
        setVibrate(false);
        // The intensity only matters if vibration is turned back on, since it is switched off just
        // above.
        setVibrateIntensity(30);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Starts ChooserActivity after the library's Done handling has run.
        startActivity(new Intent(this, ChooserActivity.class));
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

}
