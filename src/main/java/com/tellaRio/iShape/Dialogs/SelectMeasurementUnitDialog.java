/*
 * Shows a dialog for choosing a food measurement unit, either one of the preset units from a
 * string-array resource or free text typed into an edit field. onCreateDialog looks up the views,
 * registers listeners and builds one button per preset. It then marks the unit passed to
 * newInstance, either on a matching preset button or in the custom field. Preset clicks and typed
 * text both write the shared selectedMeasurementUnit field, and the positive button sends that
 * value to the callback. The previous unit travels in the arguments Bundle, while the context and
 * callback are plain fields.
 */
package com.tellaRio.iShape.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.tellaRio.iShape.CustomViews.CustomDialogButton;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.AdsUtils;
import com.tellaRio.iShape.Utils.Utils;

import java.util.ArrayList;

public class SelectMeasurementUnitDialog extends DialogFragment {
    public static final String TAG = "SelectMeasurementUnitDialog";

    private static final int MIN_MEALS_SIZE_FOR_VISIBILITY = 1;
    private static final String LAST_MEASUREMENT_UNIT_NAME_EXTRA = "CUSTOM_UNIT_NAME_EXTRA";

    LinearLayout measurementUnitsLayout;
    EditText customEt;

    Button customButton;
    Button negativeButton;
    Button positiveButton;

    /**
     * Holds the preset buttons in the same order as the resource array, so a button's position
     * equals the array index its click listener compares against.
     */
    ArrayList<CustomDialogButton> dialogButtons = new ArrayList<>();

    private String lastMeasurementUnit;
    /**
     * Written by a preset click or by any non-empty change to customEt's text; clearing the text
     * keeps the previous value. It is null until one of those happens.
     */
    private String selectedMeasurementUnit;

    private Context mContext;

    private IOnDialogFinished onDialogFinished;

    public SelectMeasurementUnitDialog() {

    }

//    ---//---Overridden//---//---

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setOnDialogFinished(IOnDialogFinished onDialogFinished) {
        this.onDialogFinished = onDialogFinished;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); // Giving context to the builder
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_select_measurement_unit, null); // Obtaining the view of the dialog

        initViews(view);

        initNonServingMeasurementUnits();
        selectCorrectUnit();

        builder.setView(view);

        final AlertDialog dialog = builder.create();


        // Configuring the dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);

        return dialog;
    }

