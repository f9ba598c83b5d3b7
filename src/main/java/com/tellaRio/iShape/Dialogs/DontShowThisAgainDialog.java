/*
 * Builds on MultipleChoiceMaterialDialog a one-option dialog that records whether the user asked
 * not to see a given prompt again. The constructor adds the prompt's id (shotId) to the arguments
 * bundle created by the superclass constructor. onCreateDialog lets the superclass build the view,
 * then replaces the positive button's action: the box state is saved under that id, passed to the
 * callback, and the dialog is dismissed.
 */
package com.tellaRio.iShape.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.R;

public class DontShowThisAgainDialog extends MultipleChoiceMaterialDialog {
	private static String SHOT_ID = "SHOT_ID";
	private String shotId;
	/** For the system, which makes a shown dialog again after a rotation or a restart. */
	public DontShowThisAgainDialog() {
	}

	/**
	 * The id is added only if the superclass constructor has already set arguments; otherwise the
	 * id is not kept.
	 */
	public DontShowThisAgainDialog(String shotId, String title, OnDialogFinish onDialogFinish){
		super(R.array.dialogDontShowThisAgain, new boolean[]{false}, title, onDialogFinish);
		Bundle args = getArguments();
		if(args != null) {
			args.putString(SHOT_ID, shotId);
			this.setArguments(args);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		Bundle  args = getArguments();
		if(args != null) {
			this.shotId = args.getString(SHOT_ID);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		promptsView.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Box 0 is the only option. A null or empty shotId skips the save, but the state
				// is still reported to the callback.
				boolean isDontShowAgain = checkBoxes.get(0).isChecked();

				if(shotId != null && !shotId.isEmpty()) {
					SharedPreferences.Editor prefs = SharedPreferencesHelper.fetchSharedPrefsEditor(mContext);
					SharedPreferencesHelper.setDontShowThisAgainDialogShot(prefs, shotId, isDontShowAgain);
				}
				onDialogFinish.onFinish(new boolean[] {isDontShowAgain});
				DontShowThisAgainDialog.this.dismiss();
			}
		});

		builder.setView(promptsView);
		return builder.create();
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		this.mContext = context;
	}

}
