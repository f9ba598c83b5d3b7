/*
 * Shows a single text field with a title, a default value and a length limit, and passes non-empty
 * input to an OnInputDialogItemClickListener. newInstance packs the title, default text,
 * empty-input message and maximum length into the arguments, sets the listener and shows the
 * dialog under TAG. onCreateDialog reads these back into the inflated dialog_input layout. The
 * positive button hands the text to the listener and dismisses, or shows the empty-input message
 * and keeps the dialog open; the negative button just dismisses. onResume then sizes the window to
 * 93 hundredths of the width reported by Utils.getWidth.
 */
package com.tellaRio.iShape.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.Utils;

public class InputDialog extends DialogFragment {
    public static final String TAG ="ProfileInputDialog";

    private static final String TITLE_KEY = "TITLE_KEY";
    private static final String DEF_KEY = "DEF_VAL_KEY";
    private static final String EMPTY_FAIL_KEY = "EMPTY_FAIL_KEY";
    private static final String MAX_CHAR_KEY = "MAX_CHAR_KEY";

    /**
     * Set only through the setter, which newInstance calls before show; it is not stored in the
     * arguments.
     */
    private OnInputDialogItemClickListener onInputDialogItemClickListener;
    private Context mContext;

    public void setOnInputDialogItemClickListener(OnInputDialogItemClickListener onInputDialogItemClickListener) {
        this.onInputDialogItemClickListener = onInputDialogItemClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments are read without a null check, so the dialog must be created through
        // newInstance.
        Bundle args = getArguments();
        String title = args.getString(TITLE_KEY);
        String defVal = args.getString(DEF_KEY);
        String emptyFailStr = args.getString(EMPTY_FAIL_KEY);
        int maxChar = args.getInt(MAX_CHAR_KEY);
        //Build the dialog using layout
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View promptsView = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null);
        Button negativeBtn = promptsView.findViewById(R.id.negativeButton_id);
        Button positiveBtn = promptsView.findViewById(R.id.positiveButton_id);

        TextView titleTv = promptsView.findViewById(R.id.title_id);
        titleTv.setText(title);


        final EditText inputTv = promptsView.findViewById(R.id.editText_id);
        // The filter is installed before setText, and TextView filters apply to set text too. A
        // default value longer than maxChar is therefore cut, for example to 5 characters when
        // maxChar is 5.
        inputTv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChar)});
        inputTv.setText(defVal);

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputDialog.this.dismiss();
            }
        });

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty is true only for null or zero length, so input of just spaces
                // is passed to the listener.
                String input = inputTv.getText().toString();
                //If input is valid
                if(!TextUtils.isEmpty(input)){
                    //Call interface method
                    onInputDialogItemClickListener.onClick(input);
                    InputDialog.this.dismiss();
                } else {
                    // The dialog stays open so the user can correct the input; the toast uses the
                    // context kept by onAttach.
                    Toast.makeText(mContext, emptyFailStr, Toast.LENGTH_LONG).show();
                }
            }
        });

        builder.setView(promptsView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        return dialog;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the empty-input toast and for the width computed in onResume.
        this.mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume, after the dialog is shown, so the default window layout does not
        // replace it. /100 is integer division: a width of 1080 gives 10
        // * 93 = 930.
        getDialog().getWindow().setLayout(Utils.getWidth(mContext)/100 * 93, WindowManager.LayoutParams.WRAP_CONTENT);
    }



    /**
     * Static method to create an instance of this dialog and show it
     */
    public static void newInstance(FragmentManager fragmentManager,
                                   OnInputDialogItemClickListener onInputDialogItemClickListener,
                                   String title, String defVal, String emptyFailStr, int maxChar){
        InputDialog inputDialog = new InputDialog();

        //Pass list items as a bundle
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putString(DEF_KEY, defVal);
        args.putString(EMPTY_FAIL_KEY, emptyFailStr);
        args.putInt(MAX_CHAR_KEY, maxChar);
        inputDialog.setArguments(args);

        //Set interface
        inputDialog.setOnInputDialogItemClickListener(onInputDialogItemClickListener);

        //Present the dialog
        inputDialog.show(fragmentManager, TAG);
    }

    public interface OnInputDialogItemClickListener {
        void onClick(String input);
    }
}
