/*
 * Supplies a RecyclerView with exactly two arc progress rows: position 0 shows calories consumed
 * and position 1 shows calories left. updateArcProgress stores a max and progress pair for one of
 * them and then rebinds both rows. Each bind applies the bold general typeface, sets the max and
 * progress, and starts a one-second arc animation.
 */
package com.tellaRio.iShape.Adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tellaRio.iShape.Activitys.MainActivity;
import com.tellaRio.iShape.CustomViews.MyArcProgress;
import com.tellaRio.iShape.Other.ArcAngleAnimation;
import com.tellaRio.iShape.R;

public class CaloriesProgressesAdapter extends RecyclerView.Adapter<CaloriesProgressesAdapter.ViewHolder>
{
    /**
     * Row positions double as the progressType values that updateArcProgress accepts.
     */
    public static final int CALORIES_CONSUMED_PROGRESS_POSITION = 0;
    public static final int CALORIES_LEFT_PROGRESS_POSITION = 1;

    /**
     * These stay 0 until updateArcProgress is called, so both arcs first bind with a max of 0 and
     * a progress of 0.
     */
    int consumedMax = 0;
    int consumedProgress = 0;
    int leftMax = 0;
    int leftProgress = 0;

    /**
     * Any progressType other than CALORIES_CONSUMED_PROGRESS_POSITION updates the left arc;
     * passing 5, for example, behaves like 1.
     */
    public void updateArcProgress(int progressType, int max, int progress)
    {
        // Updates either the consumed or the left arc
        if(progressType == CALORIES_CONSUMED_PROGRESS_POSITION)
        {
            this.consumedMax = max;
            this.consumedProgress = progress;
        }
        else
        {
            this.leftMax = max;
            this.leftProgress = progress;
        }
        // Updates both
        notifyDataSetChanged();
    }

    @Override
    public CaloriesProgressesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflate the custom layout
        View calorieProgressView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_calories_arc_progress, parent, false);
        return new CaloriesProgressesAdapter.ViewHolder(calorieProgressView);
    }

    @Override
    public void onBindViewHolder(CaloriesProgressesAdapter.ViewHolder viewHolder, final int position)
    {
        // Uses the static MainActivity.generalTypeFace. Typeface.create accepts a null family and
        // then gives the default family in bold.
        viewHolder.arcProgress.setMainTextTypeface(Typeface.create(MainActivity.generalTypeFace, Typeface.BOLD));
        viewHolder.arcProgress.setMax(position == CALORIES_CONSUMED_PROGRESS_POSITION ? consumedMax : leftMax);
        viewHolder.arcProgress.setProgress(position == CALORIES_CONSUMED_PROGRESS_POSITION ? consumedProgress : leftProgress);

        // Animate the arc
        ArcAngleAnimation animation = new ArcAngleAnimation(viewHolder.arcProgress);
        animation.setDuration(1000);

        // Runs on every bind, so each update replays the animation on both arcs, not only on the
        // one that changed.
        viewHolder.arcProgress.startAnimation(animation);
    }

    @Override
    public int getItemCount() {
        // There can be only 2 items (CALORIES_CONSUMED_PROGRESS_POSITION, CALORIES_LEFT_PROGRESS_POSITION)
        return 2;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        MyArcProgress arcProgress;

        public ViewHolder(View itemView)
        {
            super(itemView);
            arcProgress = itemView.findViewById(R.id.arcProgress);
        }
    }
}
