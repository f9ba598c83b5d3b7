/*
 * First-run screen where the user picks English or Hebrew and then continues into setup, with a
 * footer sentence whose two spans open the terms and the privacy pages. Picking a language other
 * than the stored one saves it, raises the static firstLangButtonClick flag and restarts this
 * activity with its own intent, so the new instance's onCreate reveals the get-started button
 * after a delay and marks the chosen language. Picking the language already stored reveals the
 * button in place. Back does nothing, so get-started is the only way out: it opens SetupActivity,
 * forwarding any expected result, and finishes this screen.
 */
package com.tellaRio.iShape.Activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.tellaRio.iShape.Managers.RemoteConfigManager;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.R;

public class FirstOpenActivity extends LanguageSupportActivity {

    Button getStarted;
    Button englishButton;
    Button hebrewButton;
    TextView byContinuing;

    /**
     * Static so it survives the finish and restart in languageButtonAction; it is set just before
     * the restart and cleared as soon as the new instance has used it.
     */
    static boolean firstLangButtonClick;

    /**
     * Start offset in ms for the button's slide-in when the screen was rebuilt after a language
     * change.
     */
    int ACTIVITY_ANIMATION_DURATION = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_languages_setup);
        englishButton = findViewById(R.id.englishButton_las);
        hebrewButton = findViewById(R.id.hebrewButton_las);
        getStarted = findViewById(R.id.getStarted);
        byContinuing = findViewById(R.id.byContinuingTv);

        // The button stays hidden until a language has been chosen.
        getStarted.setVisibility(View.GONE);

        setupListeners();
        setupCheckMarks();

        // True only in the instance started by a language change, which shows the button and check
        // mark straight away without a second tap.
        if (firstLangButtonClick) {
            animateGetStartedButton(true);
            toggleCheckMarks();
            firstLangButtonClick = false;
        }

        //Language support
        String partialTextA = getString(R.string.byContinuingPartA);
        // Parts B and D carry their own padding spaces, so each clickable span covers its text
        // plus those spaces.
        String partialTextB = " " + getString(R.string.byContinuingPartB) + " ";
        String partialTextC = getString(R.string.byContinuingPartC);
        String partialTextD = " " + getString(R.string.byContinuingPartD);

        SpannableStringBuilder ssTagline = new SpannableStringBuilder(partialTextA);

        ssTagline.append(partialTextB);
        // After appending B, length minus B's length is where B starts, e.g. with A of 10 chars
        // and B of 7 the span covers 10 to 17.
        ssTagline.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ViewTermsActivity.newInstance(FirstOpenActivity.this, ViewTermsActivity.UrlType.TermsAndConditions);
            }
        }, ssTagline.length() - partialTextB.length(), ssTagline.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        ssTagline.append(partialTextC);
        ssTagline.append(partialTextD);
        // Only D becomes the privacy link; C, appended just before, stays plain text.
        ssTagline.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ViewTermsActivity.newInstance(FirstOpenActivity.this, ViewTermsActivity.UrlType.PrivacyPolicy);
            }
        }, ssTagline.length() - partialTextD.length(), ssTagline.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A transparent highlight hides the tap highlight on the spans, and LinkMovementMethod is
        // what lets ClickableSpan receive taps at all.
        byContinuing.setHighlightColor(Color.TRANSPARENT);
        byContinuing.setText(ssTagline);
        byContinuing.setMovementMethod(LinkMovementMethod.getInstance());
    }
    @Override
    protected void onStart() {
        super.onStart();
        RemoteConfigManager.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the button that getStartedButtonAction disables to ignore repeated taps.
        getStarted.setEnabled(true);
    }

    //prevent from user leaving the setup unless he clicks the getStarted button.
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
    }

    private void setupListeners() {
        englishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageButtonAction("en");
            }
        });

        hebrewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageButtonAction("he");
            }
        });

        getStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStartedButtonAction();
            }
        });
    }

    /**
     * Starts with no check mark on either button; toggleCheckMarks adds one once a language is
     * confirmed.
     */
    private void setupCheckMarks() {
        englishButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        hebrewButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    private void animateGetStartedButton(boolean withStartOffset) {
        getStarted.setVisibility(View.VISIBLE);

        Animation getStartedAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        if (withStartOffset) {
            getStartedAnimation.setStartOffset(ACTIVITY_ANIMATION_DURATION);
        }
        getStarted.startAnimation(getStartedAnimation);
    }

    private void getStartedButtonAction() {
        // Disabled first so a quick second tap cannot start SetupActivity twice.
        getStarted.setEnabled(false);

        Intent startSetupIntent = new Intent(this, SetupActivity.class);
        // If this screen was started for a result, SetupActivity's result goes straight to the
        // original caller rather than back here.
        startSetupIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(startSetupIntent);
        finish();
    }

    private void languageButtonAction(String languageCode) {
        String currentLanguage = SharedPreferencesHelper.getCurrentLanguage(this);
        // A different language needs a restart so the new instance is built with the new locale in
        // attachBaseContext and onCreate.
        if (!languageCode.equals(currentLanguage)) {
            SharedPreferences.Editor mCalcPrefsEditor = SharedPreferencesHelper.fetchSharedPrefsEditor(this);
            mCalcPrefsEditor.putString(SharedPreferencesHelper.CURRENT_APP_LANGUAGE_CODE, languageCode);
            mCalcPrefsEditor.apply();

            firstLangButtonClick = true;
            Intent refresh = getIntent();
            refresh.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(refresh);
            finish();
            // A fade replaces the default transition so the restart looks like an in-place
            // refresh.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            // Only reveals the button while it is still hidden, so repeated taps on the current
            // language don't replay the animation.
            if (getStarted.getVisibility() == View.GONE) {
                animateGetStartedButton(false);
                toggleCheckMarks();
            }
        }
    }

    /**
     * English gets its check mark in the right slot and Hebrew in the left; any other stored code
     * leaves both buttons unchanged.
     */
    private void toggleCheckMarks() {
        String currentLanguage = SharedPreferencesHelper.getCurrentLanguage(this);
        if (currentLanguage.equals("en")) {
            englishButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_colorprimary_24dp, 0);
            hebrewButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (currentLanguage.equals("he")) {
            hebrewButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_colorprimary_24dp, 0, 0, 0);
            englishButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

}
