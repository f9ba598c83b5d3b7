/*
 * Asks the user for one number and returns it as a float. newInstance puts the title, minimum,
 * default value and input type into the arguments, sets the optional decimal filter and the
 * listener as fields, and shows the dialog. onCreateDialog fills in the default, applies the
 * filter, and wires the OK button. OK parses the text, checks it against the minimum, then passes
 * it to the listener, runs the small ad action and dismisses. Text that fails parsing or is below
 * the minimum shows a toast and leaves the dialog open. onAttach supplies the context used for
 * toasts, the ad action and the width set in onResume.
 */
package com.tellaRio.iShape.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.tellaRio.iShape.Other.DecimalDigitsInputFilter;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.AdsUtils;
import com.tellaRio.iShape.Utils.Utils;

public class ProfileNumberInputDialog extends DialogFragment {
    /**
     * Argument keys; the title uses the literal "title_key", which must match in both
     * onCreateDialog and newInstance.
     */
    private static final String MIN_KEY = "MIN_VAL_KEY";
    private static final String MAX_KEY = "MAX_VAL_KEY";
    private static final String DEF_KEY = "DEF_VAL_KEY";
    private static final String INPUT_TYPE_KEY = "INPUT_TYPE_KEY";

    public static final String TAG = "ProfileInputDialog";
    /**
     * The listener and the filter live in fields rather than in the arguments, so only the
     * instance built by newInstance has them.
     */
    private OnInputDialogItemClickListener onInputDialogItemClickListener;
    private DecimalDigitsInputFilter decimalDigitsInputFilter;


    private Context mContext;


    public void setOnInputDialogItemClickListener(OnInputDialogItemClickListener dialogItemClickListener) {
        this.onInputDialogItemClickListener = dialogItemClickListener;
    }


    public void setDecimalDigitsInputFilter(DecimalDigitsInputFilter decimalDigitsInputFilter) {
        this.decimalDigitsInputFilter = decimalDigitsInputFilter;
    }


    // 1. Defines the listener interface with a method passing back data result.
    public interface OnInputDialogItemClickListener {
        void onClick(float value);
    }


    public ProfileNumberInputDialog() {
// Empty constructor required for DialogFragment
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Assumes arguments were set, as newInstance does; getArguments() would be null otherwise.
        Bundle mArgs = getArguments();
        String title = mArgs.getString("title_key");
        float minVal = mArgs.getFloat(MIN_KEY);
        float defVal = mArgs.getFloat(DEF_KEY);
        int inputType = mArgs.getInt(INPUT_TYPE_KEY);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        View promptsView = getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null);

        Button negativeButton = (Button) promptsView.findViewById(R.id.negativeButton_id);
        Button positiveButton = (Button) promptsView.findViewById(R.id.positiveButton_id);
        TextView titleTextView = (TextView) promptsView.findViewById(R.id.title_id);
        titleTextView.setText(title);
        final EditText input = (EditText) promptsView.findViewById(R.id.editText_id);
        input.setInputType(inputType);

        // A default of 0 leaves the field empty instead of showing "0".
        if (defVal != 0) {
            // Whole defaults lose the decimal part (70.0 shows "70"); otherwise 70.5 shows "70.5"
            // without a filter, or is formatted to the filter's digit limit after the dot with
            // one.
            if (defVal == Math.round(defVal)) {
                input.setText(String.valueOf((int) defVal));
            } else if (decimalDigitsInputFilter == null) {
                input.setText(String.valueOf(defVal));
            } else {
                input.setText(Utils.getLocaleSafeFormat(decimalDigitsInputFilter.getmMaxDigitsAfterDot()).format(defVal));
            }
        }

        if (decimalDigitsInputFilter != null) {
            // The filter is set after the prefill, so the default text above is not passed through
            // it.
            input.setFilters(new InputFilter[]{decimalDigitsInputFilter});
        }


        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputText = input.getText().toString();

                // Both checks must pass before parseFloat; any other text gets the enterValid
                // toast.
                if (Utils.canParseEditText(inputText) && Utils.isNumeric(inputText)) {
                    float newVal = Float.parseFloat(inputText);

                    // The minimum is inclusive: with minVal 30, "30" is accepted and "29.9" gets
                    // the enterValidValue toast while the dialog stays open.
                    if (newVal >= minVal) {
                        // The listener is called before dismiss, and it must have been set, as
                        // newInstance does.
                        onInputDialogItemClickListener.onClick(newVal);
                        AdsUtils.getInstance().doSmallAdAction(mContext);
                        dismiss();
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.enterValidValue), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.enterValid), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // set the dialog layout on the builder
        alertDialogBuilder.setView(promptsView);

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);

        return alertDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }


    @Override
    public void onResume() {
        super.onResume();
        // 93% of the screen width
        getDialog().getWindow().setLayout((Utils.getWidth(mContext) / 100) * 93, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    // Creates the dialog with its arguments and shows it.
    public static void newInstance(FragmentManager fragmentManager, final OnInputDialogItemClickListener onInputDialogItemClickListener,
                                   String title, float minVal, DecimalDigitsInputFilter decimalDigitsInputFilter, float defVal, int inputType) {
        ProfileNumberInputDialog profileInputDialog = new ProfileNumberInputDialog();
        Bundle args = new Bundle();
        args.putString("title_key", title);
        args.putFloat(MIN_KEY, minVal);
        args.putFloat(DEF_KEY, defVal);
        args.putInt(INPUT_TYPE_KEY, inputType);
        profileInputDialog.setArguments(args);
        profileInputDialog.setDecimalDigitsInputFilter(decimalDigitsInputFilter);
        profileInputDialog.setOnInputDialogItemClickListener(onInputDialogItemClickListener);
        // Arguments, filter and listener are all set before show, so onCreateDialog finds them.
        profileInputDialog.show(fragmentManager, TAG);
    }
}
