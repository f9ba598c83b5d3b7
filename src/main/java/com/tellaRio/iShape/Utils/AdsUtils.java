/*
 * Process-wide holder for interstitial ads, driven by remote config flags. initializeInstance must
 * run before getInstance, which otherwise throws; it starts the ads SDK and, if popup ads are on,
 * loads an interstitial. Each user action is recorded through SharedPreferencesHelper. When
 * deserveAd reports an ad is due, the loaded interstitial is shown and the recorded actions are
 * reset. Every action also logs an analytics event with its value, whether or not popup ads are
 * on.
 */
package com.tellaRio.iShape.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tellaRio.iShape.App;
import com.tellaRio.iShape.Managers.RemoteConfigManager;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.R;

public class AdsUtils {

    private static final String TAG = "AdsUtils";

    public static final int MIN_ACTIONS_ALLOWED = 0;

    /**
     * Value logged for one full action; small actions log the remote config value instead.
     */
    public static int SINGLE_AD_ACTION_VALUE = 1;

    /**
     * Stays null until initAppInterstitial runs while popup ads are enabled.
     */
    private InterstitialAd mInterstitialAd;

    private static AdsUtils instance;

    private double smallAdActionValue;

    /**
     * Only the first call creates the instance; later calls do nothing, whatever context they
     * pass.
     */
    public static void initializeInstance(Context context) {
        if (instance == null) {
            instance = new AdsUtils(context);
            instance.initAppInterstitial(context);

            LogUtils.d(TAG, "AdManager initialized successfully");
        }
    }

    public static AdsUtils getInstance() {

        if (instance == null)
            throw new IllegalStateException(AdsUtils.class.getSimpleName() +
                    " is not initialized! call initializeInstance(Context context)" +
                    " method first");

        return instance;
    }

    public AdsUtils(Context context) {
        // The completion listener is empty, so nothing waits for the SDK to finish starting.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    public void initAppInterstitial(Context context) {
        // With popup ads off, nothing is created and mInterstitialAd keeps whatever value it had.
        if(isPopupAdsEnabled()) {
            mInterstitialAd = new InterstitialAd(context);
            // set the ad unit ID
            mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitialAdId));

            AdRequest adRequest = new AdRequest.Builder().build();

            mInterstitialAd.loadAd(adRequest);

            //loading new ad when current one is closed
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });

            LogUtils.d(TAG, "Initialized app interstitial");
        }
    }

    public void doSingleAdAction(Context context) {
        SharedPreferences sharedPrefs = SharedPreferencesHelper.fetchSharedPrefs(context);

        if(isPopupAdsEnabled()) {
            // Actions are recorded only while popup ads are on; with them off, nothing is added.
            SharedPreferencesHelper.addSingleAdAction(sharedPrefs);

            if (SharedPreferencesHelper.deserveAd(sharedPrefs)) {
                showAd(sharedPrefs, context);
            }
        }
        App.logAdActionEvent(SINGLE_AD_ACTION_VALUE);
    }

    public void doSmallAdAction(Context context) {
        SharedPreferences sharedPrefs = SharedPreferencesHelper.fetchSharedPrefs(context);

        if(isPopupAdsEnabled()) {
            SharedPreferencesHelper.addSmallAdAction(sharedPrefs);

            if (SharedPreferencesHelper.deserveAd(sharedPrefs)) {
                showAd(sharedPrefs, context);
            }
        }

        // The logged value is read from remote config on each call.
        App.logAdActionEvent(getSmallAdActionValue());
    }

    private void showAd(SharedPreferences sharedPrefs, final Context context) {
        // Popup ads switched on after App.onCreate (the remote config defaults are set later) get
        // their interstitial when the first one is due.
        if(mInterstitialAd == null)
            initAppInterstitial(context.getApplicationContext());
        // If no ad has loaded yet, none is shown. The recorded actions are still reset below, so
        // the next try waits for a whole new round of actions.
        if(mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();

            LogUtils.d("Async", "Showing app interstitial");
        }

        SharedPreferencesHelper.resetAdsActions(sharedPrefs.edit());
    }

    /**
     * Each getter reads the current remote config value on every call, so a fetched change applies
     * without restarting.
     */
    public boolean isPopupAdsEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean(RemoteConfigManager.RemoteConfigDefaults.popup_ads_enabled.name());
    }

    public boolean isBannerAdsEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean(RemoteConfigManager.RemoteConfigDefaults.banner_ads_enabled.name());
    }

    public long getActionsToPopupAd() {
        return FirebaseRemoteConfig.getInstance().getLong(RemoteConfigManager.RemoteConfigDefaults.actions_to_popup_ad.name());
    }

    public double getSmallAdActionValue() {
        return FirebaseRemoteConfig.getInstance().getDouble(RemoteConfigManager.RemoteConfigDefaults.small_ad_action_value.name());
    }
}
