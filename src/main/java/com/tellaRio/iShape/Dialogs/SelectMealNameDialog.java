/*
 * Shows a dialog for picking a meal name, either from the suggested names in a string-array
 * resource that no meal on the working date uses yet, or from the meals already on that date. The
 * meal list is loaded when the fragment object is built, and onCreateDialog builds both button
 * groups from it. Picking any button sends its name to the IOnDialogFinished callback and closes
 * the dialog. The callback is a plain field set through newInstance, so it is lost when the system
 * rebuilds the fragment.
 */
package com.tellaRio.iShape.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.annimon.stream.Stream;
import com.tellaRio.iShape.CustomViews.CustomDialogButton;
import com.tellaRio.iShape.Database.MealsDBHelper;
import com.tellaRio.iShape.Models.Meal;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class SelectMealNameDialog extends DialogFragment {
    public static final String TAG = "SelectMealNameDialog";

    /**
     * Read once, when the fragment object is constructed, so meals added to the working date
     * afterwards are not shown. Both the suggestion filter and the previous-meals buttons use this
     * same list.
     */
    ArrayList<Meal> meals = MealsDBHelper.getAllMealsInWorkingDate();

    LinearLayout ourSuggestionLayout, previousMealsLayout;
    Button negativeButton, positiveButton;
    CustomDialogButton ourSuggestionButton;

    /**
     * With a value of 1, the previous-meals section is hidden only when the working date has no
     * meals at all.
     */
    private static final int MIN_MEALS_SIZE_FOR_VISIBILITY = 1;

    /**
     * Set by both setContext and onAttach; onAttach runs before onCreateDialog, so the buttons
     * built there get the attached context.
     */
    private Context mContext;

    /**
     * Kept only in memory and not in the arguments Bundle; every button click calls it, so it must
     * be set before the dialog is shown.
     */
    private IOnDialogFinished onDialogFinished;

    public SelectMealNameDialog() {
    }

//    ---//---Overridden//---//---


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system (after a rotation), the dialog has no callback: it closes.
        if (onDialogFinished == null) dismiss();
    }

    /**
     * The views and resources below read mContext; onAttach sets it too.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    public void setOnDialogFinished(IOnDialogFinished onDialogFinished) {
        this.onDialogFinished = onDialogFinished;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); // Giving context to the builder
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_select_meal_name, null); // Obtaining the view of the dialog

        // Must run first, because the two init methods below add buttons to the layouts it looks
        // up.
        initViews(view);

        initOurSuggestionLayout();
        initMealsTodayLayout();

        builder.setView(view);

        final AlertDialog dialog = builder.create();


        // Configuring the dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);

        return dialog;
    }

//    ---//---My Methods//---//---
    private void initViews(View view) {
        ourSuggestionLayout = view.findViewById(R.id.ourSuggestionLayout);
        previousMealsLayout = view.findViewById(R.id.previousMealsLayout);

        negativeButton = view.findViewById(R.id.negativeButton);
        positiveButton = view.findViewById(R.id.positiveButton);
    }

    private void initOurSuggestionLayout() {
        String[] mealStringArr = mContext.getResources().getStringArray(R.array.mealNamesSuggestions);

        // An empty resource array leaves this null, which skips the filter and adds no suggestion
        // buttons.
        ArrayList<String> mealNamesSuggestions = null;
        if (mealStringArr.length != 0) {
            mealNamesSuggestions = new ArrayList<>(Arrays.asList(mealStringArr));
        }

        // Don't suggest meals that we have already registered for today.
        ArrayList<String> mealsTodayStrings = new ArrayList<>();
        for (Meal meal : meals) mealsTodayStrings.add(meal.getMealName());

        if (mealNamesSuggestions != null) {
            // removeAll uses exact, case-sensitive String.equals, so "Lunch" is dropped when today
            // has a meal named "Lunch" but kept for "lunch"; every copy of a duplicate suggestion
            // is removed.
            mealNamesSuggestions.removeAll(mealsTodayStrings);

            for (final String name : mealNamesSuggestions) {
                CustomDialogButton button = new CustomDialogButton(mContext);

                button.setText(name);
                button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The callback is only held in a field, so newInstance is the
                                // way to supply it; without it the dialog closed in onCreate.
                                onDialogFinished.dialogFinished(name);
                                dismiss(); // Closing the dialog when a meal is selected
                            }
                        }
                );

                ourSuggestionLayout.addView(button);
            }
        }
    }

    private void initMealsTodayLayout() {
        // Otherwise one button is added per meal, in list order, so two meals with the same name
        // give two identical buttons.
        if (meals.size() < MIN_MEALS_SIZE_FOR_VISIBILITY) previousMealsLayout.setVisibility(View.GONE);
        else {
            for (final Meal meal : meals) {
                final String mealName = meal.getMealName();

                CustomDialogButton button = new CustomDialogButton(mContext);
                button.setText(mealName);
                button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onDialogFinished.dialogFinished(mealName);
                                dismiss(); // Closing the dialog when a meal is selected
                            }
                        }
                );
                previousMealsLayout.addView(button);
            }
        }
    }

    private boolean doesMealExistsToday(final String mealName) {
        // Checks if a meal with the given name is already registered for the working date
        return Stream.of(meals)
                .anyMatch(x -> x.getMealName().equals(mealName));
    }


//    ---//---Another Overridden//---//---


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }


    @Override
    public void onResume() {
        // The width is computed in integer steps, so a screen width of 1080 gives 1080 / 100 = 10,
        // then 10 * 93 = 930, a little under the exact 93%.
        super.onResume();

        // Make the dialog 93% of the screen width

        getDialog().getWindow().setLayout(Utils.getWidth(mContext) / 100 * 93, ViewGroup.LayoutParams.WRAP_CONTENT);



    }

    /**
     * Sets the context and callback through setters rather than the arguments Bundle, so only a
     * fragment built here has the callback.
     */
    public static SelectMealNameDialog newInstance(Context context, IOnDialogFinished onDialogFinished) {
        SelectMealNameDialog fragment = new SelectMealNameDialog();

        fragment.setContext(context);
        fragment.setOnDialogFinished(onDialogFinished);

        return fragment;
    }

    /**
     * Receives the chosen name, which is either a suggestion string or the name of an existing
     * meal.
     */
    public interface IOnDialogFinished {
        void dialogFinished(String mealName);
    }
}
