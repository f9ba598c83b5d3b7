/*
 * Shows today's calorie and macro progress: an arc for calories, three horizontal goal bars for
 * protein, carbohydrates and fats, and a bottom-sheet drawer that lists the day's meals.
 * onCreateView looks up the views, sets up the calories spinner, starts an async task to build the
 * meal adapter, defers the bar update until layout is done, then starts the arc animation and the
 * tutorial showcases. updateMacrosAndCaloriesStats is the shared refresh path. It reads today's
 * meal foods and goals from the database helpers and is called on spinner changes, meal adds and
 * updates, date changes and fragment switches. The meal adapter stays null until
 * AsyncLoadCaloriesFragmentMeals finishes, so each method that uses it checks for null first.
 */
package com.tellaRio.iShape.Fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tellaRio.iShape.Activitys.MainActivity;
import com.tellaRio.iShape.Activitys.SelectFoodActivity;
import com.tellaRio.iShape.Adapters.MealDrawerAdapter;
import com.tellaRio.iShape.App;
import com.tellaRio.iShape.CustomViews.HorizontalGoalBarNew;
import com.tellaRio.iShape.CustomViews.MyArcProgress;
import com.tellaRio.iShape.Database.MealFoodsDBHelper;
import com.tellaRio.iShape.Database.UserDataDB;
import com.tellaRio.iShape.Database.UserStatsDBHelper;
import com.tellaRio.iShape.Interfaces.IFragmentNeedsUpdate;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.Models.Food;
import com.tellaRio.iShape.Models.MealFood;
import com.tellaRio.iShape.Other.ArcAngleAnimation;
import com.tellaRio.iShape.Other.HorizontalGoalBarAnimation;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.LogUtils;
import com.tellaRio.iShape.Utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CaloriesFragment extends Fragment implements IFragmentNeedsUpdate {

    /**
     * These are spinner positions. The stored spinner position is compared against them, so they
     * follow the order of the calories_spinner_options array.
     */
    public static final int CALORIES_CONSUMED_PROGRESS_POSITION = 0;
    public static final int CALORIES_LEFT_PROGRESS_POSITION = CALORIES_CONSUMED_PROGRESS_POSITION + 1;
    private static final String TAG = "CaloriesFragmentDebug";
    RelativeLayout bottomSheetParentLayout;
    LinearLayout bottomSheetHeader;
    private BottomSheetBehavior mBottomSheetBehaviour;
    private RecyclerView recyclerView;
    MyArcProgress caloriesArcProgress;
    FloatingActionButton main_fab;
    @Nullable
    public MealDrawerAdapter recyclerViewMealDrawerAdapter;
    View view;
    LinearLayout macrosLayout;
    HorizontalGoalBarNew proteinBarNew, carbohydratesBarNew, fatsBarNew;
    Context mContext;
    ShowcaseView addFoodFabShowCase, mealDrawerShowCase;
    View scrollContainer;
    Spinner caloriesTypeSpinner;
    float yEnd, yStart;
    View emptyStateContainer;
    /**
     * Holds the latest adapter-loading task, so it can be cancelled when a newer one starts or the
     * fragment is destroyed.
     */
    AsyncLoadCaloriesFragmentMeals runningTask;

    public CaloriesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The difference in nanoseconds is divided by 1,000,000 and logged as milliseconds.
        long time1 = System.nanoTime();
        view = inflater.inflate(R.layout.fragment_calories, container, false);
        // init must run first, because every later step uses the views it looks up.
        init();
        initCaloriesTypeSpinner();
        // This only starts the async load, so the adapter is still null when onCreateView returns.
        refreshMealAdapter();
        updateViewsWhenReady();
        animateCaloriesProgress();
        initShowCaseTutorials();
        LogUtils.d(TAG,
                "CaloriesFragment created is meal_adapter null: " + (recyclerViewMealDrawerAdapter == null)
        );
        long time2 = System.nanoTime();
        LogUtils.d("TIME_TAG", "CaloriesFragment OnCreateView: " + (time2 - time1) / 1000000);

        return view;
    }

    @Override
    public void onPause() {
        LogUtils.d(TAG,
                "CaloriesFragment paused is meal_adapter null: " + (recyclerViewMealDrawerAdapter == null)
        );
        super.onPause();
        LogUtils.d(TAG,
                "CaloriesFragment paused is meal_adapter null: " + (recyclerViewMealDrawerAdapter == null)
        );
    }

    @Override
    public void onDestroyView() {
        LogUtils.d(TAG,
                "CaloriesFragment destroyed is meal_adapter null: " + (recyclerViewMealDrawerAdapter == null)
        );
        super.onDestroyView();
        LogUtils.d(TAG, "CaloriesFragment destroyed is meal_adapter null: " + (recyclerViewMealDrawerAdapter == null));
    }

    /**
     * The add-food showcase is built only while attached to an activity. singleShot keys it to
     * ADD_FOOD_SHOTID, so the library shows it just once for that id. Hiding it creates the meal
     * drawer showcase, which chains the two tutorials.
     */
    private void initShowCaseTutorials() {
        Activity mainActivity = getActivity();
        if (mainActivity != null) {
            addFoodFabShowCase = new ShowcaseView.Builder(mainActivity)
                    .setTarget(new ViewTarget(main_fab))
                    .withMaterialShowcase()
                    .setContentTitle(getString(R.string.addFoodTutorialTitle)).setStyle(R.style.ShowcaseViewStyle)
                    .singleShot(SharedPreferencesHelper.ADD_FOOD_SHOTID)
                    .hideOnTouchOutside()
                    .setShowcaseEventListener(new OnShowcaseEventListener() {
                        @Override
                        public void onShowcaseViewHide(ShowcaseView showcaseView) {
                            mealDrawerShowCase = Utils.createShowCase(R.id.bottom_sheet_header_calories, mainActivity, SharedPreferencesHelper.MEAL_DRAWER_SHOTID, getString(R.string.mealDrawerTutorialTitle), ""
                                    , null);
                            App.logEvent(App.TUTORIAL_START);

                        }

                        @Override
                        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

                        }

                        @Override
                        public void onShowcaseViewShow(ShowcaseView showcaseView) {

                        }

                        @Override
                        public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                        }
                    })
                    .build();
        }

        //Hide meal drawer showcase when it's touched.
        bottomSheetHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mealDrawerShowCase != null && mealDrawerShowCase.isShowing()) {
                    mealDrawerShowCase.hide();

                }
                // Returning false leaves the touch unconsumed, so the bottom sheet still receives
                // it and can be dragged.
                return false;
            }
        });
    }

    /**
     * Each layout listener removes itself after its first call, so the work runs once, after the
     * views have real sizes.
     */
    private void updateViewsWhenReady() {
        /*
         * update macros once layout is done loading.
         * Calling updateMacrosAndCaloriesStats(); earlier will cause
         * all horizontal bars to set length to 0;
         */
        macrosLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateMacrosAndCaloriesStats(false);
                macrosLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        bottomSheetHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A peek height equal to the header height means the collapsed sheet shows just
                // the header.
                mBottomSheetBehaviour.setPeekHeight(bottomSheetHeader.getHeight());
                mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheetHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Update scrollview height to account for bottom sheet header.
        view.findViewById(R.id.mainLayout).post(new Runnable() {
            public void run() {
                int measureSpec = View.MeasureSpec.UNSPECIFIED;
                scrollContainer.measure(measureSpec, measureSpec);
                int height = scrollContainer.getHeight() - (bottomSheetHeader.getHeight());
                LogUtils.d("Test", String.valueOf(height));
                CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, height);
                scrollContainer.setLayoutParams(layoutParams);
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onResume() {
        if (getActivity() != null) {
            // This asks the activity to rebuild its options menu each time this fragment resumes.
            getActivity().invalidateOptionsMenu();
        }
        super.onResume();
    }

    /**
     * @return true if drawer is expanded. false otherwise.
     */
    public boolean isDrawerExpanded() {
        boolean isExpanded = mBottomSheetBehaviour.getState() == BottomSheetBehavior
                .STATE_EXPANDED;
        if (isExpanded) {
            mBottomSheetBehaviour.setState(BottomSheetBehavior
                    .STATE_COLLAPSED);
        }
        return isExpanded;
    }

    private void init() {
        caloriesTypeSpinner = view.findViewById(R.id.caloriesTypeSpinner);
        scrollContainer = view.findViewById(R.id.scrollContainer);
        bottomSheetParentLayout = view.findViewById(R.id.bottom_sheet_parent);
        bottomSheetHeader = view.findViewById(R.id.bottom_sheet_header_calories);
        mBottomSheetBehaviour = BottomSheetBehavior.from(bottomSheetParentLayout);
        recyclerView = view.findViewById(R.id.recycler_view);
        macrosLayout = view.findViewById(R.id.macrosLayout);
        emptyStateContainer = view.findViewById(R.id.emptyViewContainer);
        caloriesArcProgress = view.findViewById(R.id.caloriesConsumedProgress);
        caloriesArcProgress.setMainTextTypeface(Typeface.create(MainActivity.generalTypeFace, Typeface.BOLD));

        proteinBarNew = view.findViewById(R.id.proteinBarNew);
        carbohydratesBarNew = view.findViewById(R.id.carbohydratesBarNew);
        fatsBarNew = view.findViewById(R.id.fatsBarNew);
        main_fab = view.findViewById(R.id.mainFab_am);
        main_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button blocks repeat taps during the delay. It is re-enabled once
                // the delayed work has run.
                main_fab.setEnabled(false);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // While the add-food showcase is visible, a tap only dismisses it and does
                        // not open food selection.
                        if (addFoodFabShowCase != null && addFoodFabShowCase.isShowing()) {
                            addFoodFabShowCase.hide();
                        } else if (getActivity() instanceof MainActivity) {
                            // Launching through MainActivity's onFinishedAddFood launcher means
                            // the result is handled by the activity, not this fragment.
                            Intent intent = SelectFoodActivity.getActivityStartIntent(getActivity(), null);
                            ((MainActivity) getActivity()).onFinishedAddFood.launch(intent);
                        }
                        main_fab.setEnabled(true);

                    }
                }, App.BUTTON_CLICK_DELAY_MS);
            }
        });
    }

    /**
     * The spinner starts at the position saved in shared preferences.
     */
    private void initCaloriesTypeSpinner() {
        // Populate calories type spinner with values from string resources.
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(mContext, R.array.calories_spinner_options, R.layout.view_calories_spinner);
        caloriesTypeSpinner.setAdapter(spinnerAdapter);
        SharedPreferences sharedPreferences = SharedPreferencesHelper.fetchSharedPrefs(mContext);
        int caloriesSpinnerType = SharedPreferencesHelper.getCaloriesSpinnerType(sharedPreferences);

        // Set the spinner in the right position according to shared preferences.
        caloriesTypeSpinner.setSelection(caloriesSpinnerType);

        caloriesTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is saved before refreshing, because updateMacrosAndCaloriesStats
                // reads the saved value rather than this position.
                SharedPreferencesHelper.setCaloriesSpinnerType(sharedPreferences.edit(), position);
                updateMacrosAndCaloriesStats(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Changes ArcProgressView's view to display only the number of calories consumed.
     */
    private void setCaloriesProgressTypeConsumed() {
        caloriesArcProgress.setCustomProgressText("");
    }


    /**
     * Changes ArcProgressView's view to display the number of calories left from daily goal.
     */
    private void setCaloriesProgressTypeLeft(String numOfCaloriesLeft) {
        caloriesArcProgress.setCustomProgressText(numOfCaloriesLeft);
    }


    /**
     * ObjectAnimator drives the bar's "progress" property from its current value to end over one
     * second.
     */
    public void animateProgressBar(ProgressBar progressBar, int end) {
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress",
                progressBar.getProgress(), end);
        animation.setDuration(1000); //in milliseconds
        animation.start();
    }

    /**
     * This does nothing until the adapter has loaded. With no items, the empty view shows and the
     * list is made INVISIBLE, so it keeps its layout space.
     */
    public void updateEmptyState() {
        if (recyclerViewMealDrawerAdapter != null) {
            emptyStateContainer.setVisibility(recyclerViewMealDrawerAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            recyclerView.setVisibility(recyclerViewMealDrawerAdapter.getItemCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * If the id is -1 or the adapter has not loaded yet, the meal is not added. Instead,
     * MainActivity shows its restart snackbar. The instanceof check also rules out a null context.
     */
    public void addSingleMeal(long mealId){
        if (mealId != -1 && recyclerViewMealDrawerAdapter != null) {
            recyclerViewMealDrawerAdapter.addMeal(mealId);
            updateMacrosAndCaloriesStats(false);
        } else if (mContext != null && mContext instanceof MainActivity) {
            ((MainActivity) mContext).somethingWentWrongRestartSnackBar();
        }
    }

    /**
     * A meal already in the list is redrawn in place. A meal that is not there (position -1) is
     * added. In that case the stats are refreshed inside addSingleMeal and again here.
     */
    public void updateSingleMeal(long mealId) {
        if (recyclerViewMealDrawerAdapter != null) {
            int pos = recyclerViewMealDrawerAdapter.getPosById(mealId);
            if (pos != -1) {
                recyclerViewMealDrawerAdapter.notifyItemChanged(pos);
            } else {
                addSingleMeal(mealId);
            }
            updateMacrosAndCaloriesStats(false);
        } else if (mContext != null && mContext instanceof MainActivity) {
            ((MainActivity) mContext).somethingWentWrongRestartSnackBar();
        }
    }

    /**
     * Updates the horizontal progress bars layout.
     */
    public void updateMacrosAndCaloriesStats(boolean shouldUpdateAdapter) {
        LogUtils.d(TAG, "Updating macros and calories");

        ArrayList<MealFood> mealFoods = MealFoodsDBHelper.getAllMealFoodsToday();

        Food macroValues = UserDataDB.getInstance().getAllMacros(mealFoods);

        //Update macros bars
        float goal = (float) UserStatsDBHelper.getUserCalorieGoalToday();
        UserStatsDBHelper.getUserTdeeToday();
        float proteinGoal = UserStatsDBHelper.getUserProteinGoalToday();
        proteinBarNew.setGoal(proteinGoal);
        proteinBarNew.setProgress(macroValues.getProtein());
        animateHorizontalBar(proteinBarNew);
        float carbohydratesGoal = UserStatsDBHelper.getUserCarbohydratesGoalToday();
        carbohydratesBarNew.setGoal(carbohydratesGoal);
        carbohydratesBarNew.setProgress(macroValues.getCarbohydrates());
        animateHorizontalBar(carbohydratesBarNew);
        float fatsGoal = UserStatsDBHelper.getUserFatsGoalToday();
        fatsBarNew.setGoal(fatsGoal);
        fatsBarNew.setProgress(macroValues.getFats());
        animateHorizontalBar(fatsBarNew);

        if (shouldUpdateAdapter) {
            refreshMealAdapter();
        }


        //Update calories bar
        int caloriesGoal = (int) goal;
        int caloriesConsumed = (int) macroValues.getCalories();

        caloriesArcProgress.setMax(caloriesGoal);
        caloriesArcProgress.setProgress(caloriesConsumed);
        animateCaloriesProgress();

        //Set calories progress text type according to user preference.
        SharedPreferences sharedPreferences = SharedPreferencesHelper.fetchSharedPrefs(mContext);
        int caloriesSpinnerType = SharedPreferencesHelper.getCaloriesSpinnerType(sharedPreferences);

        // A saved position matching neither constant leaves the arc's custom text as it was.
        if (caloriesSpinnerType == CALORIES_CONSUMED_PROGRESS_POSITION) {
            setCaloriesProgressTypeConsumed();
        } else if (caloriesSpinnerType == CALORIES_LEFT_PROGRESS_POSITION) {
            // The remainder can be negative. A goal of 2000 with 2350 consumed shows "-350".
            setCaloriesProgressTypeLeft(String.valueOf(caloriesGoal - caloriesConsumed));
        }
    }

    /**
     * Refresh or re Initiate meal adapter.
     */
    private void refreshMealAdapter() {
        // Cancelling with true means the old task's onPostExecute never runs, so an older adapter
        // cannot replace a newer one.
        if (runningTask != null) {
            runningTask.cancel(true);
        }
        runningTask = new AsyncLoadCaloriesFragmentMeals(mContext);
        runningTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a pending task from setting the adapter on views that belong to a
        // destroyed fragment.
        if (runningTask != null) {
            runningTask.cancel(true);
        }
    }

    private void animateCaloriesProgress() {

        ArcAngleAnimation anim = new ArcAngleAnimation(caloriesArcProgress);
        anim.setDuration(1000);
        caloriesArcProgress.startAnimation(anim);
    }

    private void animateHorizontalBar(HorizontalGoalBarNew hgbn) {
        HorizontalGoalBarAnimation anim = new HorizontalGoalBarAnimation(hgbn);
        anim.setDuration(1000);
        hgbn.startAnimation(anim);
    }

    @Override
    public void onDateChanged() {
        updateMacrosAndCaloriesStats(true);
    }

    @Override
    public void onFragmentSwitch() {
        updateMacrosAndCaloriesStats(true);
        App.logCurrentScreen(getClass().getSimpleName());
    }

    /**
     * The scroll container is shrunk by the ad height, measured from its current height. For
     * example, 1050 px with a 150 px ad becomes 900 px.
     */
    @Override
    public void onBannerAdFirstLoadFinished(int adHeightPixel) {
        scrollContainer.setLayoutParams(new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, scrollContainer.getHeight() - adHeightPixel));
    }

    private void initCaloriesViewPager() {
    }

    /**
     * Class used to initialize meal adapter asynchronously.
     */
    private final class AsyncLoadCaloriesFragmentMeals extends AsyncTask<Void, Void, MealDrawerAdapter> {
        /**
         * A weak reference keeps a queued or running task from holding the context alive.
         */
        private WeakReference<Context> contextWeakReference;

        public AsyncLoadCaloriesFragmentMeals(Context context) {
            // The constructor runs on the caller's thread and clears the recycled view pool, so
            // view holders cached for the previous adapter are not reused.
            recyclerView.getRecycledViewPool().clear();
            this.contextWeakReference = new WeakReference<>(context);
        }

        @Override
        protected MealDrawerAdapter doInBackground(Void... voids) {

            // get() returns null once the context has been collected, and that null is passed to
            // the adapter as is.
            Context context = contextWeakReference.get();
            return new MealDrawerAdapter(context);

        }

        @Override
        protected void onPostExecute(MealDrawerAdapter mealDrawerAdapter) {
            // The field is assigned before updateEmptyState runs, because that method returns
            // early while the adapter is null.
            recyclerViewMealDrawerAdapter = mealDrawerAdapter;
            recyclerView.setAdapter(recyclerViewMealDrawerAdapter);
            updateEmptyState();
        }
    }

}
