/*
 * Lets the user pick one of four activity levels during setup and stores the choice in the static
 * SetupActivity.activity_level field. onAttach keeps the host context and requires it to implement
 * OnSetupPageSwitch. onCreateView then looks up the four option buttons and their detail texts,
 * resets the level to Sedentary, wires the click listeners and draws the first check mark. Each
 * click handler moves the single check-mark drawable to its own button, shows only its own detail
 * text and records its level. The check mark goes on the right for left-to-right languages and on
 * the left for right-to-left ones, based on the language stored in shared preferences.
 */
package com.tellaRio.iShape.Fragments.SetupFragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.tellaRio.iShape.Activitys.SetupActivity;
import com.tellaRio.iShape.Enums.ActivityLevel;
import com.tellaRio.iShape.Interfaces.OnSetupPageSwitch;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.R;

import java.util.Locale;

/**
 * Single-choice setup page; the chosen value lives only in SetupActivity.activity_level, not in
 * the fragment.
 */
public class ActivityLevelFragment extends Fragment {

    /**
     * One button per level; after any handler runs, exactly one of them carries the check-mark
     * drawable.
     */
    Button sedentaryButton;
    Button lightButton;
    Button moderateButton;
    Button veryButton;

    /**
     * Detail texts paired with the buttons above; a handler makes only its own one VISIBLE and
     * sets the rest to GONE.
     */
    TextView sedentaryDetails;
    TextView lightDetails;
    TextView moderateDetails;
    TextView veryDetails;

    /**
     * Host activity cast to the page-switch callback in onAttach.
     */
    OnSetupPageSwitch onSetupPageSwitch;
    /**
     * Set in onAttach and used to read the current language; it is null until the fragment is
     * attached.
     */
    Context mContext;

    /**
     * Factory with no argument bundle, so the fragment needs no saved arguments when it is
     * recreated.
     */
    public static ActivityLevelFragment newInstance() {

        return new ActivityLevelFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_setup_activity_level, container, false);

        // These lookups must run before initOnClickListeners and toggleCheckMarks, which
        // dereference every button field.
        sedentaryButton = rootView.findViewById(R.id.sedentaryActiveButton);
        lightButton = rootView.findViewById(R.id.lightlyActiveButton);
        moderateButton = rootView.findViewById(R.id.moderatelyActiveButton);
        veryButton = rootView.findViewById(R.id.veryActiveButton);

        sedentaryDetails = rootView.findViewById(R.id.sedentaryDetails);
        lightDetails = rootView.findViewById(R.id.lightlyDetails);
        moderateDetails = rootView.findViewById(R.id.moderatelyDetails);
        veryDetails = rootView.findViewById(R.id.veryDetails);

        // Sedentary is the default activity level
        SetupActivity.activity_level = ActivityLevel.Sedentary;

