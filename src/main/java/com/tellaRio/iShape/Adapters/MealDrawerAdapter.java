/*
 * Shows the meals of the working date as RecyclerView cards, each holding a non-scrolling list of
 * its foods and the summed calories and macros. The constructor loads the meal list from
 * MealsDBHelper, and onBindViewHolder queries each meal's foods, builds a FoodAdapter and wires
 * the add, more, save and food-row listeners. Those listeners open dialogs or activities whose
 * callbacks change the database through MealsDBHelper or MealFoodsDBHelper, then update the
 * in-memory meal list, notify the affected positions and ask a MainActivity host to refresh its
 * calories fragment. Positions and food lists are captured at bind time, so every change must
 * rebind the affected items.
 */
package com.tellaRio.iShape.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tellaRio.iShape.Activitys.AddFoodActivity;
import com.tellaRio.iShape.Activitys.MainActivity;
import com.tellaRio.iShape.Activitys.SelectFoodActivity;
import com.tellaRio.iShape.Activitys.UserFoodActivity;
import com.tellaRio.iShape.CustomViews.NonScrollListView;
import com.tellaRio.iShape.Database.MealFoodsDBHelper;
import com.tellaRio.iShape.Database.MealsDBHelper;
import com.tellaRio.iShape.Dialogs.HandleFoodMoveDialog;
import com.tellaRio.iShape.Dialogs.MealThreeDotsMenu;
import com.tellaRio.iShape.Enums.CallFrom;
import com.tellaRio.iShape.Enums.MacroValuesFor;
import com.tellaRio.iShape.Enums.MeasurementUnit;
import com.tellaRio.iShape.Fragments.CaloriesFragment;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.Models.Food;
import com.tellaRio.iShape.Models.Meal;
import com.tellaRio.iShape.Models.MealFood;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.AdsUtils;
import com.tellaRio.iShape.Utils.FoodUtils;
import com.tellaRio.iShape.Utils.LogUtils;
import com.tellaRio.iShape.Utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Each item is one Meal from the meals list; its foods are not cached here but fetched from
 * MealFoodsDBHelper on every bind.
 */
public class MealDrawerAdapter extends RecyclerView.Adapter<MealDrawerAdapter.ViewHolder> {
    //region Members
    public static final String TAG = "MealDrawerAdapter";
    /**
     * Used for dialogs, toasts, resources and starting activities; the same object as
     * mContextActivity.
     */
    private Context mContext;
    private FragmentActivity mContextActivity;
    private ArrayList<Meal> meals;
    /**
     * Shared by all meal cards, so a food click in any meal blocks clicks in every meal until the
     * cooldown in onFoodItemClick resets it.
     */
    private boolean canClickLvItem = true;
    /**
     * Used only for macro values below 1 in onBindViewHolder; larger values are truncated to whole
     * numbers instead.
     */
    DecimalFormat df;

    //endregion
    public static final int CODE_DELTE = 1;
    /**
     * These codes arrive through OnRecyclerViewNeedsUpdate.updateRecyclerView from the three-dots
     * menu and select the branch in moreButtonAction; any other code is ignored there.
     */
    public static final int CODE_MEALS_MOVED_UP = 2;
    public static final int CODE_MEALS_MOVED_DOWN = 3;

