/*
 * Checks the in-app browser that MyBrowserActivity shows, without fetching any page. One test
 * reaches it through the FAQ entry of MainActivity's fifth tab. The other builds it from an intent
 * carrying a title and a url. Both then act as the page would, by calling the web view's chrome
 * client, web view client and download listener through Robolectric's ShadowWebView. The tests
 * assert on the title bar, the progress bar, the intents the browser starts and the
 * DownloadManager requests it makes.
 */
package com.my.base.act;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gl.phone.app.AppTestCase;
import com.gl.phone.app.MainActivity;
import com.my.base.R;
import com.my.base.view.webview.MyWebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-app browser. The pages it opens are on outside hosts and are not fetched: the tests check what the
 * browser is handed and drive its clients as a page would.
 */
public class MyBrowserActivityTest extends AppTestCase {

    @Test
    public void faqOpensInTheBrowserWithItsTitleWithoutALogin() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((BottomNavigationView) main.findViewById(com.gl.phone.app.R.id.navigation))
                .setSelectedItemId(com.gl.phone.app.R.id.tab_05);
        main.findViewById(com.gl.phone.app.R.id.wenda).performClick();
        // Robolectric records the started intent but does not launch it, so the browser is built
        // by hand from that intent.
        MyBrowserActivity browser = Robolectric.buildActivity(MyBrowserActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        WebView page = page(browser);
        assertEquals("https://admin.shop.example/H5/common-question.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "常见问题 - 商城");
        // A fixed title passed by the caller ("疑难问答") wins over the page's own title, unlike the
        // next test, whose empty title lets the page title show.
        assertEquals("疑难问答", title(browser));
    }

    @Test
    public void pageTitleProgressLinksToOtherAppsAndDownloads() {
        MyBrowserActivity browser = Robolectric.buildActivity(MyBrowserActivity.class, new Intent()
                .putExtra("title", "").putExtra("url", "https://admin.example/H5/yscn.html")).setup().get();
        WebView page = page(browser);
        ShadowWebView shadow = shadowOf(page);
        shadow.getWebChromeClient().onReceivedTitle(page, "隐私政策");
        assertEquals("隐私政策", title(browser));

        ProgressBar progress = browser.findViewById(R.id.base_browser_progress);
        shadow.getWebChromeClient().onProgressChanged(page, 30);
        // The same progress is reported twice, and after two seconds of main-looper time the bar
        // still shows 30 and stays visible.
        shadow.getWebChromeClient().onProgressChanged(page, 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(30, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(page, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Reaching 100 hides the bar once the posted work has run.
        assertEquals(View.GONE, progress.getVisibility());

        // An https link returns false, so the web view loads it itself and no activity starts.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "https://admin.example/H5/next.html"));
        assertNull(shadowOf(browser).getNextStartedActivity());
        // A link with a non-web scheme is claimed by the browser and handed to other apps as a
        // browsable ACTION_VIEW intent.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "weixin://dl/business/?t=abc"));
        Intent app = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("weixin://dl/business/?t=abc", app.getDataString());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));

        shadow.getDownloadListener().onDownloadStart("https://admin.example/files/guide.pdf", "agent", "",
                "application/pdf", 1024);
        // A download starts with a confirmation dialog, and nothing is queued until its positive
        // button is pressed.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下载提醒", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so that any work posted by the button has run before the requests
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals("https://admin.example/files/guide.pdf", request.getUri().toString());
        // The request's title and file name come from the URL's last path segment, guide.pdf.
        assertEquals("guide.pdf", request.getTitle().toString());
        assertTrue(request.getDestination().getPath().endsWith("/Download/AdsLibrary/download/guide.pdf"));
    }

    /** The platform web view inside the browser's X5 view, which falls back to it here. */
    private static WebView page(MyBrowserActivity browser) {
        // getView() of MyWebView returns the web view that actually renders, here the platform
        // WebView that the shadow calls act on.
        return (WebView) ((MyWebView) browser.findViewById(R.id.base_browser_web)).getView();
    }

    /**
     * Reads the top bar that the tests compare against the caller's and the page's titles.
     */
    private static String title(MyBrowserActivity browser) {
        return ((TextView) browser.findViewById(R.id.base_top_bar_title)).getText().toString();
    }
}
