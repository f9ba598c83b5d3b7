package com.tellaRio.iShape.Activitys;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.Utils.AdsUtils;
import com.tellaRio.iShape.Utils.LogUtils;
import com.tellaRio.iShape.Utils.Utils;

import java.util.Locale;

/**
 * This is a {@link AppCompatActivity} class who support
 * a universal view and logic of a google ad view.
 * <p>
 * Every activity inherits from this class should init the
 * ad via calling the setupad function.
 * <p>
 * In order to change the ad gravity(top/bottom), call setAdGravity
 */
public class LanguageSupportActivity extends AppCompatActivity {

    private static final String TAG = "LanguageSupportActivity";

    private FrameLayout content;
    /**
     * Ensures the layout listener and the forwarded onAdLoaded run only for the first loaded ad,
     * not for later refreshes.
     */
    private boolean initDone = false;
    public AdView adView;
    @SuppressWarnings("FieldCanBeLocal")
    private int adGravity = Gravity.TOP;

    public void setAdGravity(int adGravity) {
        this.adGravity = adGravity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Applying the selected language to the resources on api 17 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Utils.setupResourcesLanguages(this, SharedPreferencesHelper.getCurrentLanguage(this));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // From API 24 the saved locale is applied to the base context; below that only the
        // resource update in onCreate changes the language.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //For changing the language of the activity when locale is different then the phone lang
            super.attachBaseContext(Utils.changeLanguage(base, new Locale(SharedPreferencesHelper.getCurrentLanguage(base))));
        }else{
            super.attachBaseContext(base);
        }
    }

    /**
     * Call after setContentView: setSpaceForAd assumes child 0 of android.R.id.content is the
     * inflated layout with FrameLayout.LayoutParams, and the ad container added here becomes a
     * later child drawn over it.
     */
    protected void setupAd(String adId, final AdListener adListener){
        content = findViewById(android.R.id.content);

        final LinearLayout linearLayout = new LinearLayout(this);
        adView = new AdView(this);

        //Setting up the banner
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adId);

        //Disable Hardware Acceleration, avoiding defected ads.
        adView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // adListener may be null, so every callback checks it before forwarding.
                if (adListener != null){
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (adListener != null){
                    adListener.onAdFailedToLoad(errorCode);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if (adListener != null){
                    adListener.onAdLeftApplication();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (adListener != null){
                    adListener.onAdOpened();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (!initDone) {
                    //This listener allowing us to get the the ad's height after it was generated
                    linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // UNSPECIFIED lets the container report the wrapped banner height
                            // without parent constraints.
                            linearLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                            int measuredHeight = linearLayout.getMeasuredHeight();
                            // The content gets a margin equal to the banner height so the ad does
                            // not cover it.
                            setSpaceForAd(measuredHeight);
                            adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                    if (adListener != null){
                        adListener.onAdLoaded();
                    }
                    // Set once the listener is registered; later loads skip both the margin setup
                    // and the forwarded onAdLoaded.
                    initDone = true;
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (adListener != null){
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (adListener != null){
                    adListener.onAdImpression();
                }
            }
        });

        //Setting the add view to the linearLayout
        linearLayout.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //Creating frameLayout params in order to add the ad to the respected place.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gravity is read once here; changing it after setupAd does not move the ad.
        params.gravity = adGravity;
        linearLayout.setLayoutParams(params);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        addLayoutToContent(linearLayout);
    }

    /**
     * Adds the margin on top for Gravity.TOP and on the bottom for any other gravity.
     */
    private void setSpaceForAd(int adHeight) {
        View mChildAt = content.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mChildAt.getLayoutParams();
        if (adGravity == Gravity.TOP) {
            params.topMargin = adHeight;
        } else {
            params.bottomMargin = adHeight;
        }
        mChildAt.setLayoutParams(params);


        //returning percentage of the full screen without the ad
        int layoutHeight = mChildAt.getMeasuredHeight() - adHeight;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        double screenCapacity = ((double) layoutHeight / screenHeight);

        LogUtils.d(TAG, "Layout height: " + layoutHeight + ", Screen height: " + screenHeight + ", Percentage: " + screenCapacity);
    }

    private void addLayoutToContent(View view) {
        // The container is added even when banners are disabled; then the AdView is hidden and
        // never loaded, so onAdLoaded and the margin never happen.
        content.addView(view);
        //If banner ads are disabled, hide the ad view.
        if (AdsUtils.getInstance().isBannerAdsEnabled()) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }
}
