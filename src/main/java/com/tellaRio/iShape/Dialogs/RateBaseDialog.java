/*
 * A SimpleMaterialDialog whose createDialog factory stores the message and the cancel-button flag
 * in the arguments and sets the finish callback; it returns the dialog without showing it. When
 * the dialog is cancelled, it also logs an app event and a debug line carrying the fragment's tag.
 */
package com.tellaRio.iShape.Dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

import com.tellaRio.iShape.App;
import com.tellaRio.iShape.Utils.LogUtils;

public class RateBaseDialog extends SimpleMaterialDialog {
    public static final String TAG = "RateBaseDialog";

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        App.logRateBaseDialogDismiss(getTag());
        LogUtils.d("ReviewHelper", "onCancel REVIEW_FLOW_END_DISMISS:" + getTag());
    }

    public static RateBaseDialog createDialog(CharSequence message, boolean withCancel, SimpleMaterialDialog.OnDialogFinish onDialogFinish) {
        RateBaseDialog rateBaseDialog = new RateBaseDialog();

        Bundle args = new Bundle();
        // The message is stored under the inherited TITLE key.
        args.putCharSequence(TITLE, message);
        args.putBoolean(WITH_CANCEL_BUTTON, withCancel);
        rateBaseDialog.setArguments(args);
        rateBaseDialog.setOnDialogFinish(onDialogFinish);

        return rateBaseDialog;
    }
}
