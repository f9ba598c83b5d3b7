/*
 * Lets the user choose how fast to gain or lose weight during setup and stores the rate in the
 * static SetupActivity.gainLoseRate. requestFragmentUpdate reads weight, weightGoal and
 * weight_preference from SetupActivity to set the title (maintain, lose or gain), the image, the
 * three preset labels and a rate that matches the selected preset in kg or lbs. Each preset button
 * sets a fixed rate (kg 0.25/0.5/1, lbs 0.5/1/2) and hides and clears the custom field. The custom
 * button shows an edit text whose parsable input is written to the rate on every change.
 * currentSelectedButton ties clicks to updates, and canAdvance tells the host whether the page
 * holds a usable value.
 */
package com.tellaRio.iShape.Fragments.SetupFragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.tellaRio.iShape.Activitys.SetupActivity;
import com.tellaRio.iShape.Enums.WeightPreference;
import com.tellaRio.iShape.Interfaces.OnSetupPageSwitch;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.Other.DecimalDigitsInputFilter;
import com.tellaRio.iShape.Other.MinMaxInputFilter;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.Utils;

import java.util.Locale;

public class GainLoseFragment extends Fragment {

    Button point25Button;
    Button point5Button;
    Button oneButton;
    Button customButton;

    ImageView imageView;
    TextView title;
    EditText customEt;
    NestedScrollView scrollViewContainer;

    OnSetupPageSwitch onSetupPageSwitch;
    Context mContext;

    /**
     * 0 means custom; 1, 2 and 3 are point25Button, point5Button and oneButton in that order.
     * requestFragmentUpdate uses it to recompute the preset rate after a unit change.
     */
    private int currentSelectedButton;

    /**
     * Defaults used only when gainLoseRate is still 0; they equal the first preset's rate in each
     * unit.
     */
    private final double initialKgRate = 0.25, initialLbsRate = 0.5;

    public static GainLoseFragment newInstance() {

        return new GainLoseFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_setup_gainlose, container, false);

        title = rootView.findViewById(R.id.title_fgls);
        imageView = rootView.findViewById(R.id.imageView_fgls);
        customEt = rootView.findViewById(R.id.customEt);
        scrollViewContainer = rootView.findViewById(R.id.scrollViewContainer_fgls);
        customButton = rootView.findViewById(R.id.customButton);
        point25Button = rootView.findViewById(R.id.point25Button);
        point5Button = rootView.findViewById(R.id.point5Button);
        oneButton = rootView.findViewById(R.id.oneButton);


        //show .25 as default check mark
        currentSelectedButton = 1;

        initOnClickListeners();
        toggleCheckMarks();
        // onAttach runs before onCreateView, so mContext is set here and the title, image, labels
        // and rate get filled in on creation.
        requestFragmentUpdate(false);
        initCustomEtTextChangeListener();


        //filter out custom et input
        customEt.setFilters(createCustomRateInputFilter());

