/*
 * Backs a RecyclerView of foods split into sections, each introduced by a String header row:
 * user-created foods first (only when any exist), then regular foods, both loaded from
 * FoodsDBHelper when the adapter is built. All edits go to the master list items, while binding,
 * counting and clicks read filteredItems, which FoodFilter rebuilds from items on each search.
 * Add, update and remove change the master list and send fine-grained notices only while no search
 * has replaced the shown list. They then re-run the last search so the display picks up the
 * change.
 */
package com.tellaRio.iShape.Adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.tellaRio.iShape.Database.FoodsDBHelper;
import com.tellaRio.iShape.Enums.MeasurementUnit;
import com.tellaRio.iShape.Interfaces.ISelectFoodRecyclerOnClick;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.Models.Food;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.FoodUtils;
import com.tellaRio.iShape.Utils.LogUtils;
import com.tellaRio.iShape.Utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SelectFoodMultiViewAdapter extends RecyclerView.Adapter implements Filterable {
    private static final String TAG = "SelectFoodMultiViewAdapter";

    private Activity activity;
    private Context mContext;
    /**
     * Master list in display order; a String element is a section header and every other element
     * is a Food, which is how getItemViewType and the filter tell rows apart.
     */
    private ArrayList<Object> items;
    /**
     * Rows currently shown. This is the same object as items until the first filter run; each
     * publishResults then swaps in a new list, and the identity checks in the mutators depend on
     * that.
     */
    private ArrayList<Object> filteredItems;
    private ISelectFoodRecyclerOnClick onClickInterface;
    private DecimalFormat decimalFormat;
    private int userCreatedFoodsCount = 0;

    /**
     * Read once in the constructor, so a later change of the unit preference shows only in a newly
     * built adapter.
     */
    MeasurementUnit preference;
    String[] availableFoodMeasurementUnits;
    private FoodFilter mFilter = new FoodFilter();

    private int VIEW_TYPE_HEADER = 0;
    private int VIEW_TYPE_FOOD = 1;
    /**
     * Normalized query stored by performFiltering; the mutators pass it back to the filter so the
     * current search survives an edit. It starts empty, which matches every food.
     */
    private String currentFilteredString = "";

    public SelectFoodMultiViewAdapter(Context context, ISelectFoodRecyclerOnClick _onClickInterface) {
        mContext = context;
        onClickInterface = _onClickInterface;
        activity = (Activity) mContext;
        items = new ArrayList<>();

        // With one user food A and regular foods B and C, items becomes [myFoods, A, foods, B, C];
        // with no user foods the first section and its header are left out.
        ArrayList<Food> userCreatedFoods = FoodsDBHelper.getAllFoodRows(Food.DBType.USER_CREATED_FOODS_DB.ordinal());
        if (!userCreatedFoods.isEmpty()) {
            items.add(context.getString(R.string.myFoods));
            items.addAll(userCreatedFoods);
            this.userCreatedFoodsCount = userCreatedFoods.size();
        }
        items.add(context.getString(R.string.foods));
        items.addAll(FoodsDBHelper.getAllFoodRows(Food.DBType.REGULAR_FOOD_DB.ordinal()));

        filteredItems = items;

        decimalFormat = Utils.getLocaleSafeFormat(1);
        availableFoodMeasurementUnits = context.getResources().getStringArray(R.array.available_food_measurement_units);
        preference = SharedPreferencesHelper.getMeasurementUnitPreference(SharedPreferencesHelper.fetchSharedPrefs(context));
    }

    @Override
    public int getItemViewType(int position) {
        Object current = filteredItems.get(position);
        if (current instanceof String)
            return VIEW_TYPE_HEADER;
        else
            return VIEW_TYPE_FOOD;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Nullable
    public Object getItem(int index) {
        return filteredItems.get(index);
    }

    public void removeUserFood(final int foodId) {
        long time = System.nanoTime();
        // Searches the master list rather than the shown one, so a food hidden by a search can
        // still be removed; only the first Food with a matching id is taken.
        Optional<Object> optionalFood = Stream.of(items)
                .filter(o -> o instanceof Food)
                .filter(o -> ((Food) o).getId() == foodId)
                .findFirst();
        if (optionalFood.isPresent()) {
            Food foodToRemove = (Food) optionalFood.get();
            int foodIndex = items.indexOf(foodToRemove);
            items.remove(foodToRemove);
            // Positions in items are displayed positions only while no search has made a copy.
            if (filteredItems == items) this.notifyItemRemoved(foodIndex);

            long numberOfUserFoods = Stream.of(items)
                    .filter(food -> food instanceof Food)
                    .filter(food -> ((Food) food).getDBType() == Food.DBType.USER_CREATED_FOODS_DB)
                    .count();

            // check if remove item is last user item
            if (numberOfUserFoods == 0) {
                // With a single user food the list is [myFoods, A, foods, ...]; removing A at
                // index 1 leaves its header at index 0, which is where foodIndex - 1 points.
                int titleIndex = foodIndex - 1;
                items.remove(titleIndex);
                if (filteredItems == items) notifyItemRemoved(titleIndex);
            }
            // Re-running the search rebuilds filteredItems from the edited items; Filter does the
            // work off the UI thread and publishes later, after which filteredItems is a separate
            // list from items.
            getFilter().filter(currentFilteredString);
        }
        LogUtils.d("TIME_TAG", "removeUserFood time: " + (System.nanoTime() - time) / 1000000);
    }

    public void addUserFood(Food food) {
        long time = System.nanoTime();
        int indexOfInsert;

        int idx = -1;
        // Finds the last user-created food so the new one goes at the end of that section, ahead
        // of the regular-foods header.
        Optional<Food> optionalLastUserFood = Stream.of(items)
                .filter(item -> item instanceof Food)
                .map(item -> (Food) item)
                .filter(userFood -> userFood.getDBType().equals(Food.DBType.USER_CREATED_FOODS_DB))
                .findLast();
        if (optionalLastUserFood.isPresent()) {
            Object lastUserFood = optionalLastUserFood.get();
            idx = items.indexOf(lastUserFood);
        }

        // With no user food yet, the section and its header are created at the top, so [foods, B]
        // becomes [myFoods, food, foods, B] and two inserted rows are reported.
        if (idx == -1) {
            String title = mContext.getString(R.string.myFoods);

            indexOfInsert = 0;
            items.add(indexOfInsert, title);
            items.add(indexOfInsert + 1, food);
            if (filteredItems == items) notifyItemRangeInserted(indexOfInsert, 2);
        } else {
            indexOfInsert = idx + 1;
            items.add(indexOfInsert, food);
            if (filteredItems == items) notifyItemInserted(indexOfInsert);
        }
        getFilter().filter(currentFilteredString);
        LogUtils.d("TIME_TAG", "addUserFood time: " + (System.nanoTime() - time) / 1000000);
    }

    public void updateUserFood(Food updatedFood) {
        long time = System.nanoTime();
        Optional<Object> optionalFood = Stream.of(items)
                .filter(o -> o instanceof Food)
                .filter(o -> ((Food) o).getId() == updatedFood.getId())
                .findFirst();
        if (optionalFood.isPresent()) {
            Food foodToUpdate = (Food) optionalFood.get();
            int foodIndex = items.indexOf(foodToUpdate);
            ((Food)items.get(foodIndex)).replaceWith(updatedFood);
            if (filteredItems == items) this.notifyItemChanged(foodIndex);
            getFilter().filter(currentFilteredString);
        }
        LogUtils.d("TIME_TAG", "updateUserFood time: " + (System.nanoTime() - time) / 1000000);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_title_sfa, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_food, parent, false);
            holder = new FoodViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object current = filteredItems.get(position);
        if (current instanceof String) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            String title = (String) filteredItems.get(position);
            headerViewHolder.title.setText(title);
        } else {
            FoodViewHolder viewHolder = (FoodViewHolder) holder;
            bindFoodView(viewHolder, position);
        }
    }

    private void bindFoodView(FoodViewHolder viewHolder, int position) {
        Food food = (Food) filteredItems.get(position);
        double amount = food.getAmount();
        String measurementUnit = food.getMeasurementUnit();
        Food.DBType dbType = food.getDBType();
        String preferredMeasurementUnit = preference.name();
        // Only regular foods are converted, and only when their stored unit name differs from the
        // preferred MeasurementUnit's name. The amount passes through grams so any stored unit can
        // reach the preferred one. User-created foods keep the unit they were saved with.
        if (dbType == Food.DBType.REGULAR_FOOD_DB && !measurementUnit.equals(preferredMeasurementUnit)) {
            // these virtual foods should always adhere to user's measurement unit preferences
            double amountInGrams = FoodUtils.convertAmountToGrams(amount, measurementUnit, food);
            amount = FoodUtils.convertGramsToPrefAmount(amountInGrams, preferredMeasurementUnit);
            LogUtils.d(TAG, "Converted " + food.getName() + " from " + measurementUnit + " to " + preferredMeasurementUnit);
            measurementUnit = preferredMeasurementUnit;
        }
        // Calories come from the amount and unit after any conversion, so they match the amount
        // shown on the row.
        float calories = (float) FoodUtils.calculateMacrosByAmount(amount, measurementUnit, food).getCalories();
        viewHolder.foodCalories.setText(decimalFormat.format(calories));

        // convert enum to string for measurement unit
        String uiMeasurementUnit = measurementUnit;
        // Maps a unit name to its localized label by matching MeasurementUnit names; a unit string
        // that matches no constant is shown as stored.
        for (MeasurementUnit currMeasurementUnit : MeasurementUnit.values()) {
            if (measurementUnit.equals(currMeasurementUnit.name())) {
                uiMeasurementUnit = mContext.getString(currMeasurementUnit.getResId());
            }
        }
        String value = decimalFormat.format(amount);
        String foodAmount = mContext.getResources().getString(R.string.food_adapter_amount, value, uiMeasurementUnit);

        viewHolder.foodGrams.setText(foodAmount);
        viewHolder.foodName.setText(food.getName());
    }

    @Override
    public int getItemCount() {
        if (filteredItems == null) {
            return 0;
        } else {
            return filteredItems.size();
        }
    }

    public class FoodViewHolder extends RecyclerView.ViewHolder {
        TextView foodName;
        TextView foodGrams;
        TextView foodCalories;

        public FoodViewHolder(@NonNull View itemView) {
            super(itemView);
            foodName = itemView.findViewById(R.id.foodName_fv);
            foodGrams = itemView.findViewById(R.id.foodGrams_fv);
            foodCalories = itemView.findViewById(R.id.foodCalories_fv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Positions passed to the click interface index filteredItems, so the receiver
                    // should resolve them with getItem rather than against the full list.
                    onClickInterface.onItemClick(getAdapterPosition());
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onClickInterface.onItemLongClick(getAdapterPosition());
                    return true;
                }
            });
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

    private class FoodFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercases the query and strips its apostrophes, and each food name gets the same
            // treatment below, so a search ignores case and apostrophes.
            String filterString = constraint.toString().toLowerCase().replace("'", "");
            currentFilteredString = filterString;
            // Tokens split on single spaces, so "red apple" gives [red, apple]. An empty query
            // gives one empty token, which every name contains. Trailing spaces add no tokens.
            String[] filterTokens = filterString.split(" ");
            FilterResults results = new FilterResults();
            ArrayList<Object> FilteredArrList = new ArrayList<>(items.size());

            for (int i = 0; i < items.size(); i++) {
                Object current = items.get(i);
                // Each header is added, and the entry before it is dropped if that is also a
                // header, meaning its section had no matches. With query "xyz", [myFoods] becomes
                // [myFoods, foods] and then [foods].
                if (current instanceof String) {
                    FilteredArrList.add(current);

                    // this ensures that if there is no food item available the
                    // title doesn't appear in the filtered items
                    if (i > 0) {
                        int idx = FilteredArrList.indexOf(current);
                        Log.d(TAG, "" + idx);
                        Object previous = FilteredArrList.get(idx - 1);
                        if (previous instanceof String) {
                            FilteredArrList.remove(--idx);
                        }
                    }
                }
                if (current instanceof Food) {
                    Food currentFood = (Food) current;
                    String name = currentFood.getName();
                    // A food matches only when its normalized name contains every token, in any
                    // order, so "apple red" still matches "Red Apple".
                    boolean containsAllTokens = Stream.of(filterTokens).allMatch(name.toLowerCase().replace("'", "")::contains);
                    if (containsAllTokens) {
                        FilteredArrList.add(currentFood);
                    }
                }
            }

            // remove extra title if it is the last item
            Object lastElement = FilteredArrList.get(FilteredArrList.size() - 1);
            if (lastElement instanceof String) {
                FilteredArrList.remove(FilteredArrList.size() - 1);
            }

            results.values = FilteredArrList;
            results.count = FilteredArrList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; a full data-set change is reported because the new list may
            // differ from the old one anywhere.
            filteredItems = (ArrayList<Object>) results.values;
            notifyDataSetChanged();
        }
    }
}
