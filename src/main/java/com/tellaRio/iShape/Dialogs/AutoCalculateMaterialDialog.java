/*
 * Shows a dialog of check boxes, one per string in a resource array passed to the constructor, and
 * keeps their states in the auto-calculate flags in shared preferences. The array resource id
 * travels in the fragment arguments. onCreateDialog inflates the layout, then addMultiChoiceItems
 * builds each box and sets it from getAutoCalculate by its position. The positive button writes
 * every box's state through setAutoCalculate, calls the OnDialogFinish callback and dismisses; the
 * negative button dismisses without saving. Positions 0, 1 and 2 map to the calorie goal, macros
 * and water goal keys.
 */
package com.tellaRio.iShape.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.Other.MaterialCheckBox;
import com.tellaRio.iShape.R;

import java.util.ArrayList;

public class AutoCalculateMaterialDialog extends DialogFragment {
	private static String ARRAY_RES = "ARRAY_RES";
	Context mContext;
	View promptsView;
	LinearLayout contentLayout;
	TextView title;
	/**
	 * Filled in array order, so a box's index is also its preference slot in getAutoCalculate and
	 * setAutoCalculate.
	 */
	ArrayList<MaterialCheckBox> checkBoxes;

	/**
	 * Held only in this field, not in the arguments, so it is set only when the constructor runs.
	 */
	OnDialogFinish onDialogFinish;

	public AutoCalculateMaterialDialog(int arrayRes, OnDialogFinish onDialogFinish) {
		Bundle args = new Bundle();
		args.putInt(ARRAY_RES, arrayRes);
		this.setArguments(args);
		setOnDialogFinish(onDialogFinish);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// Kept for the string, resource and preference lookups, which all run after attach.
		this.mContext = context;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle  args = getArguments();
		// -1 marks "no array", which makes addMultiChoiceItems add no boxes.
		int arrayRes = -1;
		if(args != null)
			arrayRes = args.getInt(ARRAY_RES);
		// Recreated on each call, so boxes from an earlier build of the dialog do not stay in the
		// list.
		checkBoxes = new ArrayList<>();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		promptsView = getActivity().getLayoutInflater().inflate(R.layout.dialog_material,null);
		contentLayout = promptsView.findViewById(R.id.content);
		title = promptsView.findViewById(R.id.title);
		title.setText(mContext.getString(R.string.scgTitle));
		promptsView.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AutoCalculateMaterialDialog.this.dismiss();
			}
		});
		promptsView.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Box i is saved under preference slot i; boxes past index 2 have no key and are
				// not saved.
				for (int i = 0; i < checkBoxes.size(); i++) {
					boolean wasChecked = checkBoxes.get(i).isChecked();
					setAutoCalculate(i, wasChecked);
				}
				onDialogFinish.onFinish();
				AutoCalculateMaterialDialog.this.dismiss();

			}
		});
		builder.setView(promptsView);
		// Must run after contentLayout is found above, because the boxes are added into it.
		addMultiChoiceItems(arrayRes);
		return builder.create();
	}

	/**
	 * For array entry i, adds box i and starts it from preference slot i. For an array of four
	 * strings, the fourth box has no slot, so getAutoCalculate gives false and it starts
	 * unchecked.
	 */
	public void addMultiChoiceItems(int arrayRes) {
		if (arrayRes == -1) {
			return ;
		}
		String[] array = mContext.getResources().getStringArray(arrayRes);
		int i=0;
		for (String s : array) {
			checkBoxes.add(createCheckBox(s));
			boolean previousBool = getAutoCalculate(i);
			checkBoxes.get(i).setChecked(previousBool);
			contentLayout.addView(checkBoxes.get(i));
	        i++;
		}
	}

	/**
	 * Reads the stored flag for position 0, 1 or 2; any other index returns false.
	 */
	private boolean getAutoCalculate(int index) {
		boolean val = false;
		SharedPreferences prefs = SharedPreferencesHelper.fetchSharedPrefs(mContext);

		switch (index) {
			//First option selection
			case 0:
				val = SharedPreferencesHelper.getAutoCalculateValue(prefs, SharedPreferencesHelper.AUTO_CALCULATE_CALORIE_GOAL);
				break;
			//Second option selection
			case 1:
				val = SharedPreferencesHelper.getAutoCalculateValue(prefs, SharedPreferencesHelper.AUTO_CALCULATE_MACROS);
				break;

			//Third option selection
			case 2:
				val = SharedPreferencesHelper.getAutoCalculateValue(prefs, SharedPreferencesHelper.AUTO_CALCULATE_WATER_GOAL);
				break;
		}

		return val;
	}

	/**
	 * Writes value under the key for position 0, 1 or 2. For other indexes the key stays empty and
	 * nothing is written.
	 */
	private void setAutoCalculate(int index, boolean value) {
		String key = "";
		SharedPreferences prefs = SharedPreferencesHelper.fetchSharedPrefs(mContext);
		switch (index) {
			//First option selection
			case 0:
				key = SharedPreferencesHelper.AUTO_CALCULATE_CALORIE_GOAL;
				break;
			//Second option selection
			case 1:
				key = SharedPreferencesHelper.AUTO_CALCULATE_MACROS;
				break;

			//Third option selection
			case 2:
				key = SharedPreferencesHelper.AUTO_CALCULATE_WATER_GOAL;
				break;
		}

		if (!key.isEmpty()) {
			SharedPreferencesHelper.setAutoCalculateValue(prefs.edit(), key, value);
		}
	}

	public void setOnDialogFinish(OnDialogFinish onDialogFinish) {
		this.onDialogFinish = onDialogFinish;
	}

	public interface OnDialogFinish {
		void onFinish();
	}

	/**
	 * Builds a box labeled with title in the montserrat font, whose click listener flips its
	 * checked state.
	 */
	private MaterialCheckBox createCheckBox(String title) {
		MaterialCheckBox materialCheckBox = new MaterialCheckBox(mContext, null,0);
		materialCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				materialCheckBox.setChecked(!materialCheckBox.isChecked());

			}
		});
		materialCheckBox.setFont(R.font.montserrat);
		materialCheckBox.setValue(title);
		return materialCheckBox;
	}
}
