/*
 * Renders the foods of a meal, one row each, showing the food's name, its amount with a localized
 * unit, and its calories. The user's measurement unit preference is read from shared preferences
 * once, in the constructor. It is used to restate serving-based amounts in that unit, with
 * FoodUtils doing the gram conversions and the calorie calculation. getView builds each row
 * through a ViewHolder cached on the view, reading items from the list passed to the constructor,
 * which is also handed to ArrayAdapter.
 */
package com.tellaRio.iShape.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tellaRio.iShape.Enums.MeasurementUnit;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.Models.MealFood;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.FoodUtils;
import com.tellaRio.iShape.Utils.LogUtils;
import com.tellaRio.iShape.Utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FoodAdapter extends ArrayAdapter<MealFood>
{
    private static final String TAG = "FoodAdapter";
    private ArrayList<MealFood> mealFoods;
    private Context mContext;
    private DecimalFormat decimalFormat;
    String[] availableFoodMeasurementUnits;
    /**
     * Captured at construction, so a later change to the unit preference shows only in a newly
     * created adapter.
     */
    MeasurementUnit preference;

    public FoodAdapter(Context context, ArrayList<MealFood> mealFoods) {
        super(context, R.layout.view_food, mealFoods);
        this.mealFoods = mealFoods;
        this.mContext = context;
        this.decimalFormat = Utils.getLocaleSafeFormat(1);
        this.availableFoodMeasurementUnits = this.mContext.getResources().getStringArray(R.array.available_food_measurement_units);
        this.preference = SharedPreferencesHelper.getMeasurementUnitPreference(SharedPreferencesHelper.fetchSharedPrefs(this.mContext));
    }

    @Override
    public int getCount()
    {
        return mealFoods.size();
    }

    @Override
    public MealFood getItem(int position)
    {
        return mealFoods.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position is used as the id, so a food's id changes when items before it are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        long start = System.nanoTime();

        MealFood mealFood = getItem(position);
        ViewHolder holder;
        if (view == null) {
            // This a new view we inflate the new layout
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.view_food, parent, false);
            holder = new ViewHolder();
            holder.foodName = view.findViewById(R.id.foodName_fv);
            holder.foodAmount = view.findViewById(R.id.foodGrams_fv);
            holder.foodCalories = view.findViewById(R.id.foodCalories_fv);
            view.setTag(holder);
        }
        else
        {
            // Get the ViewHolder back to get fast access
            // to the TextViews.
            holder = (ViewHolder) view.getTag();
        }

        // A null entry leaves the row's views as they were and skips the timing log.
        if(mealFood != null)
        {
            holder.foodName.setText(mealFood.getOriginalFood().getName());

            double amount = mealFood.getUnitAmount();

            // Starts as the stored unit name and is replaced by the localized string when it
            // matches a MeasurementUnit constant name; an unmatched name is shown as stored.
            String foodMeasurementUnit = mealFood.getMeasurementUnit();
            for (MeasurementUnit unit : MeasurementUnit.values())
            {
                if (mealFood.getMeasurementUnit().equals(unit.name()))
                {
                    foodMeasurementUnit = mContext.getString(unit.getResId());
                }
            }

            String amountToShow = this.decimalFormat.format(amount);
            // Serving rows show two amounts, both filled into food_adapter_serving_amount: the
            // number of servings with its unit, and what those servings come to in another unit.
            if (mealFood.getMeasurementUnit().equals(MeasurementUnit.SERVING.name()))
            {
                double servingAmountInPrefMeasurementUnit;
                String servingMeasurementUnit = mealFood.getOriginalFood().getMeasurementUnit();
                // When the food's own unit is a MeasurementUnit constant, the servings are
                // converted through grams into the preferred unit and labelled with it. Otherwise
                // the serving size is multiplied out in the food's own unit.
                if(MeasurementUnit.isEnumUnit(servingMeasurementUnit))
                {
                    double gramsAmount = FoodUtils.convertAmountToGrams(amount, mealFood.getMeasurementUnit(), mealFood.getOriginalFood());
                    servingAmountInPrefMeasurementUnit = FoodUtils.convertGramsToPrefAmount(gramsAmount, preference.name());
                    if (!preference.isDecimal())
                    {
                        // Non-decimal units are shown as whole numbers; for example 12.6 becomes
                        // 13 before formatting.
                        servingAmountInPrefMeasurementUnit = Math.round(servingAmountInPrefMeasurementUnit);
                    }
                    servingMeasurementUnit = mContext.getString(preference.getResId());
                }
                else
                {
                    // For example, 2 servings of a food whose amount is 30 gives 60, labelled with
                    // the food's own unit string.
                    servingAmountInPrefMeasurementUnit = amount * mealFood.getOriginalFood().getAmount();
                }
                String servingAmountInPrefMeasurementUnitStr = this.decimalFormat.format(servingAmountInPrefMeasurementUnit);

                holder.foodAmount.setText(mContext.getResources().getString(R.string.food_adapter_serving_amount, amountToShow, foodMeasurementUnit, servingAmountInPrefMeasurementUnitStr, servingMeasurementUnit));
            }
            else
            {
                holder.foodAmount.setText(mContext.getResources().getString(R.string.food_adapter_amount, amountToShow, foodMeasurementUnit));
            }
            // Calories are computed from the stored unit amount and unit, not from the converted
            // display values, and are narrowed to float before formatting.
            float calories = (float) FoodUtils.calculateMacrosByAmount(mealFood.getUnitAmount(), mealFood.getMeasurementUnit(), mealFood.getOriginalFood()).getCalories();
            String caloriesToShow = this.decimalFormat.format(calories);

            holder.foodCalories.setText(caloriesToShow);

            long end = System.nanoTime();
            // Integer division truncates to whole milliseconds for the TIME_TAG log.
            long timeMs = (end - start) / 1000000L;
            LogUtils.d("TIME_TAG", "FoodAdapter item: " + mealFood.getOriginalFood().getName() + " setup time: " + timeMs);
        }

        return view;
    }

    /**
     * Holds the row's three TextViews, stored on the row view with setTag.
     */
    private static class ViewHolder
    {
        TextView foodName;
        TextView foodCalories;
        TextView foodAmount;
    }
}
