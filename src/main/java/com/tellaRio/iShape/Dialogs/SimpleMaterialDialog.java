/*
 * Builds a reusable confirmation dialog with a title, optional supplementary text and positive and
 * negative buttons, backed by the dialog_material layout. createDialog stores the title and
 * cancel-button flag as fragment arguments and takes the callback. The text and caps setters only
 * record fields, so they must be called before the dialog is created, when onCreateDialog applies
 * them. Either button notifies the optional OnDialogFinish callback and then dismisses.
 */
package com.tellaRio.iShape.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.tellaRio.iShape.R;

public class SimpleMaterialDialog extends DialogFragment
{
    public static final String TAG = "SimpleMaterialDialog";
    public static final String TITLE = "TITLE";
    public static final String WITH_CANCEL_BUTTON = "WITH_CANCEL_BUTTON";

    Context mContext;
    AlertDialog.Builder builder;
    TextView title;
    TextView supplementaryTv;
    Button negativeButton;
    Button positiveButton;
    OnDialogFinish onDialogFinish;

    /**
     * Used only when no arguments are set; createDialog always sets arguments, so its title
     * replaces this.
     */
    CharSequence titleStr = "Default title";
    boolean withCancelButton = true;
    boolean negativeButtonCaps = true;
    boolean positiveButtonCaps = true;
    /**
     * -1 means keep the text from the layout; setters replace it with a string resource id.
     */
    int negativeTextResId = -1;
    int positiveTextResId = -1;
    int supplementaryTextResId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public void setOnDialogFinish(OnDialogFinish onDialogFinish)
    {
        this.onDialogFinish = onDialogFinish;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        handleArguments();
        // Use the Builder class for convenient dialog construction
        builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_material, null);

        title = dialogView.findViewById(R.id.title);
        supplementaryTv = dialogView.findViewById(R.id.supplementary_text);
        negativeButton = dialogView.findViewById(R.id.negativeButton);
        positiveButton = dialogView.findViewById(R.id.positiveButton);

        // Must follow handleArguments and the view lookups, since it copies the fields into those
        // views.
        initByArguments();

        negativeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The callback is optional and runs before the dismiss.
                if(onDialogFinish != null)
                    onDialogFinish.onNegativeFinish();
                dismiss();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(onDialogFinish != null)
                    onDialogFinish.onPositiveFinish();
                dismiss();
            }
        });

        builder.setView(dialogView);

        return builder.create();
    }

    private void initByArguments()
    {
        title.setText(titleStr);
        if(!withCancelButton)
            negativeButton.setVisibility(View.GONE);

        negativeButton.setAllCaps(negativeButtonCaps);
        positiveButton.setAllCaps(positiveButtonCaps);

        if(negativeTextResId != -1)
            negativeButton.setText(mContext.getString(negativeTextResId));
        if(positiveTextResId != -1)
            positiveButton.setText(mContext.getString(positiveTextResId));
        if(supplementaryTextResId != -1)
        {
            supplementaryTv.setText(mContext.getString(supplementaryTextResId));
            // The supplementary view becomes visible only when a resource id was set.
            supplementaryTv.setVisibility(View.VISIBLE);
        }
    }

    private void handleArguments()
    {
        final Bundle args = getArguments();
        if(args != null)
        {
            titleStr = args.getCharSequence(TITLE);
            // A Bundle without this key yields false, which hides the cancel button.
            withCancelButton = args.getBoolean(WITH_CANCEL_BUTTON);
        }
    }

    public static SimpleMaterialDialog createDialog(CharSequence title, boolean withCancelButton, OnDialogFinish onDialogFinish)
    {
        SimpleMaterialDialog dialog = new SimpleMaterialDialog();

        Bundle args = new Bundle();
        args.putCharSequence(TITLE, title);
        args.putBoolean(WITH_CANCEL_BUTTON, withCancelButton);

        dialog.setArguments(args);
        dialog.setOnDialogFinish(onDialogFinish);

        return dialog;
    }

    /**
     * Only affects the dialog if called before it is created, because initByArguments reads these
     * fields once.
     */
    public void toggleAllCaps(boolean negativeButtonCaps, boolean positiveButtonCaps)
    {
        this.negativeButtonCaps = negativeButtonCaps;
        this.positiveButtonCaps = positiveButtonCaps;
    }

    public void setNegativeText(int resId)
    {
        negativeTextResId = resId;
    }
    public void setPositiveText(int resId)
    {
        positiveTextResId = resId;
    }
    public void setSupplementaryText(int resId)
    {
        supplementaryTextResId = resId;
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Called on the button press, just before the dialog dismisses itself.
     */
    public interface OnDialogFinish
    {
        void onNegativeFinish();
        void onPositiveFinish();
    }
}
