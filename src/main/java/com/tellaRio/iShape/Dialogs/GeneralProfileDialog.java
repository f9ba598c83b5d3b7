/*
 * Shows a plain list of strings and forwards the tapped position to an OnDialogItemClickListener,
 * then runs the small ad action. newInstance is the entry point: it puts the strings in the
 * arguments, sets the listener through the private setter and shows the dialog under TAG.
 * onCreateDialog reads the strings back from the arguments, and onAttach keeps the context that
 * the ad action needs.
 */
package com.tellaRio.iShape.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.tellaRio.iShape.Interfaces.OnDialogItemClickListener;
import com.tellaRio.iShape.Utils.AdsUtils;

/**
 * Simple list dialog that reports the picked item
 */
public class GeneralProfileDialog extends DialogFragment {
    public static final String TAG ="GeneralProfileDialog";

    private static final String LIST_ITEMS = "ListItemsKey";

    /**
     * Lives only in this field, set by newInstance before show, not in the arguments.
     */
    private OnDialogItemClickListener onDialogItemClickListener;
    private Context mContext;


    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Dialog options
        String[] options = this.getArguments().getStringArray(LIST_ITEMS);

        AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());

        //Create a Dialog
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Call interface method
                onDialogItemClickListener.onItemClick(which);
                //Do ad action
                AdsUtils.getInstance().doSmallAdAction(mContext);
            }
        });
        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    //Set the item click listener
    private void setDialogListener(OnDialogItemClickListener onDialogItemClickListener){
        this.onDialogItemClickListener = onDialogItemClickListener;
    }

    /**
     * Static method to create an instance of this dialog and show it
     */
    public static void newInstance(FragmentManager fragmentManager,
                                   OnDialogItemClickListener onDialogItemClickListener,
                                   String [] optionNames){
        GeneralProfileDialog profileDialog = new GeneralProfileDialog();

        //Pass list items as a bundle
        Bundle args = new Bundle();
        args.putStringArray(LIST_ITEMS, optionNames);
        profileDialog.setArguments(args);

        //Set interface
        profileDialog.setDialogListener(onDialogItemClickListener);

        //Present the dialog
        profileDialog.show(fragmentManager, TAG);
    }
}
