/*
 * Runs a staged rating prompt gated by usage thresholds and persisted counters. requestReviewFlow
 * shows a first dialog only when several conditions hold: the user is past remote-config minimums
 * for days since first open and for session count, a minimum gap has passed since the last prompt,
 * the user has not rated yet, and the dialog has been shown fewer than three times. The positive
 * answer leads to a rate dialog that opens the store listing, and the negative one to a feedback
 * dialog that opens a mail composer. First-open time, show count, last-shown time and a rated flag
 * all live in shared preferences, and analytics events are logged through App.
 */
package com.tellaRio.iShape.Managers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tellaRio.iShape.App;
import com.tellaRio.iShape.Dialogs.RateBaseDialog;
import com.tellaRio.iShape.Dialogs.SimpleMaterialDialog;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.Utils;

import java.util.Date;

public class ReviewHelper {
    private static final String TAG = "ReviewHelper";

    FragmentManager fragmentManager;
    FragmentActivity activity;
    SharedPreferences sharedPreferences;
    private static final String FIRST_OPEN_TIME = "FIRST_OPEN_TIME";
    private static final String DIALOG_SHOW_COUNT = "DIALOG_SHOW_COUNT";
    private static final String LAST_TIME_RATE_SHOWN = "LAST_TIME_RATE_SHOWN";
    private static final String HAS_ALREADY_RATED = "HAS_ALREADY_RATED";
    /**
     * The first dialog is shown at most three times in total; once DIALOG_SHOW_COUNT reaches 3,
     * belowMaxShowCount blocks it.
     */
    private static final int MAX_DIALOG_SHOW_COUNT = 3;
    /**
     * For this many milliseconds after showing, the first dialog cannot be cancelled, so a touch
     * made as it appears does not dismiss it.
     */
    private static final long DISABLED_DELAY_MS = 800;
    /**
     * Default for LAST_TIME_RATE_SHOWN that marks the dialog as never shown.
     */
    private static final long DEFAULT_RATE_SHOWN_VALUE = -1;


    public ReviewHelper(FragmentActivity activityRef){
        activity = activityRef;
        fragmentManager = activity.getSupportFragmentManager();
        sharedPreferences = SharedPreferencesHelper.fetchSharedPrefs(activity);
    }


    //Rating mechanism
    public int getDaysCountFromFirstOpen(){
        // Counts days from FIRST_OPEN_TIME to now; if that time was never saved, the default is
        // now, so the count is near zero.
        return Utils.getDayCountBetween(getFirstOpenTimeMilli(), new Date().getTime());
    }

    public boolean isEstablishedUser(){
        // Both remote-config minimums must be met; with minimums of 3 days and 5 sessions, 4 days
        // with 4 sessions still fails.
        return getDaysCountFromFirstOpen() >= getMinDaysForReview()
                && SharedPreferencesHelper.getSessionsCount(sharedPreferences) >= getMinSessionsForReview();
    }

    public boolean deserveReviewDialog(){
        long lastTimeRateShownMilli = getLastTimeRateShownMilli();
        // The dialog has never been shown, so no interval applies.
        if(lastTimeRateShownMilli == DEFAULT_RATE_SHOWN_VALUE){
            return true;
        }

        long daysCountFromRateShown = Utils.getDayCountBetween(lastTimeRateShownMilli, new Date().getTime());
        // With a minimum interval of 7, a dialog shown 6 days ago gives false and one shown 7 days
        // ago gives true.
        return daysCountFromRateShown >= getMinIntervalBetweenReviews();
    }

    public void requestReviewFlow(){
        if(isEstablishedUser()
                && deserveReviewDialog()
                && !hasAlreadyRated()
                && belowMaxShowCount()){

            // The timestamp and count are written as soon as the first dialog appears, before the
            // user answers, so dismissing it still counts toward the limit and restarts the
            // interval.
            showBaseRateDialog();
            saveLastTimeRateShown();
            incrementDialogShowCount();
        }
    }


    private boolean belowMaxShowCount(){
        return getDialogShowCount() < MAX_DIALOG_SHOW_COUNT;
    }

    //Dialogs and intents
    public void showBaseRateDialog(){
        RateBaseDialog dialog = RateBaseDialog.createDialog(activity.getString(R.string.enjoying_ishape),
                true, new SimpleMaterialDialog.OnDialogFinish() {
                    @Override
                    public void onPositiveFinish() {
                        showRateUsDialog();
                    }

                    @Override
                    public void onNegativeFinish() {
                        showFeedbackDialog();
                    }
                });
        dialog.toggleAllCaps(false,false);
        dialog.setNegativeText(R.string.could_be_better);
        dialog.setPositiveText(R.string.love_it);
        dialog.setCancelable(false);
        // A Handler created with no arguments posts to the calling thread's looper, where
        // cancelling is re-enabled after DISABLED_DELAY_MS.
        new Handler().postDelayed(() -> dialog.setCancelable(true), DISABLED_DELAY_MS);
        dialog.show(fragmentManager, App.BASE_DIALOG);
        // Logged when the first dialog is shown, not when the user answers.
        App.logEvent(App.REVIEW_FLOW_START);

    }