    //region Constructor
    public MealDrawerAdapter(Context context) {
        mContext = context;
        // The context must be a FragmentActivity or this cast throws ClassCastException; the
        // fragment managers used by the dialogs come from it.
        mContextActivity = (FragmentActivity) mContext;
        // Loaded once here; it is reloaded later only by updateCaloriesFragmentViews(true),
        // moveMealUp and moveMealDown, and otherwise edited in place.
        meals = MealsDBHelper.getAllMealsInWorkingDate();
        df = Utils.getLocaleSafeFormat(1);
    }
    //endregion

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_meal_new, parent, false);
        return new ViewHolder(view);
    }

    /**
     * With refreshMeals true the meal list is re-read first, so positions passed to later notify
     * calls refer to the reloaded order.
     */
    private void updateCaloriesFragmentViews(boolean refreshMeals) {
        if (refreshMeals) meals = MealsDBHelper.getAllMealsInWorkingDate();

        // For any other host only the list reload happens; no fragment update is requested.
        if (mContext instanceof MainActivity) {
            // update app views
            ((MainActivity) mContext).requestCaloriesFragmentUpdate(false); // Don't do ad just yet, do it on each specified function
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int mealPos) {
        // Start of a timing measurement that is logged at the end of the bind.
        long time = System.nanoTime();
        final Meal currentMeal = meals.get(mealPos);
        final int mealId = currentMeal.getMealId();

        //region Create listView adapter
        final ArrayList<MealFood> currentMealFoods = MealFoodsDBHelper.getMealFoods(mealId);
        // A new adapter is created on every bind, so rebinding a position is how a changed food
        // list becomes visible.
        FoodAdapter adapter = new FoodAdapter(mContext, currentMealFoods);
        holder.mNonScrollListView.setAdapter(adapter);
        //endregion

        //region Variables
        final Food mealMacros = getMealMacros(currentMeal.getMealName(), currentMealFoods);
        //endregion

        //region Buttons functionality

        //region Add button
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The meal name tells the food picker which meal the new food belongs to.
                Intent activityStartIntent = SelectFoodActivity.getActivityStartIntent(mContextActivity, currentMeal.getMealName());

                // The result comes back through MainActivity's launcher; under any other host this
                // click does nothing.
                if (mContextActivity instanceof MainActivity) {
                    ((MainActivity) mContextActivity).onFinishedAddFood.launch(activityStartIntent);
                }
            }
        });
        //endregion

        //region More button
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the meal position and food list captured when this holder was bound.
                moreButtonAction(holder, mealId, mealPos, currentMeal.getMealName(), currentMealFoods);
            }
        });
        //endregion

        //region Save button
        holder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the totals computed at bind time, so they match what the card currently
                // shows.
                saveMealAction(mealMacros);
            }
        });
        //endregion

        //endregion

        //region NonScrollListView Setup

        //region Regular click
        holder.mNonScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the food's index in currentMealFoods, which the FoodAdapter was
                // built from.
                onFoodItemClick(currentMealFoods, mealId, position);
            }
        });
        //endregion

        //region Long click
        holder.mNonScrollListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press so the regular item click does not also
                // fire.
                openOnFoodItemLongClickDialog(currentMealFoods, mealId, mealPos, position);
                return true;
            }
        });
        //endregion

        //endregion

        //region Bind data
        holder.mMealName.setText(currentMeal.getMealName());
        // Calories are truncated, not rounded: 249.8 shows as 249.
        holder.mMealCalories.setText(String.valueOf((int) mealMacros.getCalories()));

        // Values below 1 are formatted locale-safe with a decimal, the rest are shown as whole numbers
        String protein = (mealMacros.getProtein() < 1 ? df.format(mealMacros.getProtein()) : String.valueOf((int) mealMacros.getProtein()));
        // For example, 0.45 g goes through df, while 12.9 g is cast to int and shows as 12.
        String carbs = (mealMacros.getCarbohydrates() < 1 ? df.format(mealMacros.getCarbohydrates()) : String.valueOf((int) mealMacros.getCarbohydrates()));
        String fats = (mealMacros.getFats() < 1 ? df.format(mealMacros.getFats()) : String.valueOf((int) mealMacros.getFats()));

        holder.mMealProtein.setText(protein + " " + mContext.getString(R.string.gramsWordShort));
        holder.mMealCarbs.setText(carbs + " " + mContext.getString(R.string.gramsWordShort));
        holder.mMealFats.setText(fats + " " + mContext.getString(R.string.gramsWordShort));
        //endregion

        time = System.nanoTime() - time;
        // Integer division by 1,000,000 turns the nanosecond difference into whole milliseconds.
        LogUtils.d("TIME_TAG", "RecyclerviewMealAdapter meal pos: " + mealPos + " setup time: " + time / 1000000);
    }

    @Override
    public int getItemCount() {
        return meals.size();
    }

    /**
     * Gets the actual meal object position by its ID
     * @param id the database ID of the meal
     * @return the position of the meal in the RecyclerView, -1 if not found
     */
    public int getPosById(long id) {
        // Linear scan returning the first meal with a matching ID.
        for (int i = 0; i < meals.size(); i++) {
            if (meals.get(i).getMealId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Holds the card's views, looked up once per created view so binding only sets text and
     * listeners.
     */
    @SuppressLint("ClickableViewAccessibility")
    public class ViewHolder extends RecyclerView.ViewHolder {
        //region Members
        TextView mMealName;
        TextView mMealCalories;
        TextView mMealProtein;
        TextView mMealCarbs;
        TextView mMealFats;
        NonScrollListView mNonScrollListView;
        ImageButton addButton;
        ImageButton moreButton;
        ImageButton saveButton;
        //endregion

        //region Constructor
        public ViewHolder(View itemView) {
            super(itemView);

            mMealName = itemView.findViewById(R.id.mealName);
            mMealCalories = itemView.findViewById(R.id.mealCalories);
            mMealProtein = itemView.findViewById(R.id.mealProtein);
            mMealCarbs = itemView.findViewById(R.id.mealCarbs);
            mMealFats = itemView.findViewById(R.id.mealFats);
            mNonScrollListView = itemView.findViewById(R.id.mealListView);
            addButton = itemView.findViewById(R.id.add_btn);
            moreButton = itemView.findViewById(R.id.more_btn);
            // Only the short click on the more button opens the menu.
            moreButton.setLongClickable(false);
            saveButton = itemView.findViewById(R.id.save_btn);
            // Needed for the long-press dialog set up in onBindViewHolder.
            mNonScrollListView.setLongClickable(true);
        }
        //endregion
    }

    //region Utils

    private void onFoodItemClick(ArrayList<MealFood> mealFoods, int mealId, int position) {
        // A click during the cooldown is dropped silently.
        if (canClickLvItem) {
            this.canClickLvItem = false;
            MealFood originMealFood = mealFoods.get(position);
            // The stored food is rescaled to the amount and unit saved in the meal, so the editor
            // opens with the values the user entered.
            Food modifiedFood = FoodUtils.calculateMacrosByAmount(originMealFood.getUnitAmount(), originMealFood.getMeasurementUnit(), originMealFood.getOriginalFood());
            // The meal ID travels with the food so AddFoodActivity can tell which meal entry it
            // edits.
            modifiedFood.setMealId(mealId);
            Intent activityStartIntent = AddFoodActivity.getActivityStartIntent(mContextActivity, CallFrom.EXISTING_FOOD, modifiedFood, null);
            if (mContextActivity instanceof MainActivity) {
                ((MainActivity) mContextActivity).onFinishedAddFood.launch(activityStartIntent);
            }
            // The no-argument Handler posts to the calling thread's looper, here the UI thread
            // that delivered the click, so the flag is reset on that same thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    canClickLvItem = true;
                }
            }, MainActivity.LIST_VIEW_ITEM_COOLDOWN); // Prevent the user from spamming clicks
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void openOnFoodItemLongClickDialog(ArrayList<MealFood> currentMealFoods, final int mealId, final int mealPos, final int foodPos) {
        // Item order in the list below fixes the which values: 0 edit, 1 duplicate, 2 move, 3
        // delete.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final Resources res = mContext.getResources();

        final MealFood mealFood = currentMealFoods.get(foodPos);
        // Computed up front only so case 3 can read the food's database type.
        final Food food = FoodUtils.calculateMacrosByAmount(mealFood.getUnitAmount(), mealFood.getMeasurementUnit(), mealFood.getOriginalFood());
        food.setMealId(mealId);

        SpannableString deleteBtnTxt = new SpannableString(res.getString(R.string.deleteFood));
        // Colours only the delete entry's label; the other three stay plain strings.
        deleteBtnTxt.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorLightRed)), 0, deleteBtnTxt.length(), 0);

        builder.setItems(new CharSequence[]{res.getString(R.string.editFood),
                        res.getString(R.string.duplicateToOtherMeal), res.getString(R.string.moveToOtherMeal),
                        deleteBtnTxt},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Editing reuses the click path, including its cooldown.
                                onFoodItemClick(currentMealFoods, mealId, foodPos);
                                break;
                            case 1:
                                // After the food is duplicated into another meal, the meal list is
                                // reloaded and both the target card and this card are rebound so
                                // their food lists and totals are re-queried.
                                HandleFoodMoveDialog.newInstance(mContext, currentMealFoods.size(), mealFood, HandleFoodMoveDialog.MovementType.DuplicateFood, new HandleFoodMoveDialog.OnMoveFoodDialogFinished() {
                                            @Override
                                            public void updateRecyclerView(int targetMealPosition) {
                                                updateCaloriesFragmentViews(true); // Update food duplicated to new meal

                                                // Update target meal, then source meal
                                                notifyItemChanged(targetMealPosition);
                                                notifyItemChanged(mealPos);
                                            }
                                        })
                                        .show(mContextActivity.getFragmentManager(), HandleFoodMoveDialog.TAG);
                                break;
                            case 2:
                                // Same refresh as the duplicate case; the source card is rebound
                                // so the moved food disappears from it.
                                HandleFoodMoveDialog.newInstance(mContext, currentMealFoods.size(), mealFood, HandleFoodMoveDialog.MovementType.MoveFood, new HandleFoodMoveDialog.OnMoveFoodDialogFinished() {
                                            @Override
                                            public void updateRecyclerView(int targetMealPosition) {
                                                updateCaloriesFragmentViews(true); // Update food moved to new meal

                                                // Update target meal, then source meal
                                                notifyItemChanged(targetMealPosition);
                                                notifyItemChanged(mealPos);
                                            }
                                        })
                                        .show(mContextActivity.getFragmentManager(), HandleFoodMoveDialog.TAG);
                                break;
                            case 3:
                                // The ordinal of the food's database type identifies which table
                                // the food came from when its row is removed.
                                deleteMealFood(currentMealFoods, mealId, mealPos, foodPos, food.getDBType().ordinal());
                                break;
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        // No cancel button is added; dismissing the dialog leaves everything unchanged.
        alertDialog.show(); // Show created dialog
    }

    private void saveMealAction(Food mealMacros) {
        // The meal totals are saved as a single serving of a user food.
        mealMacros.setAmount(1);
        Intent i = new Intent(mContext, UserFoodActivity.class);
        i.putExtra(UserFoodActivity.SELECTED_FOOD_EXTRA, mealMacros);
        // CLASS_EXTRA carries this adapter's TAG so UserFoodActivity can tell where it was started
        // from.
        i.putExtra(UserFoodActivity.CLASS_EXTRA, TAG);
        mContext.startActivity(i);
    }

    /**
     * Starts from an all-zero Food, adds each food rescaled to its stored amount, and sums the
     * foods' weight in grams. For two foods of 100 g and 50 g the weight is 150 g, which is then
     * converted to the user's preferred unit for the returned Food.
     */
    private Food getMealMacros(String mealName, ArrayList<MealFood> mealFoods) {
        Food mealMacros = new Food(
                mealName,
                0,
                0,
                0,

                0,
                0,
                0,
                0,

                0,
                0,
                0,
                0,
                MeasurementUnit.SERVING.name(),

                MacroValuesFor.SERVING,
                -1,
                Food.DBType.USER_CREATED_FOODS_DB
        );


        // Add up each food in the list
        double meal_amount = 0;
        for (MealFood mealFood :
                mealFoods) {
            Food modifiedFood = FoodUtils.calculateMacrosByAmount(mealFood.getUnitAmount(), mealFood.getMeasurementUnit(), mealFood.getOriginalFood());
            // addFood accumulates every macro of the rescaled food into the running totals.
            mealMacros.addFood(modifiedFood);

            meal_amount += FoodUtils.convertAmountToGrams(mealFood.getUnitAmount(), mealFood.getMeasurementUnit(), mealFood.getOriginalFood());
        }

        // Read on each bind, so a preference change shows up the next time the card is bound.
        MeasurementUnit userMUPreference = SharedPreferencesHelper.getMeasurementUnitPreference(SharedPreferencesHelper.fetchSharedPrefs(mContext));
        double meal_amount_user_preffered = FoodUtils.convertGramsToPrefAmount(meal_amount, userMUPreference.name());

        // A fresh Food is built because the accumulator was created with a zero amount and serving
        // unit; this copy carries the totals together with the converted weight and preferred
        // unit.
        return new Food(
                mealName,
                mealMacros.getCalories(),
                mealMacros.getProtein(),
                mealMacros.getCarbohydrates(),

                mealMacros.getFats(),
                mealMacros.getSugars(),
                mealMacros.getFiber(),
                mealMacros.getSaturatedFats(),

                mealMacros.getTransFats(),
                mealMacros.getCholesterol(),
                mealMacros.getSodium(),
                meal_amount_user_preffered,
                userMUPreference.name(),

                MacroValuesFor.SERVING,
                -1,
                Food.DBType.USER_CREATED_FOODS_DB
        );
    }

    /**
     * Lets the calories fragment update its empty-state view after meals are added or removed;
     * nothing happens if the fragment is null.
     */
    private void handleEmptyState() {
        // For mainActivity only
        CaloriesFragment caloriesFragment = ((MainActivity) mContextActivity).getCaloriesFragment();
        if (caloriesFragment != null) caloriesFragment.updateEmptyState();
    }
    //endregion

    //region DBController
    @SuppressLint("NotifyDataSetChanged")
    public void addMeal(long mealId) {
        // The ID is cast to int for this lookup, unlike handleDuplicateMeal, which passes the
        // long.
        Meal newMeal = MealsDBHelper.getMeal((int) mealId);

        // A null result leaves the list and views unchanged.
        if (newMeal != null) {
            meals.add(newMeal);
            // The meal was just appended, so indexOf returns the last position.
            notifyItemInserted(meals.indexOf(newMeal));
            handleEmptyState();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void removeMeal(long mealId, int mealPos) {
        // The database row is removed before the in-memory list so the reload in
        // updateCaloriesFragmentViews(true) agrees with the list.
        MealsDBHelper.removeMeal(mContext, mealId);
        this.meals.remove(mealPos);
        notifyItemRemoved(mealPos);
        // Later cards shift up by one; rebinding them from mealPos refreshes the positions their
        // listeners captured.
        notifyItemRangeChanged(mealPos, getItemCount());
        updateCaloriesFragmentViews(true); // Remove meal from view, no ad
        // The ad action runs on every meal removal, including when it comes from deleting the last
        // food.
        AdsUtils.getInstance().doSmallAdAction(mContext); // Ad per delete
        handleEmptyState();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void deleteMealFood(ArrayList<MealFood> currentMealFoods, int mealId, int mealPos, int foodPos, int originatingDB) {
        // With two or more foods only that row is removed; deleting the only food removes the
        // whole meal, so no empty meal remains.
        if (currentMealFoods.size() > 1) { // Remove from DB
            MealFoodsDBHelper.removeFoodInMeal(mealId, currentMealFoods.get(foodPos).getFoodId(), originatingDB);
            // Rebinding the card re-queries its foods, which drops the deleted row and recomputes
            // the totals.
            notifyItemChanged(mealPos);
            updateCaloriesFragmentViews(false); // Update meal calories count, no ad
            AdsUtils.getInstance().doSmallAdAction(mContext);
        } else { // Last food in the meal, remove entire meal
            removeMeal(mealId, mealPos);
        }
        handleEmptyState();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void moveMealUp(long mealId, int mealPos) {
        // moveMealUp reports whether the move happened, for example false when the meal cannot
        // move up.
        if (MealsDBHelper.moveMealUp(mealId)) { // success
            Toast.makeText(mContext, R.string.movedSuccessfully, Toast.LENGTH_SHORT).show();

            // Reloaded so positions follow the new order from the database before the two swapped
            // cards are rebound.
            this.meals = MealsDBHelper.getAllMealsInWorkingDate();
            // Update meals positions
            notifyItemChanged(mealPos);
            // For mealPos 2 this rebinds positions 2 and 1, the two meals that traded places.
            notifyItemChanged(mealPos - 1);
        } else {
            Toast.makeText(mContext, R.string.cantMoveMeal, Toast.LENGTH_SHORT).show();
        }
        // Runs whether the move succeeded or not.
        AdsUtils.getInstance().doSmallAdAction(mContext);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void moveMealDown(long mealId, int mealPos) {
        if (MealsDBHelper.moveMealDown(mealId)) { // success
            Toast.makeText(mContext, R.string.movedSuccessfully, Toast.LENGTH_SHORT).show();

            this.meals = MealsDBHelper.getAllMealsInWorkingDate();
            // Update moved meal positions
            notifyItemChanged(mealPos);
            // For mealPos 2 this rebinds positions 2 and 3.
            notifyItemChanged(mealPos + 1);
        } else {
            Toast.makeText(mContext, R.string.cantMoveMeal, Toast.LENGTH_SHORT).show();
        }
        AdsUtils.getInstance().doSmallAdAction(mContext);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void editMealName(long mealId, int mealPos, String newMealName) {
        // The database is updated, then the cached Meal, so the rebind shows the new name without
        // reloading the list.
        MealsDBHelper.updateMealName(mealId, newMealName);
        this.meals.get(mealPos).setMealName(newMealName);
        notifyItemChanged(mealPos);
        Toast.makeText(mContext, mContext.getString(R.string.mealNameChangedSuccessfuly, newMealName), Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void handleDuplicateMeal(String oldMealName, String newMealName, ArrayList<MealFood> mealFoods) {
        // The new meal is inserted with the same foods as the source; the returned ID is used to
        // read the saved row back.
        long insertedMealId = MealsDBHelper.insertMeal(newMealName, mealFoods, false);
        Meal insertedMeal = MealsDBHelper.getMeal(insertedMealId);
        // Appended, so the duplicate appears after all existing meals in the list.
        this.meals.add(insertedMeal);
        notifyItemInserted(meals.indexOf(insertedMeal));
        // The list is not reloaded here since the new meal was already appended by hand.
        updateCaloriesFragmentViews(false);
        Toast.makeText(mContext, mContext.getString(R.string.mealDuplicatedSuccessfuly, oldMealName), Toast.LENGTH_SHORT).show();
    }
    //endregion

    //region ThreeDotsDialogHandler
    public interface OnRecyclerViewNeedsUpdate {
        /**
         * Receives one of the CODE_ constants.
         */
        void updateRecyclerView(int code);

        /**
         * Called with the name the user entered; the adapter updates the database and the card.
         */
        void updateMealName(String newMealName);

        /**
         * Called with the name for the copy; the source meal's foods are duplicated under it.
         */
        void duplicateMeal(String newMealName);
    }

    private void moreButtonAction(ViewHolder holder, final long mealId, final int mealPos, final String mealName, final ArrayList<MealFood> mealFoods) {
        // The menu is anchored to this card's more button; its callbacks close over the meal ID,
        // position, name and foods captured at bind time.
        new MealThreeDotsMenu(mContext, mContextActivity.getSupportFragmentManager(), holder.moreButton, mealName, new OnRecyclerViewNeedsUpdate() {
            @Override
            public void updateRecyclerView(int code) {
                // Codes other than the three constants fall through and change nothing.
                switch (code) {
                    case CODE_DELTE:
                        removeMeal(mealId, mealPos);
                        break;
                    case CODE_MEALS_MOVED_UP:
                        moveMealUp(mealId, mealPos);
                        break;
                    case CODE_MEALS_MOVED_DOWN:
                        moveMealDown(mealId, mealPos);
                        break;
                }
            }

            @Override
            public void updateMealName(String newMealName) {
                editMealName(mealId, mealPos, newMealName);
            }

            @Override
            public void duplicateMeal(String newMealName) {
                handleDuplicateMeal(mealName, newMealName, mealFoods);
            }
        });
    }
    //endregion

}
