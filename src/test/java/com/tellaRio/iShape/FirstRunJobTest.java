package com.tellaRio.iShape;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.tellaRio.iShape.Activitys.FirstOpenActivity;
import com.tellaRio.iShape.Activitys.MainActivity;
import com.tellaRio.iShape.Activitys.SetupActivity;
import com.tellaRio.iShape.Activitys.ViewTermsActivity;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the first run, from the language screen to the setup wizard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class FirstRunJobTest {

    @Before
    public void freshProcess() throws Exception {
        Fresh.database();
    }

    @Test
    public void languageTermsAndGetStarted() {
        Host host = new Host();
        host.start(MainActivity.class);
        Activity first = host.settle();
        assertTrue(first instanceof FirstOpenActivity);
        assertEquals(View.GONE, first.findViewById(R.id.getStarted).getVisibility());

        // The language in use: no restart; its check mark and Get Started show.
        Wizard.click(first, R.id.englishButton_las);
        assertSame(first, host.settle());
        assertEquals(View.VISIBLE, first.findViewById(R.id.getStarted).getVisibility());
        assertNotNull(checkMarks(first, R.id.englishButton_las)[2]);

        // Hebrew: the screen starts again in Hebrew, right to left, the check mark on Hebrew.
        Wizard.click(first, R.id.hebrewButton_las);
        Activity he = host.settle();
        assertNotSame(first, he);
        assertEquals("he", SharedPreferencesHelper.getCurrentLanguage(he));
        assertEquals(View.LAYOUT_DIRECTION_RTL, he.getWindow().getDecorView().getLayoutDirection());
        Button getStarted = he.findViewById(R.id.getStarted);
        assertTrue(getStarted.getText().toString().matches(".*[\u05d0-\u05ea].*"));
        assertEquals(View.VISIBLE, getStarted.getVisibility());
        assertNotNull(getStarted.getAnimation());
        assertNotNull(checkMarks(he, R.id.hebrewButton_las)[0]);
        for (Object mark : checkMarks(he, R.id.englishButton_las)) assertNull(mark);

        // The two links of "by continuing" open the terms and the privacy policy.
        assertEquals("https://example.com/terms", openLink(host, he, 0));
        assertEquals("https://example.com/privacy", openLink(host, he, 1));

        Wizard.click(he, R.id.getStarted);
        Activity setup = host.settle();
        assertTrue(setup instanceof SetupActivity);
        assertTrue(he.isFinishing());
        assertEquals(View.LAYOUT_DIRECTION_RTL, setup.getWindow().getDecorView().getLayoutDirection());

        // Back on the first page returns to the language screen; from there (English picked again,
        // a second restart) the wizard still ends on the main screen.
        Wizard.click(setup, R.id.backButton_setup);
        assertTrue(host.settle() instanceof FirstOpenActivity);
        Activity main = Wizard.run(host, true, 30, "70", "60", 165);
        assertNotNull(((MainActivity) main).getCaloriesFragment());
        assertFalse(main.getSharedPreferences("SharedPrefs", 0).getBoolean("IFAL", true));
    }

    private static Object[] checkMarks(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCompoundDrawables();
    }

    /** Taps the index-th link, reads the address the terms screen loads, and goes back. */
    private static String openLink(Host host, Activity activity, int index) {
        TextView text = activity.findViewById(R.id.byContinuingTv);
        Spanned spanned = (Spanned) text.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[index].onClick(text);
        Activity terms = host.settle();
        assertTrue(terms instanceof ViewTermsActivity);
        WebView web = terms.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // An image of the page that fails to load leaves the page shown.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        shadowOf(web).getWebViewClient().onReceivedError(web, image, null);
        assertEquals(View.VISIBLE, web.getVisibility());
        terms.onBackPressed();
        assertSame(activity, host.settle());
        return url;
    }
}