        return rootView;
    }

    private void initCustomEtTextChangeListener() {
        customEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Text rejected by Utils.canParseEditText leaves the previous rate in place, so
                // clearing or half-typing the field does not reset the rate.
                if (Utils.canParseEditText(editable.toString())) {
                    SetupActivity.gainLoseRate = Double.parseDouble(editable.toString());
                }
            }
        });
    }

    /**
     * True when a preset is chosen (custom field GONE), or when custom is chosen and its text
     * parses. For example, with custom selected and text the parser rejects, it returns false. A
     * visibility of INVISIBLE matches neither test and also gives false.
     */
    public boolean canAdvance() {
        return customEt.getVisibility() == View.GONE || (customEt.getVisibility() == View.VISIBLE && Utils.canParseEditText(customEt.getText().toString()));
    }

    /**
     * Does nothing before onAttach, because mContext is still null then.
     */
    public void requestFragmentUpdate(boolean eraseCustomData) {


        if (mContext != null) {

            // Starts as maintain with the surplus image. Weight above the goal switches to lose
            // with the deficit image, and weight below the goal switches to gain but keeps the
            // surplus image. Equal weights stay on maintain.
            String titleText = mContext.getString(R.string.maintain);
            int imageResId = R.drawable.ic_surplus;

            if (SetupActivity.weight > SetupActivity.weightGoal) {
                titleText = mContext.getString(R.string.lose);
                imageResId = R.drawable.ic_deficit;

            } else if (SetupActivity.weight < SetupActivity.weightGoal) {
                titleText = mContext.getString(R.string.gain);
            }

            title.setText(mContext.getString(R.string.gainLoseFragmentTitle, titleText));

            initButtonValues();
            imageView.setImageResource(imageResId);

            // A rate of 0 is treated as not yet set and gets the unit default. Otherwise a
            // selected preset is re-read in the current unit: with preset 2 selected, switching
            // from kg to lbs changes 0.5 to 1.0. With custom (0) selected, no branch matches and
            // the typed rate is kept.
            if (SetupActivity.gainLoseRate == 0) {

                SetupActivity.gainLoseRate = SetupActivity.weight_preference.equals(WeightPreference.kg) ? initialKgRate : initialLbsRate;
            } else {
                if (SetupActivity.weight_preference.equals(WeightPreference.kg)) {
                    if (currentSelectedButton == 1) {

                        SetupActivity.gainLoseRate = 0.25;
                    } else if (currentSelectedButton == 2) {

                        SetupActivity.gainLoseRate = 0.5;
                    } else if (currentSelectedButton == 3) {

                        SetupActivity.gainLoseRate = 1.0;
                    }
                } else {
                    if (currentSelectedButton == 1) {

                        SetupActivity.gainLoseRate = 0.5;
                    } else if (currentSelectedButton == 2) {

                        SetupActivity.gainLoseRate = 1.0;
                    } else if (currentSelectedButton == 3) {

                        SetupActivity.gainLoseRate = 2.0;
                    }
                }
            }
        }
    }

    /**
     * Static so other code can build the same limits; it pairs DecimalDigitsInputFilter with a
     * MinMaxInputFilter bounded by 0.0 and 2.5.
     */
    public static InputFilter[] createCustomRateInputFilter() {
        return new InputFilter[]{new DecimalDigitsInputFilter(1, 2, 2.5), new MinMaxInputFilter(0.0, 2.5)};
    }

    /**
     * Label numbers must stay in step with the rates in requestFragmentUpdate and the preset
     * handlers. Any preference other than lbs gets the kg figures; for example, lbs gives 0.5, 1
     * and 2 with the lbsShort suffix.
     */
    private void initButtonValues() {

        String recommended = SetupActivity.weight_preference.equals(WeightPreference.lbs) ? "0.5" : "0.25";
        String normal = SetupActivity.weight_preference.equals(WeightPreference.lbs) ? "1" : "0.5";
        String intense = SetupActivity.weight_preference.equals(WeightPreference.lbs) ? "2" : "1";

        String suffix = SetupActivity.weight_preference.equals(WeightPreference.lbs) ? mContext.getString(R.string.lbsShort) : mContext.getString(R.string.kgShort);
        point25Button.setText(mContext.getString(R.string.gainLoseButtonRecommendedDynamic, recommended, suffix));
        point5Button.setText(mContext.getString(R.string.gainLoseButtonDynamic, normal, suffix));
        oneButton.setText(mContext.getString(R.string.gainLoseButtonDynamic, intense, suffix));
    }

    private void initOnClickListeners() {
        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customButtonAction();
            }
        });

        point25Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                point25ButtonAction();
            }
        });

        point5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                point5ButtonAction();
            }
        });

        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oneButtonAction();
            }
        });
    }

    /**
     * Selecting custom only shows the field; gainLoseRate keeps the previous preset's value until
     * parsable text is typed.
     */
    private void customButtonAction() {

        String language = SharedPreferencesHelper.getCurrentLanguage(mContext);

        if (TextUtils.getLayoutDirectionFromLocale(new Locale(language)) == View.LAYOUT_DIRECTION_RTL) {
            customButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_colorprimary_24dp, 0, 0, 0);
            point25Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            point5Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            oneButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            customButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_colorprimary_24dp, 0);
            point25Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            point5Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            oneButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        currentSelectedButton = 0;

        // Makes the field VISIBLE, so canAdvance then depends on its text.
        tryExpandCustomEt();
    }

    /**
     * Selects the first preset: kg 0.25, otherwise 0.5.
     */
    private void point25ButtonAction() {

        String language = SharedPreferencesHelper.getCurrentLanguage(mContext);

        if (TextUtils.getLayoutDirectionFromLocale(new Locale(language)) == View.LAYOUT_DIRECTION_RTL) {
            point25Button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_colorprimary_24dp, 0, 0, 0);
            customButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            point5Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            oneButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            point25Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_colorprimary_24dp, 0);
            customButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            point5Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            oneButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The field is collapsed before the rate is set, because setText("") fires
        // afterTextChanged. Writing the preset rate afterwards makes sure it wins over anything
        // the watcher stored.
        tryCollapseCustomEt();
        currentSelectedButton = 1;

        // Any preference other than kg is treated as lbs here.
        if (SetupActivity.weight_preference.equals(WeightPreference.kg)) {
            SetupActivity.gainLoseRate = 0.25;
        } else {
            SetupActivity.gainLoseRate = 0.5;
        }
    }

    /**
     * Selects the second preset: kg 0.5, otherwise 1.
     */
    private void point5ButtonAction() {

        String language = SharedPreferencesHelper.getCurrentLanguage(mContext);

        if (TextUtils.getLayoutDirectionFromLocale(new Locale(language)) == View.LAYOUT_DIRECTION_RTL) {
            point5Button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_colorprimary_24dp, 0, 0, 0);
            customButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            point25Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            oneButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            point5Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_colorprimary_24dp, 0);
            customButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            point25Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            oneButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        tryCollapseCustomEt();
        currentSelectedButton = 2;

        if (SetupActivity.weight_preference.equals(WeightPreference.kg)) {
            SetupActivity.gainLoseRate = 0.5;
        } else {
            SetupActivity.gainLoseRate = 1;
        }
    }

    /**
     * Selects the third preset: kg 1, otherwise 2.
     */
    private void oneButtonAction() {

        String language = SharedPreferencesHelper.getCurrentLanguage(mContext);

        if (TextUtils.getLayoutDirectionFromLocale(new Locale(language)) == View.LAYOUT_DIRECTION_RTL) {
            oneButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_colorprimary_24dp, 0, 0, 0);
            customButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            point25Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            point5Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            oneButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_colorprimary_24dp, 0);
            customButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            point25Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            point5Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        tryCollapseCustomEt();
        currentSelectedButton = 3;

        if (SetupActivity.weight_preference.equals(WeightPreference.kg)) {
            SetupActivity.gainLoseRate = 1;
        } else {
            SetupActivity.gainLoseRate = 2;
        }
    }

    /**
     * Draws the initial check on point25Button to match currentSelectedButton = 1. It leaves
     * customEt alone, so the field keeps its layout visibility.
     */
    private void toggleCheckMarks() {

        String language = SharedPreferencesHelper.getCurrentLanguage(mContext);

        if (TextUtils.getLayoutDirectionFromLocale(new Locale(language)) == View.LAYOUT_DIRECTION_RTL) {
            point25Button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_colorprimary_24dp, 0, 0, 0);
            customButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            point5Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            oneButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            point25Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_colorprimary_24dp, 0);
            customButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            point5Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            oneButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void tryExpandCustomEt() {
        customEt.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the field, empties it so stale custom text cannot come back, and closes the keyboard
     * that was tied to it.
     */
    private void tryCollapseCustomEt() {
        customEt.setVisibility(View.GONE);
        customEt.setText("");
        Utils.hideKeyboard(customEt);
    }

    /**
     * Same contract as the activity-level page: the host must implement OnSetupPageSwitch, and
     * mContext is kept for the string and preference lookups.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
        try {
            onSetupPageSwitch = (OnSetupPageSwitch) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSetupPageSwitch interface");
        }
    }
}
