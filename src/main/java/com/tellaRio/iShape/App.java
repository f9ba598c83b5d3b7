/*
 * Starts the user data database, the ads helper and Firebase Analytics once per process, then
 * offers static helpers that fill a Bundle and log analytics events through the shared
 * mFirebaseAnalytics. Every helper needs onCreate to have run, since they all use that static
 * field directly. Event and parameter name constants, plus two enums, supply the names and values
 * these helpers send.
 */
package com.tellaRio.iShape;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tellaRio.iShape.Database.UserDataDB;
import com.tellaRio.iShape.Utils.AdsUtils;

public class App extends Application {

    /**
     * Set in onCreate; null before that, so the logging helpers require the application to be
     * created first.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Public event names for callers to pass to logEvent; the private names below are used only by
     * the helpers in this class.
     */
    public static final String BASE_DIALOG = "base_dialog";
    public static final String RATE_DIALOG = "rate_dialog";
    public static final String FEEDBACK_DIALOG = "feedback_dialog";
    public static final String TUTORIAL_START = "tutorial_start";
    public static final String ADD_FOOD_TUTORIAL_END = "add_food_tutorial_end";
    public static final String SELECT_FOOD_TUTORIAL_END = "select_food_tutorial_end";
    public static final String EDIT_USER_FOOD = "edit_user_food";
    public static final String SETUP_COMPLETE = "setup_complete";

    public static final String AGE = "age";
    public static final String GENDER = "gender";
    public static final String WEIGHT= "weight";
    public static final String HEIGHT = "height";
    public static final String USER_GOAL = "user_goal";
    public static final String ACTIVITY_LEVEL = "activity_level";

    public static final String SAVE_TYPE_BUILT_IN_AMOUNT = "built_in_amount";
    public static final String SAVE_TYPE_CUSTOM_AMOUNT = "custom_amount";

    public static final String REVIEW_FLOW_START = "review_flow_start";
    public static final String REVIEW_FLOW_END_RATE = "review_flow_end_rate";
    public static final String REVIEW_FLOW_END_FEEDBACK = "review_flow_end_feedback";
    public static final String REVIEW_FLOW_END_DISMISS = "review_flow_end_dismiss";

    private static final String ESTABLISHED_SESSION_START = "established_session_start";
    private static final String AD_ACTION = "ad_action";
    private static final String SAVE_TYPE = "save_type";
    private static final String LOG_FOOD = "log_food";
    private static final String CREATE_USER_FOOD = "create_user_food";
    private static final String LOG_DRINK = "log_drink";


    //Debugging
    public static boolean isDebug;

    //DelayOnClicks
    public static int BUTTON_CLICK_DELAY_MS = 600;

    @Override
    public void onCreate() {
        super.onCreate();

        UserDataDB.initializeInstance(this);

        AdsUtils.initializeInstance(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    /**
     * Logs a screen_view event with the same string as both screen name and screen class.
     */
    public static void logCurrentScreen(String activityName) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", activityName);
        bundle.putString("screen_class", activityName);
        mFirebaseAnalytics.logEvent("screen_view", bundle);
    }

    private static void logSelectContent(String type, String id){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Sends a button_click event with the button's name under the standard item name parameter.
     */
    public static void logButton(String name){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        logEvent("button_click", bundle);
    }

    public static void logEvent(String name, Bundle bundle){
        mFirebaseAnalytics.logEvent(name, bundle);
    }

    public static void logEvent(String name){
        // Logs the event with an empty Bundle when it has no parameters.
        mFirebaseAnalytics.logEvent(name, new Bundle());
    }

    /**
     * The value is logged as a double under the standard value parameter of the ad_action event.
     */
    public static void logAdActionEvent(double value) {
        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
        logEvent(AD_ACTION, bundle);
    }

    public static void logAddFoodEvent(AddFoodSaveType saveType) {
        Bundle bundle = new Bundle();
        // The enum constant's name is logged as written, e.g. food_edit is sent as "food_edit".
        bundle.putString(SAVE_TYPE, saveType.name());
        logEvent(LOG_FOOD, bundle);
    }

    public static void logCreateUserFoodEvent(CreateFoodSaveType saveType) {
        Bundle bundle = new Bundle();
        bundle.putString(SAVE_TYPE, saveType.name());
        logEvent(CREATE_USER_FOOD, bundle);
    }

    /**
     * The amount is sent as a string under item name, and the caller's save type under save_type.
     */
    public static void logAddDrinkEvent(String amount, String saveType) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, amount);
        bundle.putString(SAVE_TYPE, saveType);
        logEvent(LOG_DRINK, bundle);
    }

    /**
     * Records which dismiss action ended the review flow under item name.
     */
    public static void logRateBaseDialogDismiss(String action){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, action);
        logEvent(App.REVIEW_FLOW_END_DISMISS, bundle);
    }

    /**
     * Constants are lowercase because their names are sent as-is as analytics values.
     */
    public enum CreateFoodSaveType {
        created_from_scratch,
        created_from_meal
    }

    public enum AddFoodSaveType {
        food_add, food_edit
    }

}
