/*
 * Lists water log entries as rows showing their creation time and their amount in the unit the
 * user prefers. The unit preference is read from shared preferences once, at construction. getView
 * reuses recycled rows through a ViewHolder kept in the view's tag.
 */
package com.tellaRio.iShape.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build.VERSION_CODES;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.tellaRio.iShape.Enums.WaterPreference;
import com.tellaRio.iShape.Fragments.WaterFragment;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.Models.WaterLog;
import com.tellaRio.iShape.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WaterAdapter extends ArrayAdapter<WaterLog> {

    private static final String TAG = "FoodAdapter";
    private SimpleDateFormat dateFormat;
    private ArrayList<WaterLog> logs;
    private Context mContext;
    private WaterPreference waterUnit;

    public WaterAdapter(Context context, ArrayList<WaterLog> logs) {
        super(context, R.layout.view_food, logs);
        this.logs = logs;
        this.mContext = context;
        // HH:mm gives 24-hour hours and minutes only, so rows show the time of day without the
        // date.
        this.dateFormat = new SimpleDateFormat("HH:mm");
        SharedPreferences prefs = SharedPreferencesHelper.fetchSharedPrefs(mContext);
        this.waterUnit = SharedPreferencesHelper.getWaterPreference(prefs);
    }

    @Override
    public int getCount() {
        return logs.size();
    }

    @Nullable
    @Override
    public WaterLog getItem(int position) {
        return logs.get(position);
    }

    /**
     * setCompoundDrawablesRelativeWithIntrinsicBounds exists from API 17, which this annotation
     * records.
     */
    @RequiresApi(api = VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WaterLog currentLog = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.view_water_log, parent, false);
            viewHolder.dateCreated = (TextView) convertView.findViewById(R.id.date_created);
            viewHolder.logAmount = (TextView) convertView.findViewById(R.id.log_amount);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The short unit label is picked by the enum's ordinal, so water_options_short must list
        // units in WaterPreference declaration order.
        String unit = mContext.getResources().getStringArray(R.array.water_options_short)[waterUnit.ordinal()];
        // A null item shows as amount 0 with a blank time instead of failing.
        float amount = currentLog != null ? currentLog.getAmount() : 0;
        int amountInt = Math.round(amount);
        if (waterUnit.equals(WaterPreference.FluidOunce)) {
            // For fluid ounces, the amount is first rounded to a whole number, then divided by
            // WaterFragment.FLUID_OUNCE and rounded again, so the text and the icon both use the
            // converted value.
            amountInt = Math.round(amountInt / WaterFragment.FLUID_OUNCE);
        }
        viewHolder.logAmount.setText(amountInt + " " + unit);
        int icon = WaterLog.getIcon(mContext, amountInt);
        viewHolder.logAmount.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0);

        if (currentLog != null) {
            Date dateCreated = currentLog.getDateCreated();
            viewHolder.dateCreated.setText(dateFormat.format(dateCreated));
        } else {
            viewHolder.dateCreated.setText("");
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list changes.
        return position;
    }

    private static class ViewHolder {
        TextView dateCreated;
        TextView logAmount;
    }
}
