/*
 * Lets the user pick a height on a number picker, either in centimeters or in feet and inches
 * depending on the saved height preference, and saves the choice back in centimeters. newInstance
 * sets the context and OK listener, then shows the dialog. onCreateDialog reads the preference and
 * saved height from shared preferences, wires the buttons and fills the picker. On OK,
 * positiveButtonAction turns the shown label back into centimeters, writes height and preference,
 * and dismisses, and only then is the listener called. The context comes from setContext, not
 * onAttach, so only instances built through newInstance have it.
 */
package com.tellaRio.iShape.Dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.tellaRio.iShape.CustomViews.FontNumberPicker;
import com.tellaRio.iShape.Enums.HeightPreference;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.AdsUtils;
import com.tellaRio.iShape.Utils.LogUtils;
import com.tellaRio.iShape.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SelectHeightDialog extends DialogFragment {
    public static final String TAG = "SelectHeightDialog";

    Button negativeButton;
    Button positiveButton;
    FontNumberPicker numberPicker;

    private Context mContext;
    private View.OnClickListener onOkClickListener;

    HeightPreference heightPref;
    int savedHeight;

    /**
     * The feet list starts at 1 foot 8 inches: feet from firstFeetVal, and inches from
     * firstInchVal only within that first foot.
     */
    private final int firstFeetVal = 1;
    private final int firstInchVal = 8;
    private final float feetToCm = 30.48f;
    private final float inchToCm = 2.54f;

    public SelectHeightDialog() {
// Empty constructor required for DialogFragment
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setOnOkClickListener(View.OnClickListener onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        @SuppressLint("InflateParams") View promptsView = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_height, null);
        // mContext must already have been set through setContext, or the preferences cannot be
        // fetched here.
        SharedPreferences sharedPref = SharedPreferencesHelper.fetchSharedPrefs(mContext);
        heightPref = SharedPreferencesHelper.getHeightPreference(sharedPref);
        savedHeight = SharedPreferencesHelper.getHeight(sharedPref);


        numberPicker = promptsView.findViewById(R.id.numberPicker_shd);
        negativeButton = promptsView.findViewById(R.id.negativeButton_shd);
        positiveButton = promptsView.findViewById(R.id.positiveButton_shd);


        // Both calls need the picker and buttons found just above, and setupDialogAppearance also
        // needs heightPref and savedHeight.
        setOnClickListeners();
        setupDialogAppearance();

        // set the dialog layout on the builder
        alertDialogBuilder.setView(promptsView);

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);

        return alertDialog;
    }

    @Override
    public void onAttach(Context context) {
        // The context is not stored here; mContext comes only from setContext.
        super.onAttach(context);
    }


    @Override
    public void onResume() {
        super.onResume();
        // 93% of the screen width
        getDialog().getWindow().setLayout((Utils.getWidth(mContext) / 100) * 93, WindowManager.LayoutParams.WRAP_CONTENT);
    }


    private void setOnClickListeners() {
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveButtonAction();
                // positiveButtonAction has already saved the height and dismissed by the time the
                // listener gets the clicked button.
                onOkClickListener.onClick(v);
                AdsUtils.getInstance().doSmallAdAction(mContext);
            }
        });
    }


    private void setupDialogAppearance() {
        // Any preference other than Centimeters uses the feet-and-inches list.
        if (heightPref.equals(HeightPreference.Centimeters)) {
            setupCmNumberPicker();
        } else {
            setupFtNumberPicker();
        }
    }

    private void setupCmNumberPicker() {
        List<String> data = new ArrayList<>();

        // 50 to 272 inclusive gives 223 labels, and each label's index is the height minus 50; for
        // example, 170 cm is index 120.
        for (int i = 50; i <= 272; i++) {
            String tempNum = String.valueOf(i);
            data.add(tempNum);
        }


        numberPicker.setMaxValue(data.size() - 1);
        numberPicker.setDisplayedValues(data.toArray(new String[data.size()]));

        // The picker value is an index, found by matching the saved height's text in the list.
        int firstPlacement = data.indexOf(String.valueOf(savedHeight));
        numberPicker.setValue(firstPlacement);
        numberPicker.setWrapSelectorWheel(false);
    }

    private void setupFtNumberPicker() {
        List<String> data = new ArrayList<>();

        // Feet 1 to 8 give 4 labels for the first foot (inches 8 to 11) plus 12 for each of the
        // other 7, 88 in all, up to 8 feet 11 inches.
        for (int i = firstFeetVal; i < 9; i++) {
            if (i == firstFeetVal) {
                for (int j = firstInchVal; j <= 11; j++) {
                    String formatted = mContext.getResources().getString(R.string.footInchFormat, i, j);
                    data.add(formatted);
                }
            } else {
                for (int j = 0; j <= 11; j++) {
                    String formatted = mContext.getResources().getString(R.string.footInchFormat, i, j);
                    data.add(formatted);
                }
            }
        }

        numberPicker.setMaxValue(data.size() - 1);
        numberPicker.setDisplayedValues(data.toArray(new String[data.size()]));

        // The match only succeeds if convertCentimetersToFootInch builds its label from the same
        // footInchFormat string used for the list.
        int firstPlacement = data.indexOf(Utils.convertCentimetersToFootInch(mContext, savedHeight));
        numberPicker.setValue(firstPlacement);
        numberPicker.setWrapSelectorWheel(false);
    }


    private void positiveButtonAction() {
        SharedPreferences.Editor editor = SharedPreferencesHelper.fetchSharedPrefsEditor(mContext);

        if (heightPref.equals(HeightPreference.Centimeters)) {
            // The chosen label is parsed back to centimeters, for example index 120 gives "170".
            SharedPreferencesHelper.setHeight(editor, Integer.parseInt(numberPicker.getDisplayedValues()[numberPicker.getValue()]));
            SharedPreferencesHelper.setHeightPreference(editor, heightPref);

        } else { //Feet and Inches
            String feetAndInches = numberPicker.getDisplayedValues()[numberPicker.getValue()];
            // Runs of non-digits become single spaces before the split, so a label for 5 feet 11
            // inches yields ["5", "11"]; the label must contain exactly these two digit groups.
            String[] feetAndInchesArr = feetAndInches.replaceAll("[^0-9]+", " ").trim().split(" ");

            int feet = Integer.parseInt(feetAndInchesArr[0]);
            int inches = Integer.parseInt(feetAndInchesArr[1]);

            // Height is always stored in centimeters; the preference decides only how the picker
            // shows it.
            SharedPreferencesHelper.setHeight(editor, Utils.convertFootInchToCentimeters(feet, inches));
            SharedPreferencesHelper.setHeightPreference(editor, heightPref);

            LogUtils.d("SelectHeightDialog", feet + "' " + inches + "\'\'");
        }

        dismiss();
    }


    // Creates the dialog and shows it.
    public static void newInstance(FragmentManager fragmentManager, Context context, final View.OnClickListener onOkClickListener) {
        SelectHeightDialog selectHeightDialog = new SelectHeightDialog();
        // The context and listener are set before show, because onCreateDialog and the OK button
        // use them.
        selectHeightDialog.setContext(context);
        selectHeightDialog.setOnOkClickListener(onOkClickListener);
        selectHeightDialog.show(fragmentManager, TAG);
    }
}
