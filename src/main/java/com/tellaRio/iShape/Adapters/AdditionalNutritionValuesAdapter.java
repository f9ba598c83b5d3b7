/*
 * Fills a list with one row per nutrition entry, showing the map key as the name and the map value
 * as the amount. The map's keys are copied into an array in the map's iteration order, so a row
 * position can be turned into a key. updateHashMap swaps in a new map, rebuilds that array and
 * asks the list to redraw. A row whose amount equals one of two localized strings or "?" has its
 * amount drawn in red.
 */
package com.tellaRio.iShape.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.LogUtils;
import com.tellaRio.iShape.Utils.Utils;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

public class AdditionalNutritionValuesAdapter extends BaseAdapter
{
    private static final String TAG = "AdditionalNutritionValuesAdapter";
    /**
     * Source of both the count and the values. It must stay in step with mKeys, which is why
     * updateHashMap replaces both together.
     */
    private LinkedHashMap<String, String> nutrition;
    /**
     * Keys in the LinkedHashMap's insertion order; for example a map {Fat=2, Sugar=?} gives Fat at
     * position 0 and Sugar at position 1.
     */
    private String[] mKeys;
    private Context mContext;
    /**
     * Amount string that marks a value as unknown and turns it red.
     */
    private String unkownValue = "?";
    private String lessThanPointFive;
    private String lessThan2Five;
    private DecimalFormat decimalFormat;

    public AdditionalNutritionValuesAdapter(Context context, LinkedHashMap<String, String> nutrition)
    {
        this.nutrition = nutrition;
        mKeys = nutrition.keySet().toArray(new String[nutrition.size()]);
        this.mContext = context;
        this.lessThanPointFive = this.mContext.getString(R.string.lessThanPointFive);
        this.lessThan2Five = this.mContext.getString(R.string.lessThan2Five);
        this.decimalFormat = Utils.getLocaleSafeFormat(1);
    }

    /**
     * The map and key array are replaced before notifying because getView indexes mKeys by the new
     * positions.
     */
    public void updateHashMap(LinkedHashMap<String, String> nutrition)
    {
        this.nutrition = nutrition;
        this.mKeys = nutrition.keySet().toArray(new String[nutrition.size()]);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return nutrition.size();
    }

    @Override
    public String getItem(int position)
    {
        return nutrition.get(mKeys[position]);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // Start of the per-row timing that is logged under TIME_TAG once the row is bound.
        long start = System.nanoTime();

        final String nutritionName = mKeys[position];
        final String nutritionAmount = getItem(position);

        ViewHolder holder;
        if (view == null) {
            // This a new view we inflate the new layout
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.view_additional_nutrition_value, parent, false);
            holder = new ViewHolder();
            holder.nutritionName = view.findViewById(R.id.nutritionNameTv);
            holder.nutritionAmount = view.findViewById(R.id.nutritionAmountTv);
            view.setTag(holder);
        }
        else
        {
            // Get the ViewHolder back to get fast access
            // to the TextViews.
            holder = (ViewHolder) view.getTag();
        }

        holder.nutritionName.setText(nutritionName);
        holder.nutritionAmount.setText(nutritionAmount);

        // The colour is reset on every bind because a recycled row may still carry red from an
        // earlier entry.
        int textColor = mContext.getResources().getColor(R.color.defaultTextColor);

        // Exact string comparison, so only amounts identical to one of these three strings turn
        // red.
        if(nutritionAmount.equals(lessThanPointFive) || nutritionAmount.equals(lessThan2Five) || nutritionAmount.equals(unkownValue))
        {
            textColor = mContext.getResources().getColor(R.color.colorLightRed);
        }

        holder.nutritionAmount.setTextColor(textColor);

        long end = System.nanoTime();
        // Integer division from nanoseconds to whole milliseconds, so a bind shorter than 1 ms
        // logs 0.
        long timeMs = (end - start) / 1000000L;
        LogUtils.d("TIME_TAG", "AdditionalNutritionValuesAdapter item: " + nutritionName + " setup time: " + timeMs);

        return view;
    }

    /**
     * Cached on the row view with setTag so that recycled rows skip findViewById.
     */
    private static class ViewHolder
    {
        TextView nutritionName;
        TextView nutritionAmount;
    }
}
