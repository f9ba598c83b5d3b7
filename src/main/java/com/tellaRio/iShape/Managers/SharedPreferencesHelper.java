/*
 * Stores the app's user settings and counters in one private SharedPreferences file and migrates
 * older stored layouts to the current one. Callers fetch the prefs or an editor, then hand it to
 * static getters that read with a fallback default or to setters that write and call apply() right
 * away. Enum settings are saved either as an ordinal int or as the constant's name, and each
 * getter turns the stored value back into the enum. Ad actions build up as a float counter that
 * deserveAd compares against a threshold from AdsUtils. The onUpgradeV4, onUpgradeV5 and
 * onUpgradeV6 methods reuse these getters and setters to rewrite values from older layouts.
 */
package com.tellaRio.iShape.Managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellaRio.iShape.Activitys.AddDrinkActivity;
import com.tellaRio.iShape.Database.UserStatsDBHelper;
import com.tellaRio.iShape.Enums.ActivityLevel;
import com.tellaRio.iShape.Enums.GainLoseStatus;
import com.tellaRio.iShape.Enums.Gender;
import com.tellaRio.iShape.Enums.HeightPreference;
import com.tellaRio.iShape.Enums.MeasurementUnit;
import com.tellaRio.iShape.Enums.WaterPreference;
import com.tellaRio.iShape.Enums.WeightPreference;
import com.tellaRio.iShape.Fragments.SetupFragments.AgeFragment;
import com.tellaRio.iShape.Fragments.WaterFragment;
import com.tellaRio.iShape.Notifications.MyNotificationChannel;
import com.tellaRio.iShape.Utils.AdsUtils;
import com.tellaRio.iShape.Utils.Utils;

public class SharedPreferencesHelper {
    /**
     * The key strings are what is written on disk, so changing one makes values saved under the
     * old string unreachable and the getter falls back to its default.
     */
    public static final String WEIGHT_KEY = "WK";
    public static final String HEIGHT_KEY = "HK";
    public static final String ACTIVITY_LEVEL_KEY = "ACTIVITYLEVEL";
    public static String HEIGHT_PREFERENCE_KEY = "HEIGHT_PREFERENCE_KEY";
    public static String WEIGHT_PREFERENCE_KEY = "WEIGHT_PREFERENCE_KEY";
    public static String WATER_PREFERENCE_KEY = "WATER_PREFERENCE_KEY";
    public static String WATER_GOAL_KEY = "WATER_GOAL_KEY";
    public static String GAIN_LOSE_STATUS_KEY = "GAIN_LOSE_STATUS_KEY";
    public static String GAIN_LOSE_RATE_KEY = "GAIN_LOSE_RATE_KEY";
    /**
     * Legacy key holding a JSON boolean array; only onUpgradeV5 reads it, and it removes the key
     * afterwards.
     */
    public static final String CALCULATE_AUTOMATICALLY_OLD = "CALCULATE_AUTO";
    public static final String AUTO_CALCULATE_CALORIE_GOAL = "AUTO_CALCULATE_CALORIE_GOAL";
    public static final String AUTO_CALCULATE_MACROS = "AUTO_CALCULATE_MACROS";
    public static final String AUTO_CALCULATE_WATER_GOAL = "AUTO_CALCULATE_WATER_GOAL";
    private static final String GOAL_WEIGHT_KEY = "GOAL_WEIGHT_KEY";
    private static final String GOAL_DATE_KEY = "GOAL_DATE_KEY";

    public static final String GENDER_KEY = "GENDERK";
    public static final String IS_FIRST_APP_LAUNCH_KEY = "IFAL";
    public static final String CURRENT_APP_LANGUAGE_CODE = "CALC";
    public static final String CALORIES_SPINNER_TYPE = "CST";
    public static final String LAST_CUSTOM_DRINK_AMOUNT = "LAST_CUSTOM_DRINK_AMOUNT";
    public static final String AGE_KEY = "AK";
    public static final String LAST_DATE_PREFS_CHANGED__KEY = "LDPC";
    public static final String ADS_ACTION_COUNT = "ADS_ACTION_COUNT";
    public static final String OVERVIEW_NOTIFICATIONS_STATE = "OVERVIEW_NOTIFICATIONS_STATE";

