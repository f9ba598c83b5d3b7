/*
 * Offers flexible in-app updates through the Play Core AppUpdateManager and prompts the user to
 * restart once a download finishes. Construction immediately registers an install-state listener
 * and queries for an update. The owner calls onResume when the activity resumes and
 * unregisterListener to remove the listener registered here. A session counter in shared
 * preferences throttles the prompt: it rises on each check that finds an update and returns to
 * zero when none is available or the user restarts. deserveInAppUpdate lets the prompt through
 * only when that count is zero or a multiple of a remote-config interval.
 */
package com.tellaRio.iShape.Managers;

import android.content.IntentSender;
import android.content.SharedPreferences;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tellaRio.iShape.Activitys.MainActivity;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.LogUtils;

public class InAppUpdateHelper {
    private static final String TAG = "InAppUpdateHelper";

    AppUpdateManager appUpdateManager;
    SharedPreferences sharedPreferences;
    FragmentActivity activity;
    private static final String IN_APP_UPDATE_SESSIONS_COUNT = "IN_APP_UPDATE_SESSIONS_COUNT";
    /**
     * Request code passed to startUpdateFlowForResult so the activity's result callback can tell
     * this flow apart.
     */
    public static final int UPDATE_FLOW_CODE = 99;
    /**
     * Kept in a field so unregisterListener removes the same instance that checkForUpdate
     * registered.
     */
    InstallStateUpdatedListener listener;

    public InAppUpdateHelper(FragmentActivity activity){
        appUpdateManager = AppUpdateManagerFactory.create(activity);
        sharedPreferences = SharedPreferencesHelper.fetchSharedPrefs(activity);
        this.activity = activity;
        checkForUpdate();
    }

    private void checkForUpdate() {
         // Fires while the app runs: when a flexible download reaches DOWNLOADED, the restart
         // snackbar appears.
         listener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(@NonNull InstallState state) {
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                   showFlexibleRestartSnackbar();
                }
            }
        };

        //Prepare to apply a possible flexible update
        appUpdateManager.registerListener(listener);

        // Returns a task that checks for an update.
        Task<AppUpdateInfo> task = appUpdateManager.getAppUpdateInfo();

        // Checks that the platform will allow the specified type of update.
        task.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {

                // The counter is incremented on every check that finds an update, whether or not
                // the flow was launched, and reset only when no update exists; other availability
                // states leave it unchanged. With an interval of 3, counts 0 and 3 pass, so the
                // first and fourth checks that see the update show the prompt.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    // Deserve an update
                    if (deserveInAppUpdate() && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {

                        try {
                            // FLEXIBLE lets the user keep using the app while the download runs;
                            // the listener registered above reports when it finishes.
                            appUpdateManager.startUpdateFlowForResult(
                                    // Pass the info that is returned by 'getAppUpdateInfo()'.
                                    appUpdateInfo,
                                    // Either FLEXIBLE or IMMEDIATE.
                                    AppUpdateType.FLEXIBLE,
                                    // The current activity making the update request.
                                    activity,
                                    // Include a request code to later monitor this update request.
                                    UPDATE_FLOW_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                    incrementInAppUpdateSessionCount();
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE){
                    resetInAppUpdateSessionCount();
                }
            }
        });
    }

    /**
     * Re-checks the install status when the activity returns, so a download that finished while it
     * was in the background still gets the restart snackbar.
     */
    public void onResume(){
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    showFlexibleRestartSnackbar();
                }
            }
        });
    }

    public void unregisterListener(){
        appUpdateManager.unregisterListener(listener);
    }

    /* Displays the snackbar notification and call to action. */
    public void showFlexibleRestartSnackbar() {
        // MainActivity uses its own container view, and other activities fall back to the root of
        // the content frame; if the lookup gives null, only an error is logged.
        View container = (activity instanceof MainActivity) ?
                activity.findViewById(R.id.mainView_am):
                activity.findViewById(android.R.id.content).getRootView();
        if(container != null) {
            Snackbar snackbar = Snackbar.make(container, activity.getString(R.string.update_downloaded), Snackbar.LENGTH_INDEFINITE);
            // The snackbar is indefinite, so it stays until the user acts; restarting installs the
            // downloaded update through completeUpdate and zeroes the session counter.
            snackbar.setAction(activity.getString(R.string.restart), view -> {
                appUpdateManager.completeUpdate();
                resetInAppUpdateSessionCount();
            });
            snackbar.show();
        } else{
            LogUtils.e(TAG, "On Flexible download completed, the activity's root view was not found.");
        }

    }


    //utilities
    public int getInAppUpdateSessionsCount(){
        return sharedPreferences.getInt(IN_APP_UPDATE_SESSIONS_COUNT, 0);
    }

    public void resetInAppUpdateSessionCount(){
        sharedPreferences.edit().putInt(IN_APP_UPDATE_SESSIONS_COUNT, 0).apply();
    }

    public void incrementInAppUpdateSessionCount(){
        // Read-modify-write: the new value is the count read just before plus one, saved
        // asynchronously with apply.
        sharedPreferences.edit().putInt(IN_APP_UPDATE_SESSIONS_COUNT,
                getInAppUpdateSessionsCount() + 1)
                .apply();
    }

    public boolean deserveInAppUpdate(){
        int sessionsCount = getInAppUpdateSessionsCount();
        // Evaluated with the count from before this check's increment: with an interval of 3,
        // count 0 gives true, 1 and 2 give false, and 3 gives true. The interval is a long, so the
        // modulo is done in long arithmetic.
        return (sessionsCount % getIntervalBetweenUpdatePopup()) == 0
                || sessionsCount == 0;
    }

    public long getIntervalBetweenUpdatePopup(){
        // Read from the Remote Config singleton on each call, keyed by the enum constant's name.
        return FirebaseRemoteConfig.getInstance().getLong(RemoteConfigManager.RemoteConfigDefaults.interval_between_update_popup.name());
    }


}
