/*
 * Hosts the app's main screen: three tab fragments that share one container, a toolbar, a date bar
 * that moves the shared picked date (UserDataDB.pickedDateObj), and a banner ad. onCreate sets up
 * ads, counts the session, registers result launchers and the toolbar, then handleActivityLoad
 * either starts the first-launch flow or builds the tabs and date bar. Every date change goes
 * through onDateChanged, which stores the date, relabels the button and notifies only the visible
 * fragment. Results from the add-food and add-drink screens are routed to the visible tab.
 * Returning from setup or a language change recreates the activity, and a minute-tick receiver
 * runs only between onResume and onPause.
 */
package com.tellaRio.iShape.Activitys;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.tellaRio.iShape.App;
import com.tellaRio.iShape.Database.LanguagesDBHelper;
import com.tellaRio.iShape.Database.MealsDBHelper;
import com.tellaRio.iShape.Database.UserDataDB;
import com.tellaRio.iShape.Database.UserStatsDBHelper;
import com.tellaRio.iShape.Fragments.CaloriesFragment;
import com.tellaRio.iShape.Fragments.ProfileFragment;
import com.tellaRio.iShape.Fragments.WaterFragment;
import com.tellaRio.iShape.Interfaces.IFragmentNeedsUpdate;
import com.tellaRio.iShape.Managers.InAppUpdateHelper;
import com.tellaRio.iShape.Managers.RemoteConfigManager;
import com.tellaRio.iShape.Managers.ReviewHelper;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.Notifications.NotificationHelper;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.LogUtils;
import com.tellaRio.iShape.Utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends LanguageSupportActivity {
    public static final String TAG = "MainActivity222";
    public static final int LIST_VIEW_ITEM_COOLDOWN = 800;
    /**
     * Created once per activity instance and reused: initBottomNavi adds all three to the
     * container and then switches tabs with hide/show, so each fragment keeps its state across tab
     * switches.
     */
    private final CaloriesFragment caloriesFragment = new CaloriesFragment();
    private final WaterFragment waterFragment = new WaterFragment();
    private final ProfileFragment profileFragment = new ProfileFragment();

    public static String[] availableAppTranslations = {"en", "he"};
    String appID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";

    Toolbar toolbar;
    BottomNavigationView bottomNavigation;
    /**
     * Written once by the global layout listener in calculateFrameLayoutHeight; it reads 0 until
     * that first layout pass, and on the first-launch path it is never computed.
     */
    private int frameLayoutHeight;
    DatePickerDialog datePickerDialog;
    /**
     * Registered in initResultCallbacks during onCreate, because registerForActivityResult must be
     * called before the activity reaches STARTED; they are public so other screens' code can
     * launch through them.
     */
    public ActivityResultLauncher<Intent> onFinishedAddFood;
    public ActivityResultLauncher<Intent> onFinishedAddCustomDrink;
    Button pickDateButton;
    ImageButton lastDateButton;
    ImageButton nextDateButton;
    private Fragment currentFragment; // the fragment currently shown to the user


    /**
     * A new receiver is created and registered in each onResume and unregistered in onPause, so
     * the two calls must stay paired.
     */
    private BroadcastReceiver receiver;
    private InAppUpdateHelper inAppUpdateHelper;
    private ReviewHelper reviewHelper;
    /**
     * Static and set in onCreate, so it is null until the first MainActivity has been created.
     */
    public static Typeface generalTypeFace;


    /**
     * When the banner loads, the work is posted to the root view so it runs after the current
     * frame. The ad is measured with an unspecified size, and its measured height is passed to
     * every attached fragment that implements IFragmentNeedsUpdate, hidden ones included.
     */
    public void initAds() {
        setupAd(getString(R.string.main_banner_id), new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                View rootView = findViewById(R.id.mainView_am);
                // If the root view is missing, the fragments are never told the banner height.
                if (rootView != null)
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            adView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                            List<Fragment> fragments = getSupportFragmentManager().getFragments();
                            for (Fragment fragment : fragments) {
                                if (fragment instanceof IFragmentNeedsUpdate) {
                                    ((IFragmentNeedsUpdate) fragment).onBannerAdFirstLoadFinished(adView.getMeasuredHeight());
                                }
                            }
                        }
                    });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState stops the framework from restoring saved
        // fragments, so the fresh instances added in initBottomNavi are the only ones in the
        // container.
        super.onCreate(null);
        // requestWindowFeature must run before setContentView, and every findViewById below
        // depends on that layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        LogUtils.d(TAG, "Locale: " + Locale.getDefault());
        initAds();

        SharedPreferences sharedPreferences = SharedPreferencesHelper.fetchSharedPrefs(this);
        // Runs on every onCreate, including each recreation through restartActivity.
        SharedPreferencesHelper.incrementSessionCount(sharedPreferences);

        inAppUpdateHelper = new InAppUpdateHelper(this);
        reviewHelper = new ReviewHelper(this);
        generalTypeFace = ResourcesCompat.getFont(this, R.font.montserrat);

        initResultCallbacks();
        initToolbar();
        // Runs last because it uses the views, the toolbar and the launchers set up above.
        handleActivityLoad();
    }

    private void setupOnMinuteListener() {
        IntentFilter intentFilter = new IntentFilter();
        // ACTION_TIME_TICK is broadcast once a minute and reaches only receivers registered at
        // runtime, which is why it is registered here rather than in the manifest.
        intentFilter.addAction(
                Intent.ACTION_TIME_TICK);

        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                UserDataDB.refreshDate();
            }
        };
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onResume() {
        // In non-debug builds collection is switched off only for the length of super.onResume and
        // back on afterwards; debug builds leave the setting alone.
        if (!App.isDebug)
            App.mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);

        super.onResume();

        if (!App.isDebug)
            App.mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        // currentFragment is still null on the first-launch path, so no screen is logged there.
        if (currentFragment != null)
            App.logCurrentScreen(currentFragment.getClass().getSimpleName());

        setupOnMinuteListener();
        inAppUpdateHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
        // The update listener is dropped only when the activity is finishing, not on an ordinary
        // pause.
        if (this.isFinishing()) {
            inAppUpdateHelper.unregisterListener();
        }
    }

    private void handleActivityLoad() {
        SharedPreferences pref = SharedPreferencesHelper.fetchSharedPrefs(this);
        // A missing key reads as true, so a fresh install takes this branch; nothing in this
        // branch clears the flag.
        if (pref.getBoolean(SharedPreferencesHelper.IS_FIRST_APP_LAUNCH_KEY, true)) { // first launch: start the setup flow
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(SharedPreferencesHelper.CURRENT_APP_LANGUAGE_CODE, "en");
            editor.apply();

            Intent intent = new Intent(this, FirstOpenActivity.class);
            // onActivityResult recreates the activity for this request code whatever the result
            // code, and that new instance re-checks the flag.
            startActivityForResult(intent, SetupActivity.SETUP_FINISHED);
        } else {
            // Order matters: initBottomNavi sets currentFragment, and initDatesLayout creates
            // nextDateButton, which toggleNextDateButton needs.
            RemoteConfigManager.init();
            LanguagesDBHelper.initAppLanguageId(this);
            setupNotifications();
            initBottomNavi();
            initDatesLayout();
            calculateFrameLayoutHeight();
            toggleNextDateButton(UserDataDB.pickedDateObj);
        }
    }

    private void setupNotifications() {
        new NotificationHelper(this).setupOverviewNotifications(this);
    }

    /**
     * Captures the container height once, after the first layout pass; the listener removes
     * itself, so later size changes are not reflected.
     */
    private void calculateFrameLayoutHeight() {
        FrameLayout frameLayout = findViewById(R.id.fragment_container);

        ViewTreeObserver viewTreeObserver = frameLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The view is re-measured, but the stored value is the laid-out getHeight, not
                // getMeasuredHeight; the log prints both for comparison.
                frameLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                frameLayoutHeight = frameLayout.getHeight();
                LogUtils.d("HeightTest", "Fh " + frameLayout.getHeight() + ", Fmh " + frameLayout.getMeasuredHeight());

                frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Both callbacks act only on the currently visible tab: a result that comes back while another
     * tab is shown is dropped.
     */
    private void initResultCallbacks() {
        onFinishedAddFood = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Intent data = result.getData();
                        CaloriesFragment caloriesFragment = getCaloriesFragment();

                        // A food-updated result triggers a full stats refresh only when the
                        // returned intent sets MEAL_DRAWER_NEEDS_UPDATE.
                        if (result.getResultCode() == SelectFoodActivity.RESULT_FOOD_UPDATED) {
                            LogUtils.d("Test", "RESULT_FOOD_UPDATED = true");
                            if (data != null && caloriesFragment != null) {
                                if (data.getBooleanExtra(SelectFoodActivity.MEAL_DRAWER_NEEDS_UPDATE, false)) {
                                    caloriesFragment.updateMacrosAndCaloriesStats(true);
                                    LogUtils.d("Test", "Updated all macros and calories stats");
                                }
                            }
                        }
                        else if (result.getResultCode() == Activity.RESULT_OK && data != null && caloriesFragment != null) {
                            // DEFAULT_MEAL_ID is used when the extra is absent, and isValidMealId
                            // then decides whether anything happens.
                            long mealId = data.getLongExtra(AddFoodActivity.MEAL_ID, MealsDBHelper.DEFAULT_MEAL_ID);
                            String syncType = data.getStringExtra(AddFoodActivity.MEAL_SYNC_TYPE);

                            if (MealsDBHelper.isValidMealId(mealId)
                                    && syncType != null && !syncType.isEmpty()) {
                                // An unknown sync type matches no case but still falls through to
                                // the review request below.
                                switch (syncType) {
                                    case AddFoodActivity.SYNC_TYPE_UPDATE_MEAL:
                                        caloriesFragment.updateSingleMeal(mealId);
                                        break;

                                    case AddFoodActivity.SYNC_TYPE_INSERT_MEAL:
                                        caloriesFragment.addSingleMeal(mealId);
                                        break;
                                }
                                reviewHelper.requestReviewFlow();
                            }
                        }
                    }
                });

        onFinishedAddCustomDrink = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Only the water tab can take a drink amount.
                        if(result.getResultCode() == Activity.RESULT_OK && currentFragment instanceof WaterFragment) {
                            Intent data = result.getData();
                            if(data != null) {
                                // The -1 default and the check below drop a missing or
                                // non-positive amount; for example, an amount of 250 calls
                                // addAmount(250), while a missing extra is ignored.
                                int amountToAdd = data.getIntExtra(AddDrinkActivity.AMOUNT_ADDED, -1);

                                if(amountToAdd > 0) {
                                    ((WaterFragment)currentFragment).addAmount(amountToAdd);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Handles the older startActivityForResult requests; both codes recreate the activity
     * regardless of resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // when returning from the setup flow
        if (requestCode == SetupActivity.SETUP_FINISHED) {
            restartActivity();
        }

        if (requestCode == SelectLanguageActivity.LANGUAGE_CHANGE_REUSLT) {
            restartActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // On the calories tab, back leaves the activity only when the drawer is collapsed; with it
        // expanded this method does nothing.
        if (currentFragment instanceof CaloriesFragment) {
            if (!((CaloriesFragment) currentFragment).isDrawerExpanded()) {
                super.onBackPressed();
            }
        } else if (currentFragment instanceof WaterFragment) {
            if (!((WaterFragment) currentFragment).isDrawerExpanded()) {
                // Selecting the item fires the navigation listener, which performs the hide/show
                // switch, so back from the water or profile tab returns to calories instead of
                // leaving.
                bottomNavigation.setSelectedItemId(R.id.bottomNaviCalories);
            }
        } else {
            bottomNavigation.setSelectedItemId(R.id.bottomNaviCalories);
        }
    }

    /**
     * Reuses the launching intent: finishing first and then starting the same intent builds a
     * fresh instance that rereads preferences and language.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    private void initBottomNavi() {
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigation.setItemIconTintList(null); // keep the icons' own colors

        // add all fragments to the container, hiding all but caloriesFragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Three separate asynchronous commits; calories is added last and left visible, while the
        // other two are added hidden.
        fragmentManager.beginTransaction().add(R.id.fragment_container, profileFragment).hide(profileFragment).commit();
        fragmentManager.beginTransaction().add(R.id.fragment_container, waterFragment).hide(waterFragment).commit();
        fragmentManager.beginTransaction().add(R.id.fragment_container, caloriesFragment).commit();


        // Set right away even though the commits above are still pending, so the listener's first
        // hide targets the calories fragment.
        currentFragment = caloriesFragment;

        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Fragment nextFragment = null;
                switch (item.getItemId()) {
                    case R.id.bottomNaviProfile:
                        nextFragment = profileFragment;
                        break;
                    case R.id.bottomNaviCalories:
                        nextFragment = caloriesFragment;
                        break;
                    case R.id.bottomNaviWater:
                        nextFragment = waterFragment;
                        break;
                }

                // hide the current fragment and show the next one instead of recreating it
                fragmentManager.beginTransaction().hide(currentFragment).show(nextFragment).commit();
                currentFragment = nextFragment;

                // Hidden tabs miss date changes, because onDateChanged notifies only the visible
                // fragment, so the newly shown one gets a chance to refresh here.
                if (currentFragment instanceof IFragmentNeedsUpdate) {
                    ((IFragmentNeedsUpdate) currentFragment).onFragmentSwitch();
                }
                // Returning true marks the tapped item as selected in the bar.
                return true;
            }
        });
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.ic_launcher_toolbar);
        }
    }

    private void initDatesLayout() {
        pickDateButton = findViewById(R.id.pickDateBtn);
        pickDateButton.setText(Utils.formatToDatePickerButton(UserDataDB.pickedDateObj, this));
        lastDateButton = (ImageButton) findViewById(R.id.lastDateButton_cf);
        nextDateButton = (ImageButton) findViewById(R.id.nextDateButton_cf);
        // Starts greyed but still enabled; toggleNextDateButton, called afterwards in
        // handleActivityLoad, sets the real state.
        nextDateButton.setColorFilter(getResources().getColor(R.color.colorLightGrey));

        pickDateButton.setOnClickListener(pickDateClickListener());
        lastDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastDateButtonAction();
            }
        });
        nextDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextDateButtonAction();
            }
        });
    }

    private View.OnClickListener pickDateClickListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens on the currently picked date; Calendar.MONTH is zero-based,
                // which is why one is added when the string is built.
                final Calendar c = Calendar.getInstance();
                c.setTime(UserDataDB.pickedDateObj);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                int mMonth = c.get(Calendar.MONTH);
                int mYear = c.get(Calendar.YEAR);

                datePickerDialog = new DatePickerDialog(MainActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // For example, dayOfMonth 5 with monthOfYear 0 produces "5.1." followed by
                        // the year.
                        String date = dayOfMonth + "." + (monthOfYear + 1) + "." + year;

                        // Stored before onDateChanged because that method reads pickedDateObj to
                        // toggle the next button.
                        UserDataDB.pickedDateObj = Utils.createDate(dayOfMonth, monthOfYear + 1, year);
                        onDateChanged(date);
                    }
                }, mYear, mMonth, mDay);

                // allow picking dates up to tomorrow
                Calendar maxDateCalendar = Calendar.getInstance();
                // The Calendar is lenient, so adding one to the last day of a month rolls over
                // into the next month; the limit keeps the current time of day, one day ahead.
                maxDateCalendar.set(Calendar.DAY_OF_MONTH, maxDateCalendar.get(Calendar.DAY_OF_MONTH) + 1);
                datePickerDialog.getDatePicker().setMaxDate(maxDateCalendar.getTime().getTime());

                datePickerDialog.show();

            }
        };
    }

    /**
     * Steps back one day with no lower limit; Calendar.add handles rollovers, so the first of a
     * month becomes the last day of the previous month.
     */
    private void lastDateButtonAction() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(UserDataDB.pickedDateObj);

        calendar.add(Calendar.DAY_OF_MONTH, -1);
        String day = calendar.get(Calendar.DAY_OF_MONTH) +
                "." + (calendar.get(Calendar.MONTH) + 1) +
                "." + calendar.get(Calendar.YEAR);

        UserDataDB.pickedDateObj = calendar.getTime();
        onDateChanged(day);
    }

    /**
     * Has no upper limit of its own and relies on toggleNextDateButton disabling the button once
     * the picked day is tomorrow.
     */
    private void nextDateButtonAction() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(UserDataDB.pickedDateObj);

        calendar.add(Calendar.DAY_OF_MONTH, +1);
        String day = calendar.get(Calendar.DAY_OF_MONTH) +
                "." + (calendar.get(Calendar.MONTH) + 1) +
                "." + calendar.get(Calendar.YEAR);

        UserDataDB.pickedDateObj = calendar.getTime();
        onDateChanged(day);
    }

    /**
     * Stopping at tomorrow matches the maximum set on the date picker dialog.
     */
    private void toggleNextDateButton(Date pickedDate) {
        if (Utils.isDatesDayTomorrow(pickedDate)) {
            nextDateButton.setEnabled(false);
            nextDateButton.setColorFilter(getResources().getColor(R.color.colorLightGrey));
        }
        else {
            nextDateButton.setEnabled(true);
            nextDateButton.setColorFilter(getResources().getColor(R.color.colorDark));
        }
    }

    /**
     * Callers set pickedDateObj before calling, so the toggle sees the new date. The stored date
     * is then replaced by the one parsed from the "d.m.yyyy" string, before the preferences copy
     * and the relabel run.
     */
    private void onDateChanged(String date) {
        toggleNextDateButton(UserDataDB.pickedDateObj);
        UserDataDB.pickedDateObj = Utils.createDate(date);
        UserStatsDBHelper.tryCopyLastDateUserPreferences(this);
        pickDateButton.setText(Utils.formatToDatePickerButton(UserDataDB.pickedDateObj, this));

        // Only the visible fragment is told; the others catch up through onFragmentSwitch when
        // they are shown.
        if (currentFragment instanceof IFragmentNeedsUpdate) {
            ((IFragmentNeedsUpdate) currentFragment).onDateChanged();
        }
    }

    /**
     * Does nothing unless the calories tab is the one currently shown.
     */
    public void requestCaloriesFragmentUpdate(boolean forceFullUpdate) {
        if (currentFragment instanceof CaloriesFragment) {
            ((CaloriesFragment) currentFragment).updateMacrosAndCaloriesStats(forceFullUpdate);
        }
    }

    public CaloriesFragment getCaloriesFragment() {
        // Returns null whenever another tab is visible, so callers must check for it, as the
        // add-food callback does.
        return (currentFragment instanceof CaloriesFragment ? (CaloriesFragment) currentFragment : null);
    }

    public int getFrameLayoutHeight() {
        // Reads 0 until the first layout pass has run, and stays 0 on the first-launch path.
        return frameLayoutHeight;
    }

    public ReviewHelper getReviewHelper() {
        return reviewHelper;
    }

    public void somethingWentWrongRestartSnackBar() {
        View rootView = findViewById(R.id.mainView_am);
        // Falls back to the root of the content view when the main layout's root is not found.
        if (rootView == null)
            rootView = findViewById(android.R.id.content).getRootView();

        if (rootView != null) {
            Snackbar snackbar = Snackbar.make(rootView, getString(R.string.something_went_wrong_restart), Snackbar.LENGTH_LONG);
            // The action recreates the activity through restartActivity, the same path that the
            // setup and language changes use.
            snackbar.setAction(R.string.restart, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restartActivity();
                }
            });
            snackbar.show();
        }
    }
}