    public static String FOOD_MEASUREMENT_UNIT_PREFERENCE_KEY = "FOOD_MEASUREMENT_UNIT_PREFERENCE_KEY";

    private static final String TOTAL_SESSIONS_COUNT = "TOTAL_SESSIONS_COUNT";

    /**
     * <----Shot Ids---->
     */
    public static final long MAIN_FAB_SHOTID = 0L;
    /**
     * The shot ids are the distinct values 0 to 11, declared out of numeric order, so a new id
     * must avoid all twelve.
     */
    public static final long AMA_CHECK_SHOTID = 4L;
    public static final long LIGHTBULB_SHOTID = 2L;
    public static final long SAVE_SHOTID = 3L;
    public static final long MEALS_FAB_SHOTID = 1L;
    public static final long ADD_FOOD_ITEMS_SHOTID = 5L;
    public static final long CREATE_FOOD_SHOTID = 6L;
    public static final long ADD_FOOD_SHOTID = 9L;
    public static final long TAP_AFD_CENTER_NP_SHOTID = 8L;
    public static final long MY_FOODS_SHOTID = 7L;
    public static final long MEAL_DRAWER_SHOTID = 10L;
    public static final long CUSTOM_MEAL_NAME_SHOTID = 11L;

    /**
     * Upgrades shared prefs to v4
     */
    public static void onUpgradeV4(Context context) {
        SharedPreferences prefs = fetchSharedPrefs(context);
        // Worked case: a stored gender of Female keeps the female default, while Male or no stored
        // gender (getGender falls back to Male) switches to the male default.
        int waterGoal = WaterFragment.DEFAULT_FEMALE_GOAL;

        if (getGender(prefs) == Gender.Male)
            waterGoal = WaterFragment.DEFAULT_MALE_GOAL;

        setWaterGoal(prefs.edit(), waterGoal);
    }

    public static void onUpgradeV5(Context context) {
        SharedPreferences prefs = fetchSharedPrefs(context);
        // The old value is read before the key is removed, because the removal below would
        // otherwise leave nothing to migrate.
        boolean[] calculateAutoOld = getCalculateAutoOld(prefs);

        //remove old autocalculate value
        prefs.edit().remove(CALCULATE_AUTOMATICALLY_OLD).apply();

        //set new autocalculate values based on old preferences
        if (calculateAutoOld != null && calculateAutoOld.length >= 2) {
            setAutoCalculateValue(prefs.edit(), AUTO_CALCULATE_CALORIE_GOAL, calculateAutoOld[0]);
            setAutoCalculateValue(prefs.edit(), AUTO_CALCULATE_MACROS, calculateAutoOld[1]);
            // Water auto-calculation had no entry in the old array, so it is switched on whatever
            // the old flags were.
            setAutoCalculateValue(prefs.edit(), AUTO_CALCULATE_WATER_GOAL, true);
        }
    }

    /**
     * Upgrades shared prefs to version 6
     */
    public static void onUpgradeV6(Context context) {
        SharedPreferences prefs = fetchSharedPrefs(context);
        WeightPreference prevWeightPreference = getWeightPreference(prefs);
        MeasurementUnit convertedMeasureUnit = MeasurementUnit.GRAMS;

        // Any weight preference other than kg maps to ounces; for example a stored kg keeps GRAMS,
        // and every other constant gives OZ.
        if (!prevWeightPreference.equals(WeightPreference.kg))
            convertedMeasureUnit = MeasurementUnit.OZ;

        setMeasurementUnitPreference(prefs.edit(), convertedMeasureUnit);
    }

    public static boolean[] getCalculateAutoOld(SharedPreferences prefs) {
        String jsonStringCalculateAuto = prefs.getString(CALCULATE_AUTOMATICALLY_OLD, "");
        // Gson maps the stored JSON array text, such as [true,false], to a boolean[]; the
        // missing-key default is an empty string, which is why callers check the result for null.
        return new Gson().fromJson(jsonStringCalculateAuto, new TypeToken<boolean[]>() {
        }.getType());
    }