        // Listeners first, then the initial check mark on Sedentary so the drawing matches the
        // default set above. Because the default is written on each view creation, a level chosen
        // earlier is dropped back to Sedentary when the view is rebuilt.
        initOnClickListeners();
        toggleCheckMarks();

        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
        // The cast fails fast at attach time; the rethrown exception names the host that lacks the
        // interface.
        try {
            onSetupPageSwitch = (OnSetupPageSwitch) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSetupPageSwitch interface");
        }
    }

    /**
     * Each button delegates to its own handler; all four handlers follow the same pattern and
     * differ only in which views and level they select.
     */
    private void initOnClickListeners() {
        sedentaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sedentaryAction();
            }
        });

        lightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lightAction();
            }
        });

        moderateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moderateAction();
            }
        });

        veryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                veryAction();
            }
        });
    }

    /**
     * The language is read on every click, so a language change saved to preferences takes effect
     * on the next click without rebuilding the view.
     */
    private void sedentaryAction() {

        String language = SharedPreferencesHelper.getCurrentLanguage(mContext);

        // The drawable slots are left, top, right, bottom, and 0 means no drawable. In a
        // right-to-left locale the check goes in the left slot, otherwise in the right slot. Every
        // other button is cleared with all zeros so only one check shows.
        if (TextUtils.getLayoutDirectionFromLocale(new Locale(language)) == View.LAYOUT_DIRECTION_RTL) {
            sedentaryButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_colorprimary_24dp, 0, 0, 0);
            lightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            moderateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            veryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            sedentaryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_colorprimary_24dp, 0);
            lightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            moderateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            veryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // GONE rather than INVISIBLE, so hidden details take no space and the visible one sits
        // directly under its button.
        sedentaryDetails.setVisibility(View.VISIBLE);
        lightDetails.setVisibility(View.GONE);
        moderateDetails.setVisibility(View.GONE);
        veryDetails.setVisibility(View.GONE);
        // Shared static state written last, after the UI matches the choice.
        SetupActivity.activity_level = ActivityLevel.Sedentary;
    }

    /**
     * Same pattern as sedentaryAction, selecting the light button, its details and
     * ActivityLevel.Light.
     */
    private void lightAction() {
        String language = SharedPreferencesHelper.getCurrentLanguage(mContext);

        if (TextUtils.getLayoutDirectionFromLocale(new Locale(language)) == View.LAYOUT_DIRECTION_RTL) {
            lightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_colorprimary_24dp, 0, 0, 0);
            sedentaryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            moderateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            veryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            lightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_colorprimary_24dp,0);
            sedentaryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            moderateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            veryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        sedentaryDetails.setVisibility(View.GONE);
        lightDetails.setVisibility(View.VISIBLE);
        moderateDetails.setVisibility(View.GONE);
        veryDetails.setVisibility(View.GONE);
        SetupActivity.activity_level = ActivityLevel.Light;
    }

    /**
     * Same pattern, selecting the moderate button, its details and ActivityLevel.Moderate.
     */
    private void moderateAction() {
        String language = SharedPreferencesHelper.getCurrentLanguage(mContext);

        if (TextUtils.getLayoutDirectionFromLocale(new Locale(language)) == View.LAYOUT_DIRECTION_RTL) {
            moderateButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_colorprimary_24dp, 0, 0, 0);
            lightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            sedentaryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            veryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            moderateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_colorprimary_24dp, 0);
            lightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            sedentaryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            veryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        sedentaryDetails.setVisibility(View.GONE);
        lightDetails.setVisibility(View.GONE);
        moderateDetails.setVisibility(View.VISIBLE);
        veryDetails.setVisibility(View.GONE);
        SetupActivity.activity_level = ActivityLevel.Moderate;

    }

    /**
     * Same pattern, selecting the very button, its details and ActivityLevel.Very.
     */
    private void veryAction() {
        String language = SharedPreferencesHelper.getCurrentLanguage(mContext);

        if (TextUtils.getLayoutDirectionFromLocale(new Locale(language)) == View.LAYOUT_DIRECTION_RTL) {
            veryButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_colorprimary_24dp, 0, 0, 0);
            lightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            moderateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            sedentaryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            veryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_colorprimary_24dp, 0);
            lightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            moderateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            sedentaryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        sedentaryDetails.setVisibility(View.GONE);
        lightDetails.setVisibility(View.GONE);
        moderateDetails.setVisibility(View.GONE);
        veryDetails.setVisibility(View.VISIBLE);
        SetupActivity.activity_level = ActivityLevel.Very;

    }

    /**
     * Draws only the Sedentary check mark to match the default level. It does not touch detail
     * visibility or the stored level, so the detail texts keep their layout visibility until a
     * button is clicked.
     */
    private void toggleCheckMarks() {
        String language = SharedPreferencesHelper.getCurrentLanguage(mContext);

        if (TextUtils.getLayoutDirectionFromLocale(new Locale(language)) == View.LAYOUT_DIRECTION_RTL) {
            sedentaryButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_colorprimary_24dp, 0, 0, 0);
            lightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            moderateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            veryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            sedentaryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_colorprimary_24dp, 0);
            lightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            moderateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            veryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }
}
