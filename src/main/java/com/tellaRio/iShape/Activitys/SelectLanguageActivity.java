/*
 * Lets the user choose English or Hebrew by saving a language code in shared preferences and
 * finishing with RESULT_OK. When the screen opens, the stored code decides which button shows a
 * check mark. Tapping either button saves that button's code and closes the screen, while the
 * toolbar home button closes it without setting a result.
 */
package com.tellaRio.iShape.Activitys;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.R;

public class SelectLanguageActivity extends LanguageSupportActivity {
    public static int LANGUAGE_CHANGE_REUSLT = 33;
    Toolbar toolbar;
    Button englishButton;
    Button hebrewButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupToolBar();

        englishButton = findViewById(R.id.englishButton);
        hebrewButton = findViewById(R.id.hebrewButton);
        // The check marks reflect the stored language at the moment the screen opens; they are not
        // updated before the screen closes.
        toggleCheckMarks();
        englishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These codes must match the strings compared in toggleCheckMarks and later read
                // back through SharedPreferencesHelper.getCurrentLanguage.
                languageButtonAction("en");
            }
        });

        hebrewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageButtonAction("he");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.as_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return false;
        }

        return super.onOptionsItemSelected(item);
    }


    private void setupToolBar() {
        toolbar = findViewById(R.id.toolbar_as);
        toolbar.setTitle(getString(R.string.languages));
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_colorprimary_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    private void languageButtonAction(String languageCode) {
        SharedPreferences sharedPreferences = SharedPreferencesHelper.fetchSharedPrefs(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SharedPreferencesHelper.CURRENT_APP_LANGUAGE_CODE, languageCode);
        // apply writes to disk in the background, but the new value can be read at once from the
        // same preferences object.
        editor.apply();
        // Returns the starting intent with RESULT_OK to tell the caller a language was chosen,
        // even when it matches the current one.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    private void toggleCheckMarks() {
        String currentLanguage = SharedPreferencesHelper.getCurrentLanguage(this);
        // Any code other than "en" or "he" leaves both buttons with their layout drawables.
        if(currentLanguage.equals("en")) {
            englishButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_colorprimary_24dp, 0);
            hebrewButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        else if (currentLanguage.equals("he")) {
            // The check mark goes in the left slot for Hebrew, while English places it in the
            // right slot.
            hebrewButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_colorprimary_24dp, 0, 0, 0);
            englishButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
       }
    }
}
