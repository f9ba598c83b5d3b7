/*
 * Shows the day's water intake as a bottle filled toward a goal, with that day's drink logs in a
 * list inside a bottom sheet below it. updateUI is the central refresh. It reads the working
 * date's total from WaterLogsDBHelper and the goal from shared preferences, converts both to fluid
 * ounces when that preference is set, rebuilds the list adapter from the database and updates the
 * empty state. Adding a preset amount from the FAB menu, deleting a log with a long press,
 * changing the date and switching to this fragment all end in updateUI. Layout listeners size the
 * bottle to the space left above the sheet's header, and later also above a banner ad.
 */
package com.tellaRio.iShape.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.tellaRio.iShape.Activitys.AddDrinkActivity;
import com.tellaRio.iShape.Activitys.MainActivity;
import com.tellaRio.iShape.Adapters.WaterAdapter;
import com.tellaRio.iShape.App;
import com.tellaRio.iShape.CustomViews.WaterFabMenu;
import com.tellaRio.iShape.CustomViews.WaterView.WaterBottle;
import com.tellaRio.iShape.Database.WaterLogsDBHelper;
import com.tellaRio.iShape.Enums.Drinks;
import com.tellaRio.iShape.Enums.WaterPreference;
import com.tellaRio.iShape.Interfaces.IFragmentNeedsUpdate;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.Models.WaterLog;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.Utils;

public class WaterFragment extends Fragment implements IFragmentNeedsUpdate, AdapterView.OnItemLongClickListener {

    /**
     * Default daily goals, chosen by gender elsewhere; how they are used is not shown here.
     */
    public static final int DEFAULT_MALE_GOAL = 3000;
    public static final int DEFAULT_FEMALE_GOAL = 2200;
    public static final int DEFAULT_GOAL = -1;
    /**
     * Millilitres in one US fluid ounce.
     */
    public static final float FLUID_OUNCE = 29.5735f;

    private static final String TAG = "WaterFragment";

