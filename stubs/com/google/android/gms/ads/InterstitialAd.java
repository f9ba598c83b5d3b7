// Stand-in for Google Mobile Ads' InterstitialAd: loads at once; show() reports opened, then closed.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Ad unit ID is ignored; the real class needs one before loadAd.
 */
public class InterstitialAd {

    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        mLoaded = true;
        if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        mLoaded = false;
        if (mAdListener != null) {
            mAdListener.onAdOpened();
            mAdListener.onAdClosed();
        }
    }
}