    public static void setAutoCalculateValue(SharedPreferences.Editor editor, String key, boolean calculateAuto) {
        editor.putBoolean(key, calculateAuto).apply();
    }

    public static boolean getAutoCalculateValue(SharedPreferences prefs, String key) {
        // A key that was never written counts as enabled.
        return prefs.getBoolean(key, true);
    }

    public static SharedPreferences fetchSharedPrefs(Context context) {
        // Every accessor in this class reads and writes this single named file in private mode.
        return context.getSharedPreferences(Utils.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor fetchSharedPrefsEditor(Context context) {
        return context.getSharedPreferences(Utils.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
    }

    public static float getAdsActions(SharedPreferences prefs) {
        return prefs.getFloat(ADS_ACTION_COUNT, 0f);
    }

    public static boolean deserveAd(SharedPreferences prefs) {
        float adsActions = getAdsActions(prefs);
        // The threshold comes from the AdsUtils singleton on each call, so it can differ between
        // calls without anything being stored here.
        return (adsActions >= AdsUtils.getInstance().getActionsToPopupAd());
    }

    public static void addSingleAdAction(SharedPreferences prefs) {
        float adsActions = getAdsActions(prefs);

        if (adsActions < AdsUtils.MIN_ACTIONS_ALLOWED)
            resetAdsActions(prefs.edit());

        // The new total is the count read at the start of the method plus one single-action unit.
        prefs.edit().putFloat(ADS_ACTION_COUNT, adsActions + AdsUtils.SINGLE_AD_ACTION_VALUE).apply();
    }

    public static void addSmallAdAction(SharedPreferences prefs) {
        float adsActions = getAdsActions(prefs);

        if (adsActions < AdsUtils.MIN_ACTIONS_ALLOWED)
            resetAdsActions(prefs.edit());

        // Same as addSingleAdAction, except the increment comes from the AdsUtils instance and is
        // cast to float before being added.
        prefs.edit().putFloat(ADS_ACTION_COUNT, adsActions + (float) (AdsUtils.getInstance().getSmallAdActionValue())).apply();
    }

    public static void resetAdsActions(SharedPreferences.Editor edit) {
        edit.putFloat(ADS_ACTION_COUNT, 0f).apply();
    }

    public static String getCurrentLanguage(Context context) {
        return fetchSharedPrefs(context).getString(CURRENT_APP_LANGUAGE_CODE, "en");
    }

    public static WeightPreference getWeightPreference(SharedPreferences prefs) {
        int prefAsIndex = prefs.getInt(WEIGHT_PREFERENCE_KEY, WeightPreference.kg.ordinal());
        // Stored as an ordinal, so the constant order of WeightPreference must not change; a
        // stored index beyond values() throws ArrayIndexOutOfBoundsException.
        return WeightPreference.values()[prefAsIndex];
    }

    public static void setWeightPreference(SharedPreferences.Editor edit, WeightPreference weightPreference) {
        edit.putInt(WEIGHT_PREFERENCE_KEY, weightPreference.ordinal()).apply();
    }

    public static float getGainLoseRate(SharedPreferences prefs) {
        // Zero is the default when no rate has been saved.
        return prefs.getFloat(GAIN_LOSE_RATE_KEY, 0f);
    }

    public static void setGainLoseRate(SharedPreferences.Editor edit, float gainLoseRate) {
        edit.putFloat(GAIN_LOSE_RATE_KEY, gainLoseRate).apply();
    }

    public static GainLoseStatus getGainLoseStatus(SharedPreferences prefs) {
        // With nothing stored, the MAINTAIN ordinal is used; the same ordinal-order rule as the
        // weight preference applies.
        int prefAsIndex = prefs.getInt(GAIN_LOSE_STATUS_KEY, GainLoseStatus.MAINTAIN.ordinal());
        return GainLoseStatus.values()[prefAsIndex];
    }

    public static void setGainLoseStatus(SharedPreferences.Editor edit, GainLoseStatus gainLoseStatus) {
        edit.putInt(GAIN_LOSE_STATUS_KEY, gainLoseStatus.ordinal()).apply();
    }

    public static ActivityLevel getActivityLevel(SharedPreferences prefs) {
        int activityLevelAsInt = prefs.getInt(ACTIVITY_LEVEL_KEY, ActivityLevel.Sedentary.ordinal());

        // Falls back to Sedentary when unset; reordering ActivityLevel constants would change the
        // meaning of saved values.
        return ActivityLevel.values()[activityLevelAsInt];
    }

    public static void setActivityLevel(SharedPreferences.Editor edit, ActivityLevel activityLevel) {
        edit.putInt(ACTIVITY_LEVEL_KEY, activityLevel.ordinal()).apply();
    }

    public static Gender getGender(SharedPreferences prefs) {
        // Stored by name rather than ordinal, so reordering Gender is harmless, but renaming a
        // constant makes valueOf throw IllegalArgumentException for values already saved.
        String genderName = prefs.getString(GENDER_KEY, Gender.Male.name());
        return Gender.valueOf(genderName);
    }

    public static void setGender(Context context, Gender gender) {
        // Unlike most setters, this one takes a Context and opens its own editor.
        fetchSharedPrefsEditor(context).putString(GENDER_KEY, gender.name()).apply();
    }

    public static void setHeightPreference(SharedPreferences.Editor edit, HeightPreference heightPreference) {
        edit.putInt(HEIGHT_PREFERENCE_KEY, heightPreference.ordinal()).apply();
    }

    public static HeightPreference getHeightPreference(SharedPreferences prefs) {
        int prefAsIndex = prefs.getInt(HEIGHT_PREFERENCE_KEY, HeightPreference.Centimeters.ordinal());
        // Centimeters is the default; values are stored by ordinal like the other preference
        // enums.
        return HeightPreference.values()[prefAsIndex];
    }

    public static void setHeight(SharedPreferences.Editor edit, int height) {
        edit.putInt(HEIGHT_KEY, height).apply();
    }

    public static int getHeight(SharedPreferences prefs) {
        // Zero means no height has been saved yet.
        return prefs.getInt(HEIGHT_KEY, 0);
    }

    public static void setWaterPreference(SharedPreferences.Editor edit, WaterPreference waterPreference) {
        edit.putInt(WATER_PREFERENCE_KEY, waterPreference.ordinal()).apply();
    }

    public static WaterPreference getWaterPreference(SharedPreferences prefs) {
        int prefAsIndex = prefs.getInt(WATER_PREFERENCE_KEY, WaterPreference.Milliliter.ordinal());
        return WaterPreference.values()[prefAsIndex];
    }

    public static void setWaterGoal(SharedPreferences.Editor edit, int waterGoal) {
        edit.putInt(WATER_GOAL_KEY, waterGoal).apply();
    }

    public static int getWaterGoal(SharedPreferences prefs) {
        // Used only while nothing is stored; onUpgradeV4 writes a gender-specific goal in its
        // place.
        return prefs.getInt(WATER_GOAL_KEY, WaterFragment.DEFAULT_GOAL);
    }

    public static void setAge(SharedPreferences.Editor edit, int age) {
        edit.putInt(AGE_KEY, age).apply();
    }

    public static int getAge(SharedPreferences prefs) {
        // Falls back to the lowest age allowed by the setup screen.
        return prefs.getInt(AGE_KEY, AgeFragment.MIN_AGE);
    }

    public static void setGoalDate(SharedPreferences.Editor edit, String goalDate) {
        edit.putString(GOAL_DATE_KEY, goalDate).apply();
    }

    public static String getGoalDate(SharedPreferences prefs) {
        // With no saved goal date the result is today's formatted date, built fresh on each call.
        return prefs.getString(GOAL_DATE_KEY, Utils.getTodaysDateFormatted());
    }

    public static void setGoalWeight(SharedPreferences.Editor edit, float goalWeight) {
        edit.putFloat(GOAL_WEIGHT_KEY, goalWeight).apply();
    }

    public static float getGoalWeight(SharedPreferences prefs) {
        // The database lookup runs on every call, even when a goal weight is stored and the
        // default goes unused.
        float userWeightToday = UserStatsDBHelper.getUserWeightToday();
        return prefs.getFloat(GOAL_WEIGHT_KEY, userWeightToday);
    }

    public static void setLastDatePrefsChanges(SharedPreferences.Editor edit, String todaysDate) {
        edit.putString(LAST_DATE_PREFS_CHANGED__KEY, todaysDate).apply();
    }

    public static String getLastDatePrefsChanges(SharedPreferences prefs) {
        // An empty string is returned until a change date has been recorded.
        return prefs.getString(LAST_DATE_PREFS_CHANGED__KEY, "");
    }

    public static void setDontShowThisAgainDialogShot(SharedPreferences.Editor edit, String shotName, boolean shown) {
        // The caller's shot name is used directly as the preference key, so it must not clash with
        // any key constant above.
        edit.putBoolean(shotName, shown).apply();
    }

    public static boolean getDontShowThisAgainDialogShot(SharedPreferences prefs, String shotName) {
        // False means the dialog for that shot has not been marked as shown.
        return prefs.getBoolean(shotName, false);
    }

    public static void setCaloriesSpinnerType(SharedPreferences.Editor edit, int caloriesSpinnerType) {
        edit.putInt(CALORIES_SPINNER_TYPE, caloriesSpinnerType).apply();
    }

    public static int getCaloriesSpinnerType(SharedPreferences prefs) {
        // Zero is the spinner type used when none has been saved.
        return prefs.getInt(CALORIES_SPINNER_TYPE, 0);
    }

    public static void setLastCustomDrinkAmount(SharedPreferences.Editor edit, int progress) {
        edit.putInt(LAST_CUSTOM_DRINK_AMOUNT, progress).apply();
    }

    public static int getLastCustomDrinkAmount(SharedPreferences prefs) {
        // Falls back to AddDrinkActivity's default custom amount in millilitres.
        return prefs.getInt(LAST_CUSTOM_DRINK_AMOUNT, AddDrinkActivity.DEFAULT_CUSTOM_AMOUNT_ML);
    }

    public static void setMeasurementUnitPreference(SharedPreferences.Editor edit, MeasurementUnit measurementUnit) {
        // Saved by enum name, matching how getMeasurementUnitPreference parses it.
        edit.putString(SharedPreferencesHelper.FOOD_MEASUREMENT_UNIT_PREFERENCE_KEY,
                measurementUnit.name()).apply();
    }

    public static MeasurementUnit getMeasurementUnitPreference(SharedPreferences sharedPreferences) {
        String default_value = MeasurementUnit.GRAMS.name();
        String measurementUnitStringName = sharedPreferences.getString(FOOD_MEASUREMENT_UNIT_PREFERENCE_KEY, default_value);
        MeasurementUnit selectedMeasurementUnit;
        try {
            // A stored name that no longer matches any MeasurementUnit constant throws here and is
            // caught below.
            selectedMeasurementUnit = MeasurementUnit.valueOf(measurementUnitStringName);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Recovery falls back to GRAMS, so an unknown stored name reads as grams and nothing
            // is written back.
            selectedMeasurementUnit = MeasurementUnit.valueOf(default_value);
        }

        return selectedMeasurementUnit;
    }

    //region Notifications channels
    public static void setNotificationsState(SharedPreferences sharedPreferences, MyNotificationChannel myNotificationChannel, boolean isChecked) {
        // Each channel supplies its own key, so the states of different channels are kept apart.
        sharedPreferences.edit().putBoolean(myNotificationChannel.getSharedPrefsKey(), isChecked).apply();
    }

    public static boolean getNotificationsState(SharedPreferences sharedPreferences, MyNotificationChannel myNotificationChannel) {
        // A channel counts as enabled until it has been switched off.
        return sharedPreferences.getBoolean(myNotificationChannel.getSharedPrefsKey(), true);
    }
    //endregion

    public static int getSessionsCount(SharedPreferences sharedPreferences) {
        // Zero until incrementSessionCount is first called.
        return sharedPreferences.getInt(TOTAL_SESSIONS_COUNT, 0);
    }

    public static void incrementSessionCount(SharedPreferences sharedPreferences) {
        int totalSessionsCount = getSessionsCount(sharedPreferences);
        // Reads the current count and stores one more, so the first call on a fresh install leaves
        // 1.
        sharedPreferences.edit().putInt(TOTAL_SESSIONS_COUNT, totalSessionsCount + 1).apply();
    }
}
