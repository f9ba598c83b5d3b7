/*
 * Shows a bottom sheet with three number pickers for the protein, carbs and fats goals, starting
 * at today's stored goals. showNewInstance builds the sheet, passes the picker to focus in its
 * arguments and keeps the OK listener in a field. onCreateView wires the views, fills the pickers
 * and applies the focus. Pressing the positive button writes the three values to
 * UserStatsDBHelper, runs a small ad action and dismisses the sheet. Only after that is the
 * caller's OK listener invoked, so it sees the saved macros.
 */
package com.tellaRio.iShape.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.tellaRio.iShape.CustomViews.FontNumberPicker;
import com.tellaRio.iShape.Database.UserStatsDBHelper;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.AdsUtils;
import com.tellaRio.iShape.Utils.Utils;

public class EditMacrosBottomFragment extends BottomSheetDialogFragment {

    /**
     * Tag used by showNewInstance when adding the sheet to the FragmentManager.
     */
    public static final String TAG = "BottomEditMacros";

    /**
     * Argument key for the picker to focus, holding one of PROTEIN, CARBS or FATS.
     */
    public static final String NumberPickerFocusKey = "NumberPickerFocusKey";
    public static final int PROTEIN = 0;
    public static final int CARBS = 1;
    public static final int FATS = 2;

    /**
     * Upper bound for all three pickers; the lower bound is 1, set in setupNumberPickers.
     */
    private final int MAX_NUM = 999;
    FontNumberPicker proteinNumberPicker, carbsNumberPicker, fatsNumberPicker;
    ImageButton negativeButton, positiveButton;
    private Context mContext;
    /**
     * Called by the positive button after the values are saved and the sheet is dismissed; set
     * through showNewInstance.
     */
    private View.OnClickListener onOkClickListener;

    public void setOnOkClickListener(View.OnClickListener onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_edit_macros, container, false);

        // Init ui.
        proteinNumberPicker = view.findViewById(R.id.proteinNumberPicker);
        carbsNumberPicker = view.findViewById(R.id.carbsNumberPicker);
        fatsNumberPicker = view.findViewById(R.id.fatsNumberPicker);
        negativeButton = view.findViewById(R.id.negativeButton_emb);
        positiveButton = view.findViewById(R.id.positiveButton_emb);

        setupNumberPickers();
        setupOnClickListeners();

        // Applied only after setupNumberPickers, so the pickers already have their range and
        // starting value.
        Utils.fixImmediateNumberPickerChanges(proteinNumberPicker);
        Utils.fixImmediateNumberPickerChanges(carbsNumberPicker);
        Utils.fixImmediateNumberPickerChanges(fatsNumberPicker);

        // Preselect number picker focus if needed.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key gives 0, which is PROTEIN, so protein gets focus by default. Any value
            // outside 0 to 2 matches no case and leaves focus alone.
            int focusOnPicker = bundle.getInt(NumberPickerFocusKey, 0);
            switch (focusOnPicker) {
                case PROTEIN:
                    proteinNumberPicker.requestFocus();
                    break;
                case CARBS:
                    carbsNumberPicker.requestFocus();
                    break;
                case FATS:
                    fatsNumberPicker.requestFocus();
                    break;
            }
        }

        // Set White Navigation Bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only on Android O and above; on older versions the window background is left as it
            // is.
            setWhiteNavigationBar(getDialog());
        }
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private void setupOnClickListeners() {

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeButtonAction();

            }


        });


        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves and dismisses before the external listener runs, so it reads the updated
                // goals from the database.
                positiveButtonAction();

                onOkClickListener.onClick(v);


            }
        });
    }

    /**
     * Setup number pickers range, steps, current values etc.
     */
    private void setupNumberPickers() {
        // Min and max are set before setValue, so the starting goals are clamped into 1 to 999.
        // With wrapping off, a stored goal of 0 shows as 1 and 1200 shows as 999.
        proteinNumberPicker.setMinValue(1);
        carbsNumberPicker.setMinValue(1);
        fatsNumberPicker.setMinValue(1);
        proteinNumberPicker.setMaxValue(MAX_NUM);
        carbsNumberPicker.setMaxValue(MAX_NUM);
        fatsNumberPicker.setMaxValue(MAX_NUM);
        proteinNumberPicker.setWrapSelectorWheel(false);
        carbsNumberPicker.setWrapSelectorWheel(false);
        fatsNumberPicker.setWrapSelectorWheel(false);

        // Get today's macro goals
        int proteinGoalToday = (int) UserStatsDBHelper.getUserProteinGoalToday();
        int carbohydratesGoalToday = (int) UserStatsDBHelper.getUserCarbohydratesGoalToday();
        int fatsGoalToday = (int) UserStatsDBHelper.getUserFatsGoalToday();

        // Set Current values!
        proteinNumberPicker.setValue(proteinGoalToday);
        carbsNumberPicker.setValue(carbohydratesGoalToday);
        fatsNumberPicker.setValue(fatsGoalToday);
    }

    /**
     * Dismisses without writing anything, so the stored goals stay as they were.
     */
    private void negativeButtonAction() {
        dismiss();
    }

    private void positiveButtonAction() {
        // Reads the three picker values exactly as shown, each already inside 1 to 999.
        int newProteinVal = proteinNumberPicker.getValue();
        int newCarbsVal = carbsNumberPicker.getValue();
        int newFatsVal = fatsNumberPicker.getValue();
        UserStatsDBHelper.updateUserMacros(mContext, newProteinVal, newCarbsVal, newFatsVal);
        AdsUtils.getInstance().doSmallAdAction(mContext);
        dismiss();
    }


    /**
     * Navigation Bars color hack
     */
    private void setWhiteNavigationBar(Dialog dialog) {
        // Replaces the window background with two layers: an empty GradientDrawable, and a white
        // rectangle pushed down by the full display height. The white layer therefore only covers
        // the area below the display metrics' height, where the navigation bar sits.
        Window window = dialog.getWindow();

        if (window != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            GradientDrawable dimDrawable = new GradientDrawable();

            GradientDrawable navigationBarDrawable = new GradientDrawable();
            navigationBarDrawable.setShape(GradientDrawable.RECTANGLE);
            navigationBarDrawable.setColor(Color.WHITE);

            Drawable[] layers = {dimDrawable, navigationBarDrawable};

            LayerDrawable windowBackground = new LayerDrawable(layers);
            // Layer index 1 is the white navigationBarDrawable. For example, with heightPixels
            // 1920 it starts 1920 px from the top.
            windowBackground.setLayerInsetTop(1, metrics.heightPixels);

            window.setBackgroundDrawable(windowBackground);
        }
    }

    /**
     * editPos should be PROTEIN, CARBS or FATS and chooses which picker gets focus in
     * onCreateView.
     */
    public static void showNewInstance(FragmentManager fragmentManager, View.OnClickListener onClickListener, int editPos) {
        EditMacrosBottomFragment editMacrosBottomFragment = new EditMacrosBottomFragment();
        editMacrosBottomFragment.setOnOkClickListener(onClickListener);

        Bundle bundle = new Bundle();
        bundle.putInt(NumberPickerFocusKey, editPos);
        editMacrosBottomFragment.setArguments(bundle);
        editMacrosBottomFragment.show(fragmentManager, EditMacrosBottomFragment.TAG);
    }
}
