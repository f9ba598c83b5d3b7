/*
 * Builds and shows stock dialogs. The two yes/no builders differ only in the label of the negative
 * button. Confirming in either one counts a small ad action, dismisses the dialog and finishes the
 * activity. Their context must therefore be an Activity, or the cast throws ClassCastException.
 * The rate dialog colors part of a resource message and shows it through SimpleMaterialDialog.
 */
package com.tellaRio.iShape.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.fragment.app.FragmentManager;

import com.tellaRio.iShape.Dialogs.SimpleMaterialDialog;
import com.tellaRio.iShape.R;

public class DialogUtils {

    public static void createSimpleDialog(final Context context, String msg) {
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setTitle(msg);
        ab.setPositiveButton(context.getString(R.string.yesWord_Caps), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Needs AdsUtils to be initialized first; getInstance throws otherwise.
                AdsUtils.getInstance().doSmallAdAction(context);

                //Finishing activity (going to previous one)
                dialog.dismiss();
                ((Activity)context).finish();
            }
        });
        // Declining only dismisses the dialog; the activity stays open.
        ab.setNegativeButton(context.getString(R.string.noWord_Caps), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        ab.create().show();
    }

    public static void createExitDialog(final Context context, String msg) {
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setTitle(msg);
        ab.setPositiveButton(context.getString(R.string.yesWord_Caps), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                AdsUtils.getInstance().doSmallAdAction(context);

                //Finishing activity (going to previous one)
                dialog.dismiss();
                ((Activity)context).finish();
            }
        });
        // Same as createSimpleDialog, except that this button reads cancel instead of no.
        ab.setNegativeButton(context.getString(R.string.cancelWord_Caps), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        ab.create().show();
    }

    public static void showComingSoonDialog(Context context) {
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setTitle(context.getResources().getString(R.string.comingSoon));
        ab.setPositiveButton(context.getString(R.string.okWord_Caps), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        ab.create().show();
    }

    public static void createRateCantAdvanceDialog(FragmentManager fragmentManager, Context context) {
        String msg = context.getString(R.string.cantAdvanceToResults);
        SpannableString spannable = new SpannableString(msg);
        // Text after the first period is painted light red; in "Rate first. Then go on", the
        // coloring starts just after "first.". With no period, indexOf gives -1, so the span
        // starts at 0 and the whole message is colored.
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorLightRed)), msg.indexOf(".") + 1, msg.length(), 0);

        // The tag lets the fragment manager find this dialog again.
        SimpleMaterialDialog.createDialog(spannable, false, null).show(fragmentManager, "RateCantAdvanceDialog");
    }
}
