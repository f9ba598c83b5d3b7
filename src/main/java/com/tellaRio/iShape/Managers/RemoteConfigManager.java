package com.tellaRio.iShape.Managers;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the in-app defaults of Firebase Remote Config and fetches the remote values. When the
 * fetch fails (e.g. no network) the defaults stay in effect.
 */
public class RemoteConfigManager {

    public static void init() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        Map<String, Object> defaults = new HashMap<>();
        for (RemoteConfigDefaults configDefault : RemoteConfigDefaults.values()) {
            defaults.put(configDefault.name(), configDefault.defaultValue);
        }
        remoteConfig.setDefaultsAsync(defaults);
        remoteConfig.fetchAndActivate();
    }

    /**
     * Each constant's name() is its Remote Config key.
     */
    public enum RemoteConfigDefaults {
        popup_ads_enabled(true),
        banner_ads_enabled(true),
        actions_to_popup_ad(5L),
        small_ad_action_value(0.5D),
        min_days_for_review(3L),
        min_sessions_for_review(5L),
        min_days_interval_between_reviews(7L),
        // Must not be 0: InAppUpdateHelper divides the sessions count by it.
        interval_between_update_popup(3L),
        // Placeholder addresses until the real pages are set in Remote Config.
        terms_url("https://example.com/terms"),
        privacy_url("https://example.com/privacy");

        private final Object defaultValue;

        RemoteConfigDefaults(Object defaultValue) {
            this.defaultValue = defaultValue;
        }
    }
}
