package com.tellaRio.iShape.Fragments.SetupFragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import com.tellaRio.iShape.Activitys.SetupActivity;
import com.tellaRio.iShape.CustomViews.FontNumberPicker;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.Utils;

/**
 * Setup page for age. The picker only offers MIN_AGE..MAX_AGE, so SetupActivity.age always holds
 * a valid age and the page needs no check before advancing.
 */
public class AgeFragment extends Fragment {
    /**
     * The same range the profile's age dialog accepts.
     */
    public static final int MIN_AGE = 13;
    public static final int MAX_AGE = 122;

    FontNumberPicker numberPicker;

    //default_val is the age the picker starts at
    int default_val = 25;

    public static AgeFragment newInstance() {
        return new AgeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setup_age, container, false);
        numberPicker = rootView.findViewById(R.id.numberPicker_fsa);

        numberPicker.setMinValue(MIN_AGE);
        numberPicker.setMaxValue(MAX_AGE);
        numberPicker.setValue(default_val);
        numberPicker.setWrapSelectorWheel(false);

        //Set default value
        SetupActivity.age = default_val;

        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                SetupActivity.age = newVal;
            }
        });

        // Typed numbers are put into the picker as they are typed (values below the minimum are
        // skipped), which doesn't call the listener above, so the picker's value is stored here too.
        Utils.fixImmediateNumberPickerChanges(numberPicker);
        EditText inputField = Utils.findInput(numberPicker);
        if (inputField != null) {
            inputField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    SetupActivity.age = numberPicker.getValue();
                }
            });
        }
        return rootView;
    }
}