    /**
     * The positive answer opens the mail composer and logs the feedback end event; the negative
     * one logs a dismissal tagged with this dialog.
     */
    private void showFeedbackDialog(){
        RateBaseDialog dialog = RateBaseDialog.createDialog(activity.getString(R.string.feedback_dialog_title), true,
                new SimpleMaterialDialog.OnDialogFinish() {
                    @Override
                    public void onPositiveFinish() {
                        openMailForFeedback();
                        App.logEvent(App.REVIEW_FLOW_END_FEEDBACK);
                    }

                    @Override
                    public void onNegativeFinish() {
                        App.logRateBaseDialogDismiss(App.FEEDBACK_DIALOG);
                    }
                });
        dialog.toggleAllCaps(false,false);
        dialog.setNegativeText(R.string.no_thanks);
        dialog.setPositiveText(R.string.ok_sure);
        dialog.show(fragmentManager, App.FEEDBACK_DIALOG);
    }

    /**
     * The positive answer opens the store listing, which also marks the user as rated; the
     * negative one only logs a dismissal, so the user stays eligible for later prompts up to the
     * show-count limit.
     */
    private void showRateUsDialog(){
        RateBaseDialog dialog = RateBaseDialog.createDialog(activity.getString(R.string.rate_us_dialog_title), true,
                new SimpleMaterialDialog.OnDialogFinish() {
                    @Override
                    public void onPositiveFinish() {
                        openRateIntent();
                        App.logEvent(App.REVIEW_FLOW_END_RATE);
                    }

                    @Override
                    public void onNegativeFinish() {
                        App.logRateBaseDialogDismiss(App.RATE_DIALOG);
                    }
                });
        dialog.toggleAllCaps(false,false);
        dialog.setNegativeText(R.string.no_thanks);
        dialog.setPositiveText(R.string.rate);
        dialog.setSupplementaryText(R.string.rate_us_supplementary);
        dialog.show(fragmentManager, App.RATE_DIALOG);
    }

    public void openMailForFeedback(){
        String emailAddress = activity.getString(R.string.support_mail);
        String emailSubject = activity.getString(R.string.feedback_mail_subject) + " v1.1.52";
        // ACTION_SENDTO with a bare mailto: URI limits handlers to mail apps; the recipient and
        // subject travel as extras, and the subject appends a fixed version suffix to the
        // localized text.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        // When no app can handle the intent, nothing is launched, so startActivity is never called
        // without a handler.
        if(intent.resolveActivity(activity.getPackageManager()) != null){
            activity.startActivity(intent);
        }
    }

    public void openRateIntent(){
        // The rated flag is set before launching, so requestReviewFlow stops offering the prompt
        // even if the user never finishes rating in the store.
        setHasAlreadyRated();
        final String appPackageName = activity.getPackageName(); // getPackageName() from Context or Activity object
        try {
            // The store app's URI scheme is tried first; if no activity handles it, the web
            // listing opens instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    //sharedPreferences setters getters
    public int getDialogShowCount(){
        return sharedPreferences.getInt(DIALOG_SHOW_COUNT, 0);
    }

    public void incrementDialogShowCount(){
        sharedPreferences.edit().putInt(DIALOG_SHOW_COUNT, getDialogShowCount() + 1).apply();
    }

    public boolean hasAlreadyRated(){
        return sharedPreferences.getBoolean(HAS_ALREADY_RATED, false);
    }

    public void setHasAlreadyRated(){
        sharedPreferences.edit().putBoolean(HAS_ALREADY_RATED, true).apply();
    }

    public long getLastTimeRateShownMilli(){
        return sharedPreferences.getLong(LAST_TIME_RATE_SHOWN, DEFAULT_RATE_SHOWN_VALUE);
    }

    public void saveLastTimeRateShown(){
        sharedPreferences.edit().putLong(LAST_TIME_RATE_SHOWN, System.currentTimeMillis()).apply();
    }

    /**
     * Static so it can be called with a preferences instance before any helper exists; each call
     * overwrites the stored time with the current time.
     */
    public static void setFirstOpenTimeMilli(SharedPreferences sharedPreferences){
        sharedPreferences.edit().putLong(FIRST_OPEN_TIME, System.currentTimeMillis()).apply();
    }

    public long getFirstOpenTimeMilli(){
        // Defaults to the current time, so until setFirstOpenTimeMilli runs, the day count stays
        // near zero and isEstablishedUser can pass only with a zero minimum.
        return sharedPreferences.getLong(FIRST_OPEN_TIME, System.currentTimeMillis());
    }

    //remote config getters
    public long getMinDaysForReview(){
        // Each remote-config getter reads the singleton on every call, keyed by the enum
        // constant's name.
        return FirebaseRemoteConfig.getInstance().getLong(RemoteConfigManager.RemoteConfigDefaults.min_days_for_review.name());
    }

    public long getMinSessionsForReview(){
        return FirebaseRemoteConfig.getInstance().getLong(RemoteConfigManager.RemoteConfigDefaults.min_sessions_for_review.name());
    }

    public long getMinIntervalBetweenReviews(){
        return FirebaseRemoteConfig.getInstance().getLong(RemoteConfigManager.RemoteConfigDefaults.min_days_interval_between_reviews.name());
    }
}
