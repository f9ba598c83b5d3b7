package com.tellaRio.iShape.Fragments.SetupFragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tellaRio.iShape.Activitys.SetupActivity;
import com.tellaRio.iShape.CustomViews.FontNumberPicker;
import com.tellaRio.iShape.Enums.HeightPreference;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Setup page for height. SetupActivity.height always holds whole centimeters, whichever unit the
 * picker shows; height_preference only records the displayed unit.
 */
public class HeightFragment extends Fragment {
    Context mContext;
    FontNumberPicker numberPicker;
    ImageView arrow;
    TextView cmTv, ftTv;

    /**
     * The feet list runs from 1 ft 8 in to 8 ft 11 in, which is 4 + 7 * 12 = 88 entries.
     */
    private final int firstFeetVal = 1, firstInchVal = 8;
    private final float feetToCm = 30.48f, inchToCm = 2.54f;
    /**
     * The cm list shows minHeight + 1 through 272, so index 0 is 120 cm and index n is 120 + n
     * (153 entries).
     */
    private final int minHeight = 119;
    private int lastNumberPickerValue;

    //default_val is the default reference point for the numberPicker, should be a value thats not obsurdly big or small.
    int default_val = 160;

    //region LifeCycle
    public static HeightFragment newInstance() {
        return new HeightFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setup_height, container, false);
        numberPicker = rootView.findViewById(R.id.numberPicker_fsh);
        arrow = rootView.findViewById(R.id.arrow);
        ftTv = rootView.findViewById(R.id.feetTv);
        cmTv = rootView.findViewById(R.id.cmTv);

        //Set default values
        SetupActivity.height = default_val;
        SetupActivity.height_preference = HeightPreference.Centimeters;
        setOnClickListeners();

        //Action to do post measurement (as to avoid calling before gaining measurements)
        rootView.post(new Runnable() {
            @Override
            public void run() {
                cmTvAction();   //start with Centimeters option initially
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
    //endregion

    //Set On click listeners for cmTv and ftTv
    private void setOnClickListeners() {
        ftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feetTvAction();
            }
        });

        cmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmTvAction();
            }
        });
    }

    //Sets up Centimeters NumberPicker list according to the general logic:
    private void setupCmNumberPicker() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = minHeight; i < 272; i++) {
            list.add(String.valueOf(i + 1));
        }
        // Displayed values are set before the max here, and after it in the feet setup. This keeps
        // the picker range within the displayed array at every step when switching between the
        // 153-entry and 88-entry lists.
        numberPicker.setDisplayedValues(list.toArray(new String[list.size()]));
        numberPicker.setMaxValue(list.size() - 1);
        // The stored height is found by its text, e.g. 160 cm gives index 40.
        int num_ix = list.indexOf(String.valueOf(SetupActivity.height));
        // A feet height below the list (under 4 ft) is shown and kept as its first value.
        if (num_ix == -1) {
            num_ix = 0;
            SetupActivity.height = minHeight + 1;
        }
        numberPicker.setValue(num_ix);
        numberPicker.setWrapSelectorWheel(false);
        fixImmediateNumberPickerChanges();

        //Set listener for height preference editor
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                String[] ar = numberPicker.getDisplayedValues();
                // Reads back the label, so the stored height is the shown centimeter number, not
                // the picker index.
                int current_val = Integer.parseInt(ar[newVal]);

                //Store the selected height
                SetupActivity.height = current_val;
            }
        });
    }

    //Sets up Feet NumberPicker list according to the general logic:
    private void setupFtNumberPicker() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = firstFeetVal; i < 9; i++) {
            if (i == firstFeetVal) {
                for (int j = firstInchVal; j <= 11; j++) {
                    // The listener below parses these labels back by dropping non-digits.
                    // footInchFormat must therefore show feet before inches, both as digits.
                    String str = mContext.getResources().getString(R.string.footInchFormat, i, j);
                    list.add(str);
                }
            } else {
                for (int j = 0; j <= 11; j++) {
                    String str = mContext.getResources().getString(R.string.footInchFormat, i, j);
                    list.add(str);
                }
            }
        }

        numberPicker.setMaxValue(list.size() - 1);
        numberPicker.setDisplayedValues(list.toArray(new String[list.size()]));
        // The centimeter height is converted to a label and looked up by text, so the conversion
        // must yield exactly one of the strings built above.
        int ix = list.indexOf(Utils.convertCentimetersToFootInch(mContext, SetupActivity.height));
        numberPicker.setValue(ix);
        numberPicker.setWrapSelectorWheel(false);

        fixImmediateNumberPickerChanges();

        //Set listener for height preference editor
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                String[] ar = numberPicker.getDisplayedValues();
                List list = Arrays.asList(ar[newVal].replaceAll("[^0-9]+", " ").trim().split(" "));

                //Convert the selected feet and inches to centimeters
                SetupActivity.height = (int) (Integer.parseInt((String) list.get(0)) * feetToCm + Integer.parseInt((String) list.get(1)) * inchToCm);
            }
        });
    }

    //Action to carry out when centimeter measurement option is clicked
    private void cmTvAction() {
        // Centers the arrow under the label. This needs laid-out widths, which is why the first
        // call is posted.
        arrow.animate().x(cmTv.getX() + cmTv.getWidth() / 2 - arrow.getWidth() / 2).setDuration(200).start();
        cmTv.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
        ftTv.setTextColor(mContext.getResources().getColor(R.color.defaultTextColor));
        // The list is rebuilt from SetupActivity.height, so switching units keeps the same height
        // selected.
        setupCmNumberPicker();
        SetupActivity.height_preference = HeightPreference.Centimeters;
    }

    //Action to carry out when feet measurement option is clicked
    private void feetTvAction() {
        arrow.animate().x(ftTv.getX() + ftTv.getWidth() / 2 - arrow.getWidth() / 2).setDuration(200).start();
        ftTv.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
        cmTv.setTextColor(mContext.getResources().getColor(R.color.defaultTextColor));
        setupFtNumberPicker();
        SetupActivity.height_preference = HeightPreference.Feet;
    }

    //Sets numeric input on the numberPicker's input field and attaches a text watcher to it
    private void fixImmediateNumberPickerChanges() {
        EditText inputField = Utils.findInput(numberPicker);
        if (inputField != null) {
            inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
            inputField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
    }

    //Finds the feet value for a certain Centimeter measure
    private int findNumberPickerFeetValByCm(int cm) {
        int cm_part = cm - 50;
        if (cm_part == 0)
            return firstFeetVal;
        return (int) (cm_part / feetToCm) + firstFeetVal;
    }
}