//    ---//---My Methods//---//---

    private void initViews(View view) {
        measurementUnitsLayout = view.findViewById(R.id.measurement_units_layout);
        customEt = view.findViewById(R.id.customEt);

        customButton = view.findViewById(R.id.customButton);
        negativeButton = view.findViewById(R.id.negativeButton);
        positiveButton = view.findViewById(R.id.positiveButton);

        // Listeners are registered before selectCorrectUnit runs, so its setText on customEt
        // already fires the text watcher and sets selectedMeasurementUnit.
        initListeners();

        // Only newInstance sets arguments; without them lastMeasurementUnit stays null.
        Bundle args = getArguments();
        if (args != null) {
            lastMeasurementUnit = args.getString(LAST_MEASUREMENT_UNIT_NAME_EXTRA);
        }
    }

    private void initListeners() {
        customButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        customButtonAction();
                    }
                }
        );

        negativeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                }
        );

        positiveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The ad action runs on every positive click, before validation, even when
                        // the toast then blocks confirming.
                        AdsUtils.getInstance().doSmallAdAction(mContext);
                        positiveButtonAction();
                    }
                }
        );

        customEt.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Empty text is ignored, so erasing the custom field does not clear a unit
                        // chosen earlier; positiveButtonAction catches the visible-and-empty case
                        // instead.
                        if (!charSequence.toString().isEmpty()) {
                            selectedMeasurementUnit = charSequence.toString();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                }
        );
    }

    private void selectCorrectUnit() {
        // Select a button if the measurement unit is the same as the button's text
        boolean isUnitCustom = true;
        // Every button whose text equals the previous unit is highlighted; a null previous unit
        // matches none.
        for (int i = 0; i < dialogButtons.size(); i++) {
            if (dialogButtons.get(i).getText().toString().equals(lastMeasurementUnit)) {
                dialogButtons.get(i).toggleSelectedBackground(true);
                isUnitCustom = false;
            }
        }

        // Reached when no preset matched. A non-empty previous unit such as "cup", when "cup" is
        // not a preset, is shown as highlighted custom text in a visible field.
        if (isUnitCustom) {
            if (!lastMeasurementUnit.isEmpty()) {
                customEt.setText(lastMeasurementUnit);
                customEt.setBackground(mContext.getDrawable(R.drawable.settings_button_selected));

                tryExpandCustomEt();
            }
        }
    }

    private void positiveButtonAction() {
        // The empty check applies only while customEt is visible; once a preset click hides it,
        // any text left in the field is ignored.
        if (customEt.getVisibility() == View.VISIBLE && customEt.getText().toString().isEmpty()) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.enter_valid_measurement_unit), Toast.LENGTH_SHORT).show();
        } else {
            // Sends whichever came last: a preset click or a non-empty edit of the custom text.
            onDialogFinished.dialogFinished(selectedMeasurementUnit);

            dismiss(); // Closing the dialog when a unit is confirmed
        }
    }

    private void initNonServingMeasurementUnits() {
        final String[] measurementUnitsLocaleArr = mContext.getResources().getStringArray(R.array.available_food_measurement_units);

        for (int i = 0; i < measurementUnitsLocaleArr.length; i++) {
            CustomDialogButton button = new CustomDialogButton(mContext);
            button.setText(measurementUnitsLocaleArr[i]);

            final int finalI = i;
            button.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each listener keeps its own copied index, then highlights only the
                            // matching button and clears the rest; clicking index 2 of 4 turns on
                            // button 2 alone.
                            selectedMeasurementUnit = measurementUnitsLocaleArr[finalI];

                            for (int unitPos = 0; unitPos < dialogButtons.size(); unitPos++) {
                                boolean currentUnitIsSelected = unitPos == finalI;

                                dialogButtons.get(unitPos).toggleSelectedBackground(currentUnitIsSelected);
                            }

                            // Hiding customEt also makes positiveButtonAction skip its empty-text
                            // check.
                            tryCollapseCustomEt();
                        }
                    }
            );
            
            dialogButtons.add(button);
            measurementUnitsLayout.addView(button);
        }
    }

    private void customButtonAction() {
        tryExpandCustomEt();

        // Setting the field to its own text fires onTextChanged, so non-empty custom text becomes
        // selectedMeasurementUnit again after a preset replaced it. Empty text leaves the preset's
        // value in place.
        customEt.setText(customEt.getText().toString());

        // All preset highlights are cleared, because the custom text is now the choice.
        for (int i = 0; i < dialogButtons.size(); i++) {
            dialogButtons.get(i).toggleSelectedBackground(false);
        }
    }

    private void tryExpandCustomEt() {
        customEt.setVisibility(View.VISIBLE);
    }

    private void tryCollapseCustomEt() {
        customEt.setVisibility(View.GONE);

        Utils.hideKeyboard(customEt); // Hide the keyboard in case the user picked a unit while typing a custom one
    }


//    ---//---Another Overridden//---//---

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // Made again by the system (after a rotation), the dialog is called back by its activity.
        if (onDialogFinished == null && context instanceof IOnDialogFinished) onDialogFinished = (IOnDialogFinished) context;
    }


    @Override
    public void onResume() {
        // Same integer sizing as the meal dialog: a width of 720 gives 720 / 100 = 7, then 7 * 93
        // = 651.
        super.onResume();

        // Make the dialog 93% of the screen width

        getDialog().getWindow().setLayout(Utils.getWidth(mContext) / 100 * 93, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static SelectMeasurementUnitDialog newInstance(Context context, String lastMeasurementUnit, IOnDialogFinished onDialogFinished) {
        SelectMeasurementUnitDialog fragment = new SelectMeasurementUnitDialog();

        Bundle args = new Bundle();
        // The previous unit goes into the arguments Bundle, which the system restores when it
        // recreates the fragment; the context and callback set below are not restored.
        args.putString(LAST_MEASUREMENT_UNIT_NAME_EXTRA, lastMeasurementUnit);
        fragment.setArguments(args);

        fragment.setContext(context);
        fragment.setOnDialogFinished(onDialogFinished);

        return fragment;
    }

    public interface IOnDialogFinished {
        void dialogFinished(String mealUnitName); // If the user clicks on the positive button
    }
}
