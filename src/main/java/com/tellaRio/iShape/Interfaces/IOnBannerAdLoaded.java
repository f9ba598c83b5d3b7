/*
 * Single callback invoked when banner ads become enabled.
 */
package com.tellaRio.iShape.Interfaces;

public interface IOnBannerAdLoaded {
    void onBannerAdsEnabled();
}