    ListView listView;
    WaterBottle waterBottle;
    WaterFabMenu waterFabMenu;
    View emptyStateContainer;
    private RelativeLayout bottomSheetParentLayout;
    private LinearLayout bottomSheetHeader;
    private BottomSheetBehavior mBottomSheetBehaviour;
    private WaterAdapter waterAdapter;
    private Context mContext;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_water, container, false);

        initViews();

        setupBottomSheet();
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onResume() {

        // Refresh the options menu.
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
        super.onResume();
    }

    /**
     * Collapses the bottom sheet if it is expanded; returns whether it was expanded.
     */
    public boolean isDrawerExpanded() {
        // Only the expanded state counts. A sheet that is collapsed, dragging or settling returns
        // false and is left unchanged.
        boolean isExpanded = mBottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED;
        if (isExpanded)
            mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
        return isExpanded;
    }

    private void initViews() {
        waterBottle = view.findViewById(R.id.waterObject);

        bottomSheetParentLayout = view.findViewById(R.id.bottom_sheet_parent);
        bottomSheetHeader = view.findViewById(R.id.bottom_sheet_header);

        // bottom_sheet_parent must be a direct child of a CoordinatorLayout with a bottom sheet
        // behaviour, or BottomSheetBehavior.from throws.
        mBottomSheetBehaviour = BottomSheetBehavior.from(bottomSheetParentLayout);

        listView = view.findViewById(R.id.water_logs_lv);
        initListView();

        waterFabMenu = view.findViewById(R.id.water_fab_menu);
        initWaterFabMenu();

        emptyStateContainer = view.findViewById(R.id.emptyViewContainer);

        // Runs the first full refresh. mContext is already set by onAttach, which runs before
        // onCreateView.
        updateUI();
    }

    private void initListView() {
        // Builds a fresh adapter from the working date's logs each time it runs, so the list
        // always mirrors the database.
        waterAdapter = new WaterAdapter(mContext, WaterLogsDBHelper.getAllLogsInWorkingDate());
        listView.setAdapter(waterAdapter);
        listView.setOnItemLongClickListener(this);

    }

    private void initWaterFabMenu() {
        waterFabMenu.setFabCupOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // addAmount counts these three presets as built-in and any other amount as custom in
                // analytics.
                addAmount(WaterLog.CUP_AMOUNT);
            }
        });

        waterFabMenu.setFabLongOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAmount(WaterLog.LONG_AMOUNT);
            }
        });

        waterFabMenu.setFabBottleOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAmount(WaterLog.BOTTLE_AMOUNT);
            }
        });

        waterFabMenu.setFabCustomOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The custom amount screen is only started when the host is MainActivity, through
                // that activity's onFinishedAddCustomDrink launcher.
                if (mContext instanceof MainActivity) {
                    Intent intent = new Intent(mContext, AddDrinkActivity.class);
                    ((MainActivity) mContext).onFinishedAddCustomDrink.launch(intent);
                }
            }
        });
    }

    private void setupBottomSheet() {

        bottomSheetHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Measuring with 0, 0 uses an UNSPECIFIED measure spec, so the header reports its
                // natural height. That height becomes the collapsed peek height.
                bottomSheetHeader.measure(0, 0);
                mBottomSheetBehaviour.setPeekHeight(bottomSheetHeader.getMeasuredHeight());
                mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);

                if (getActivity() != null && getActivity() instanceof MainActivity) {

                    // The bottle fills the host's frame layout minus the header. For example, a
                    // frame 1600 px tall with a 200 px header gives the bottle 1400 px.
                    int waterhieght =
                            ((MainActivity) getActivity()).getFrameLayoutHeight()
                                    - bottomSheetHeader.getMeasuredHeight();

                    CoordinatorLayout.LayoutParams layoutParams1 = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, waterhieght);
                    waterBottle.setLayoutParams(layoutParams1);
                }
                // Removed on the first call so the sizing runs once, not on every later layout
                // pass.
                bottomSheetHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateEmptyState();
            }
        });

        mBottomSheetBehaviour.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {


            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                // A positive offset means the sheet is above its collapsed position and moving
                // toward expanded. An open FAB menu is closed so it does not sit over the opened
                // list.
                if (slideOffset > 0) {
                    if (waterFabMenu.getIsOpen()) {
                        waterFabMenu.toggleMenu();
                    }
                }


            }
        });
    }

    public void updateUI() {

        SharedPreferences prefs = SharedPreferencesHelper.fetchSharedPrefs(mContext);

        // The total and the goal are read in millilitres and only converted for display, so the
        // stored values do not change.
        int waterAmount = WaterLogsDBHelper.getAmountInWorkingDate();

        int waterGoal = SharedPreferencesHelper.getWaterGoal(prefs);

        if (SharedPreferencesHelper.getWaterPreference(prefs).equals(WaterPreference.FluidOunce)) {
            waterAmount = Utils.convertMlToFloz(waterAmount);
            waterGoal = Utils.convertMlToFloz(waterGoal);
        }

        // Progress is set before the goal, with both values in the same unit as chosen by the
        // preference.
        waterBottle.setProgress(waterAmount);
        waterBottle.setGoal(waterGoal);
        waterFabMenu.setupTextViews();
        // Rebuilding here makes the list reflect any insert or delete done just before this call.
        initListView();

        updateEmptyState();
    }

    @Override
    public void onDateChanged() {
        updateUI();
    }

    @Override
    public void onFragmentSwitch() {
        updateUI();
        App.logCurrentScreen(getClass().getSimpleName());
    }

    @Override
    public void onBannerAdFirstLoadFinished(int adHeight) {

        // Repeats the bottle sizing of setupBottomSheet, but also subtracts the banner height once
        // the ad has loaded. For example, 1600 - 200 - 150 = 1250 px for a 150 px ad. It waits for
        // the next layout pass and then removes itself.
        bottomSheetHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bottomSheetHeader.measure(0, 0);
                mBottomSheetBehaviour.setPeekHeight(bottomSheetHeader.getMeasuredHeight());
                mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);

                if (getActivity() != null && getActivity() instanceof MainActivity) {

                    int waterhieght =
                            ((MainActivity) getActivity()).getFrameLayoutHeight()
                                    - bottomSheetHeader.getMeasuredHeight() - adHeight;
                    CoordinatorLayout.LayoutParams layoutParams1 = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            waterhieght);
                    waterBottle.setLayoutParams(layoutParams1);
                }
                bottomSheetHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateEmptyState();

            }
        });
    }

    public void updateEmptyState() {
        if (waterAdapter != null) {
            // With no logs, the empty view shows and the list becomes INVISIBLE, not GONE, so it
            // keeps its place in the layout.
            emptyStateContainer.setVisibility(waterAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
            listView.setVisibility(waterAdapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void deleteLog(WaterLog log) {
        // Deletes from the database first. updateUI then rebuilds the adapter from the database,
        // so the list and the bottle total stay consistent.
        WaterLogsDBHelper.removeWaterLog(log.getId());
        waterAdapter.remove(log);
        updateUI();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        Resources resources = mContext.getResources();
        // The log is captured now so the dialog deletes the entry that was pressed, whatever
        // happens to the list afterwards.
        final WaterLog log = waterAdapter.getItem(position);

        SpannableString deleteTitle = new SpannableString(resources.getString(R.string.deleteDrink));
        // The colour span covers the whole title, from 0 to its length, so the single option is
        // drawn in light red.
        deleteTitle.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorLightRed)), 0, deleteTitle.length(), 0);
        CharSequence items[] = new CharSequence[]{deleteTitle};

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int pos) {
                // The dialog has one item, so index 0 is the delete option.
                switch (pos) {
                    case 0:
                        if (log != null) {
                            deleteLog(log);
                        }
                        break;
                }
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
        // Returning true consumes the long press.
        return true;
    }

    public void addAmount(double amount) {

        // The value returned by insertWaterLog is passed to getWaterLog to load the stored record,
        // which is then added to the current adapter before updateUI rebuilds it.
        WaterLog waterLog = WaterLogsDBHelper.getWaterLog(WaterLogsDBHelper.insertWaterLog(amount));
        waterAdapter.add(waterLog);
        updateUI();
        // Exact double comparison: only the three preset constants count as built-in. For example,
        // an amount that differs from a preset in any decimal is logged as a custom amount.
        if (amount != WaterLog.CUP_AMOUNT && amount != WaterLog.LONG_AMOUNT && amount != WaterLog.BOTTLE_AMOUNT) {
            App.logAddDrinkEvent(Drinks.WATER.name(), App.SAVE_TYPE_CUSTOM_AMOUNT);
        } else {
            App.logAddDrinkEvent(Drinks.WATER.name(), App.SAVE_TYPE_BUILT_IN_AMOUNT);
        }
    }
}
