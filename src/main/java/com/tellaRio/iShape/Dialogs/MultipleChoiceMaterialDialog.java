/*
 * Shows one checkbox for each string in an array resource, presets them from a boolean array, and
 * on confirm returns every box's state, in array order, through OnDialogFinish. The four-argument
 * constructor puts the resource id, title and initial states into the arguments and keeps the
 * callback in a field. onCreateDialog reads those arguments, builds the layout and calls
 * addMultiChoiceItems to fill it. Checkbox creation uses mContext, which onAttach sets before
 * onCreateDialog runs. Because the callback is not in the arguments, an instance recreated by the
 * system has none and closes itself in onCreate.
 */
package com.tellaRio.iShape.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.tellaRio.iShape.Other.MaterialCheckBox;
import com.tellaRio.iShape.R;

import java.util.ArrayList;

public class MultipleChoiceMaterialDialog extends DialogFragment {

    /**
     * Bundle keys shared by the constructor that writes the arguments and onCreateDialog that
     * reads them.
     */
    private static String ARRAY_RES = "ARRAY_RES";
    private static String TITLE = "TITLE";
    private static String CHECKED = "CHECKED";

    ArrayList<MaterialCheckBox> checkBoxes;
    LinearLayout contentLayout;
    TextView title;
    View promptsView;
    Context mContext;
    boolean[] checkedInit;
    /**
     * Held only in this field, so it is null in an instance the system recreates through the empty
     * constructor.
     */
    OnDialogFinish onDialogFinish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system (after a rotation), the dialog has no callback: it closes.
        if (onDialogFinish == null) dismiss();
    }

    public void setOnDialogFinish(OnDialogFinish onDialogFinish) {
        this.onDialogFinish = onDialogFinish;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // -1 means no item array: addMultiChoiceItems then returns at once and the dialog has no
        // checkboxes. Without arguments the title stays "Default title".
        int arrayRes = -1;
        String titleText = "Default title";

        Bundle mArgs = getArguments();
        checkedInit = null;
        if (mArgs != null) {
            arrayRes = mArgs.getInt(ARRAY_RES);
            titleText = mArgs.getString(TITLE);
            checkedInit = mArgs.getBooleanArray(CHECKED);
        }

        checkBoxes = new ArrayList<>();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        promptsView = getActivity().getLayoutInflater().inflate(R.layout.dialog_material, null);
        contentLayout = promptsView.findViewById(R.id.content);

        title = promptsView.findViewById(R.id.title);
        title.setText(titleText);
        promptsView.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        promptsView.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result has one entry per checkbox, in array order; for three items with only
                // the second ticked it is {false, true, false}.
                boolean[] checks = new boolean[checkBoxes.size()];

                for (int i = 0; i < checkBoxes.size(); i++) {
                    checks[i] = checkBoxes.get(i).isChecked();
                }

                onDialogFinish.onFinish(checks);
                dismiss();
            }
        });

        // set the dialog layout on the builder
        alertDialogBuilder.setView(promptsView);
        // Must run after checkBoxes and contentLayout are set above, because it adds to both.
        addMultiChoiceItems(arrayRes);


        // create alert dialog
        return alertDialogBuilder.create();
    }

    /**
     * Needs checkBoxes and contentLayout from onCreateDialog and mContext from onAttach, so it
     * only works once both have run.
     */
    public void addMultiChoiceItems(int itemsArrayID) {

        if (itemsArrayID == -1) {
            return;
        }

        String[] items = mContext.getResources().getStringArray(itemsArrayID);
        for (int i = 0; i < items.length; i++) {

            checkBoxes.add(createCheckBox(items[i]));

            // Extra initial states are ignored and missing ones leave boxes as created: with four
            // items and {true, false}, only the first two boxes are preset.
            if (checkedInit != null && i < checkedInit.length) {
                checkBoxes.get(i).setChecked(checkedInit[i]);
            }

            // get(i) is the box just added, because the list starts empty and gains exactly one
            // box per loop pass.
            contentLayout.addView(checkBoxes.get(i));
        }
    }

    private MaterialCheckBox createCheckBox(String text) {

        MaterialCheckBox materialCheckBox = new MaterialCheckBox(mContext, null, 0);

        materialCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the box's checked state in this listener.
                materialCheckBox.setChecked(!materialCheckBox.isChecked());
            }
        });

        materialCheckBox.setFont(R.font.montserrat);
        materialCheckBox.setValue(text);

        return materialCheckBox;
    }

    private int convertDpToPx(int dp, DisplayMetrics displayMetrics) {
        // Converts dp to whole pixels with rounding; 16 dp at a density of 2.0 gives 32 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
    }

    // 1. Defines the listener interface with a method passing back data result.
    public interface OnDialogFinish {
        public void onFinish(boolean[] checks);
    }

    /** For the system, which makes a shown dialog again after a rotation or a restart. */
    public MultipleChoiceMaterialDialog() {
    }

    /**
     * The callback is set on the field and is not stored in the arguments with the other values.
     */
    public MultipleChoiceMaterialDialog(int itemsArrayID, boolean[] checks, String title, OnDialogFinish onDialogFinish) {
        Bundle args = new Bundle();
        args.putInt(ARRAY_RES, itemsArrayID);
        args.putString(TITLE, title);
        args.putBooleanArray(CHECKED, checks);
        setArguments(args);
        setOnDialogFinish(onDialogFinish);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This is the context used by addMultiChoiceItems and createCheckBox.
        mContext = context;
    }
}
