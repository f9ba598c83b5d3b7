/*
 * Lets the user pick one of today's meals and then either moves a meal food to it or duplicates
 * the food there. newInstance puts the context and callback in fields, and the food, a size value
 * and the MovementType in the arguments; onCreate reads the arguments back. onCreateDialog titles
 * the list by movement type and fills it from MealsDBHelper.getAllMealsNamesToday. A tap maps its
 * position to a meal id and runs the matching action, which writes through MealFoodsDBHelper,
 * reports the position to the callback on success and shows a toast either way. It extends the
 * framework android.app.DialogFragment.
 */
package com.tellaRio.iShape.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.tellaRio.iShape.Database.MealFoodsDBHelper;
import com.tellaRio.iShape.Database.MealsDBHelper;
import com.tellaRio.iShape.Models.MealFood;
import com.tellaRio.iShape.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A dialog used to move or duplicate a food item between meals
 */
public class HandleFoodMoveDialog extends DialogFragment {
    public static final String TAG = "HandleFoodMoveDialog";
    public static String foodKey = "ARG_MEAL_POS";
    public static String mealFoodsSizeKey = "ARG_FOOD_POS";
    public static String movementTypeKey = "ARG_MOVE_TYPE";

    private Context mContext;
    private OnMoveFoodDialogFinished onMoveFoodDialogFinished;
    MealFood mealFood;
    int mealFoodsSize;
    /**
     * Passed through the arguments with putSerializable; Java enums are Serializable, so
     * getSerializable returns the same constant.
     */
    public enum MovementType{MoveFood, DuplicateFood};
    MovementType movementType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments is used without a null check, so the instance must come from newInstance.
        // getInt reads back the Integer that newInstance boxed with putSerializable.
        mealFoodsSize = args.getInt(mealFoodsSizeKey);
        mealFood = (MealFood) args.getSerializable(foodKey);
        movementType = (MovementType) args.getSerializable(movementTypeKey);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setOnDialogFinishCallback(OnMoveFoodDialogFinished onMoveFoodDialogFinished) {
        this.onMoveFoodDialogFinished = onMoveFoodDialogFinished;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Filled with the food's name; for DuplicateFood the duplicateFoodTo text is shown
        // instead.
        String moveFoodToTitle = String.format(getString(R.string.moveFoodTo), mealFood.getOriginalFood().getName());
        String toDisplay = moveFoodToTitle;
        if(movementType.equals(MovementType.DuplicateFood)) {
            toDisplay = String.format(getString(R.string.duplicateFoodTo), mealFood.getOriginalFood().getName());
        }
        // A LinkedHashMap keeps insertion order, so list positions line up with the order of
        // keySet in the click handler.
        final LinkedHashMap<Integer, String> mealIdNames = MealsDBHelper.getAllMealsNamesToday();
        CharSequence[] charSequences = mealIdNames.values().toArray(new CharSequence[0]);
        builder.setTitle(toDisplay)
                .setItems(charSequences, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finds the meal id at position which. The same position is passed on as
                        // targetMealPosition.
                        ArrayList<Integer> keysArray = new ArrayList<>(
                                mealIdNames.keySet());
                        // Example: with meals {4: "Lunch", 9: "Dinner"}, tapping position 1 gives
                        // mealId 9 and mealName "Dinner", and the callback later receives 1.
                        for (int i = 0; i < keysArray.size(); i++) {
                            if (i == which) {
                                int mealId = keysArray.get(i);
                                String mealName = mealIdNames.get(mealId);
                                if(movementType.equals(MovementType.MoveFood))
                                    moveToOtherMealAction(mealFoodsSize, mealId, which, mealName);
                                else if(movementType.equals(MovementType.DuplicateFood))
                                    duplicateToOtherMealAction(mealId, which, mealName);
                            }
                        }
                    }
                });

        return builder.create();
    }

    /**
     * Reassigns the food to mealId through updateMealFoodMealId, passing the size value along. On
     * true the callback gets the tapped position and a short toast confirms; on false a long toast
     * names the target meal and the callback is not called.
     */
    private void moveToOtherMealAction(int mealFoodsSize, int mealId, int position, String mealName) {
        // Do update here.
        boolean result = MealFoodsDBHelper.updateMealFoodMealId(mContext, mealFoodsSize, mealFood, mealId);
        if (result) {
            onMoveFoodDialogFinished.updateRecyclerView(position);
            Toast.makeText(mContext, getString(R.string.foodMovedSuccessfully),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, getString(R.string.selectDifferentMeal, mealName),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inserts the same MealFood under mealId. Success and failure are handled as in
     * moveToOtherMealAction, with the duplicate messages.
     */
    private void duplicateToOtherMealAction(int mealId, int position, String mealName) {
        // Do insert here.
        boolean result = MealFoodsDBHelper.insertMealFood(mealId, mealFood);
        if (result) {
            onMoveFoodDialogFinished.updateRecyclerView(position);
            Toast.makeText(mContext, getString(R.string.foodDuplicatedSuccessfully),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, getString(R.string.selectDifferentMealDupe, mealName),
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The context and callback are set in fields, not arguments. Only instances built here have
     * them, and the click actions need both.
     */
    public static HandleFoodMoveDialog newInstance(Context context, int mealFoodsSize, MealFood mealFood,
                                                   MovementType movementType, OnMoveFoodDialogFinished callback) {
        HandleFoodMoveDialog handleFoodMove = new HandleFoodMoveDialog();
        handleFoodMove.setContext(context);
        handleFoodMove.setOnDialogFinishCallback(callback);

        Bundle args = new Bundle();
        args.putSerializable(mealFoodsSizeKey, mealFoodsSize);
        args.putSerializable(foodKey, mealFood);
        args.putSerializable(movementTypeKey, movementType);
        handleFoodMove.setArguments(args);
        return handleFoodMove;
    }

    public interface OnMoveFoodDialogFinished {
        /**
         * Receives the tapped list position, not the meal id.
         */
        void updateRecyclerView(int targetMealPosition);
    }
}
