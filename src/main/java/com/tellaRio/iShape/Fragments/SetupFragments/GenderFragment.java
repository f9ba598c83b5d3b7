/*
 * Lets the user pick a gender on a setup page by tapping one of two view switchers, each of which
 * swaps its displayed child to show the selection. The choice lives in the static
 * SetupActivity.gender field, which onCreateView resets to Female, so the layout's initial
 * children must match that Female state for the flips to stay in step. A tap on the unselected
 * side flips both switchers and stores the new gender. Every tap, even on the side already chosen,
 * then reports both switchers to the host through OnSetupPageSwitch, plays a bounce on the tapped
 * switcher and logs the gender.
 */
package com.tellaRio.iShape.Fragments.SetupFragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.tellaRio.iShape.Activitys.SetupActivity;
import com.tellaRio.iShape.Enums.Gender;
import com.tellaRio.iShape.Interfaces.OnSetupPageSwitch;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.LogUtils;

public class GenderFragment extends Fragment {
    ViewSwitcher female_switcher, male_switcher;

    //Duration for gender selection button bounce animation
    public static int GENDER_BUTTON_BOUNCE_DURATION = 600;

    Context mContext;
    private OnSetupPageSwitch onSetupPageSwitch;

    public static GenderFragment newInstance() {
        return new GenderFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setup_gender, container, false);
        female_switcher = rootView.findViewById(R.id.female_switcher);
        male_switcher = rootView.findViewById(R.id.male_switcher);
        init();

        //Female is the initial gender selection
        SetupActivity.gender = Gender.Female;
        return rootView;
    }


    //region LifeCycle
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        try {
            // The host activity must implement OnSetupPageSwitch. The cast fails at attach time
            // and is rethrown with a message naming the context, instead of failing later on the
            // first tap.
            onSetupPageSwitch = (OnSetupPageSwitch) context;
        } catch (ClassCastException e) {
            throw new ClassCastException
                    (context.toString() + " must implement OnSetupPageSwitch interface");
        }
    }
    //endregion

    //region Logic

    //Establish onClick methods for Gender viewSwitchers
    private void init() {
        female_switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                femaleButtonAction();
            }
        });
        male_switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maleButtonAction();
            }
        });
    }

    //Sets the SetupActivity gender according to the general logic:
    private void femaleButtonAction() {
        // Both switchers flip only when the stored gender is Male, so a second tap on Female
        // leaves them and the field unchanged.
        if (SetupActivity.gender.equals(Gender.Male)) {    //If other gender already selected
            // Child 0 moves forward and any other child moves back, so with two children each tap
            // alternates between 0 and 1.
            if (male_switcher.getDisplayedChild() == 0) {
                male_switcher.showNext();
            } else
                male_switcher.showPrevious();
            if (female_switcher.getDisplayedChild() == 0) {
                female_switcher.showNext();
            } else
                female_switcher.showPrevious();

            SetupActivity.gender = Gender.Female;
        }

        // Runs on every tap, not only on a change, and always receives the female switcher first.
        onSetupPageSwitch.genederPageAdvance(female_switcher, male_switcher);

        //Animation
        Animation repeatAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
        // getActivity() supplies the context for loading the bounce, which plays only on the
        // tapped switcher.
        female_switcher.startAnimation(repeatAnimation);

        LogUtils.d("Genders", SetupActivity.gender.name());
    }

    private void maleButtonAction() {
        // Mirrors femaleButtonAction: it flips both switchers only when Female was stored, then
        // stores Male.
        if (SetupActivity.gender.equals(Gender.Female)) {    //If other gender already selected
            if (male_switcher.getDisplayedChild() == 0) {
                male_switcher.showNext();
            } else
                male_switcher.showPrevious();
            if (female_switcher.getDisplayedChild() == 0) {
                female_switcher.showNext();
            } else
                female_switcher.showPrevious();

            SetupActivity.gender = Gender.Male;
        }
        onSetupPageSwitch.genederPageAdvance(female_switcher, male_switcher);

        //Animation
        Animation repeatAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
        male_switcher.startAnimation(repeatAnimation);

        LogUtils.d("Genders", SetupActivity.gender.name());
    }
    //endregion
}
