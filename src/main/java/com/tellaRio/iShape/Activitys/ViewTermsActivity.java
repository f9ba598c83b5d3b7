/*
 * Shows either the terms and conditions or the privacy policy in a WebView. The launching intent
 * carries an enum ordinal that picks which one. newInstance is the way in: it stores that ordinal,
 * and onCreate reads it back and turns it into a URL from Firebase Remote Config. A WebViewClient
 * swaps the page for a no-connection layout when the main page fails to load, and hides the
 * progress spinner when loading ends.
 */
package com.tellaRio.iShape.Activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tellaRio.iShape.Managers.RemoteConfigManager;
import com.tellaRio.iShape.R;

public class ViewTermsActivity extends LanguageSupportActivity
{
    /**
     * Extra key under which newInstance stores UrlType.ordinal() and onCreate reads it back, so
     * the enum's constant order is shared between the two.
     */
    private static final String URL_TYPE_EXTRA = "URL_TYPE_EXTRA";
    private static final String TAG = "ViewTermsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_terms);

        Bundle bundle = getIntent().getExtras();
        // Default when the intent has no extras. If extras exist but lack the key, getInt returns
        // 0, which also maps to TermsAndConditions because it is the first constant.
        UrlType urlType = UrlType.TermsAndConditions;
        if(bundle != null)
        {
            int urlOrdinal = bundle.getInt(URL_TYPE_EXTRA);
            urlType = UrlType.values()[urlOrdinal];
        }

        WebView mWebView = findViewById(R.id.webView);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        LinearLayout noConnectionLayout = findViewById(R.id.noConnectionLayout);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        // An error loading the page itself replaces it with the no-connection layout; a failed
        // subresource, such as an image, leaves it shown. The spinner is hidden both on such an
        // error and when the page finishes.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                if (!request.isForMainFrame())
                    return;
                mWebView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                noConnectionLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        switch (urlType)
        {
            case TermsAndConditions:
                mWebView.loadUrl(getTermsUrl());
                break;
            case PrivacyPolicy:
                mWebView.loadUrl(getPrivacyUrl());
                break;
        }
    }

    /**
     * Returns the active Remote Config value for the key named by the enum constant, so the lookup
     * key is the literal string terms_url.
     */
    public static String getTermsUrl()
    {
        return FirebaseRemoteConfig.getInstance().getString(RemoteConfigManager.RemoteConfigDefaults.terms_url.name());
    }

    /**
     * Same lookup as getTermsUrl, keyed by privacy_url.
     */
    public static String getPrivacyUrl()
    {
        return FirebaseRemoteConfig.getInstance().getString(RemoteConfigManager.RemoteConfigDefaults.privacy_url.name());
    }

    /**
     * Starts the screen from the given activity. Reordering or inserting UrlType constants changes
     * which page a given ordinal opens in onCreate.
     */
    public static void newInstance(Activity activity, UrlType urlType)
    {
        Intent viewTermsIntent = new Intent(activity, ViewTermsActivity.class);
        viewTermsIntent.putExtra(URL_TYPE_EXTRA, urlType.ordinal());
        activity.startActivity(viewTermsIntent);
    }

    /**
     * TermsAndConditions must stay first to remain the page opened for ordinal 0.
     */
    public enum UrlType
    {
        TermsAndConditions,
        PrivacyPolicy
    }
}
