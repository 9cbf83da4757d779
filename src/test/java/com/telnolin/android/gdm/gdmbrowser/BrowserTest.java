/*
 * Drives the main screen under Robolectric to check the in-app browser that a VIEW intent opens.
 * openOn builds MainActivity_Residing_Menu with the intent and drains the main looper. shown reads
 * the fragment in the content frame, back sends one Back press, and pageLoads finishes a load
 * through the app's own WebViewClient. The first test walks the first load, a typed address, share
 * and two Back presses. The second calls the object registered as "gdmbrowser" directly and sorts
 * URLs into downloads and refused pages. Static fields on BrowserActivity and BaseActivity carry
 * what the app did back to the assertions.
 */
package com.telnolin.android.gdm.gdmbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.MultiAutoCompleteTextView;

import com.selnovia.download.R;
import com.selnovia.download.ShareUrl;
import com.selnovia.download.TestHost;
import com.telnolin.android.gdm.activities.ClipBoardDownloadActivity;
import com.telnolin.android.gdm.activities.Download_fragment;
import com.telnolin.android.gdm.residingmenu.BaseActivity;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser opened by a VIEW intent, its Back, its download bridge and its share. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * The URL the VIEW intent carries; after the second page loads, the first Back must return to
     * it.
     */
    private static final String START = "https://api.example/start.html";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before any activity is built, so whatever it prepares is in place when openOn
        // starts the main screen.
        TestHost.host(app);
    }

    private MainActivity_Residing_Menu openOn(String url) {
        // setup() takes the activity through create, start and resume, with the VIEW intent as its
        // launch intent.
        MainActivity_Residing_Menu activity = Robolectric.buildActivity(MainActivity_Residing_Menu.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        // Drains posted work such as fragment commits, so the browser fragment is in the content
        // frame before the caller asserts.
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    /**
     * Gives null when the frame is empty, so the instanceof checks fail instead of throwing.
     */
    private static Fragment shown(MainActivity_Residing_Menu activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void back(MainActivity_Residing_Menu activity) {
        // A down and an up are both sent because Android's default Back handling acts on the up of
        // a tracked down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(activity.getMainLooper()).idle();
    }

    /** Plays the web engine: the page last asked for enters the history and finishes loading. */
    private static void pageLoads(WebView web) {
        ShadowWebView engine = shadowOf(web);
        // ShadowWebView fetches nothing; it only records the URL the app last passed to loadUrl.
        String url = engine.getLastLoadedUrl();
        // The entry goes in before onPageFinished, so the app's client sees the page in the
        // history when it runs.
        engine.pushEntryToHistory(url);
        engine.getWebViewClient().onPageFinished(web, url);
        // Trace: the first load pushes START, the client's clearHistory empties the list, and the
        // re-push leaves [START]; the next load makes it [START, next], so one goBack returns to
        // START.
        if (web.copyBackForwardList().getSize() == 0) {
            engine.pushEntryToHistory(url); // a real clearHistory keeps the page shown
        }
    }

    @Test
    public void viewIntentOpensTheBrowser_backWalksHistoryThenReturnsToDownloads_shareSendsTheUrl() {
        MainActivity_Residing_Menu activity = openOn(START);
        assertTrue(shown(activity) instanceof BrowserActivity);
        WebView web = (WebView) activity.findViewById(R.id.browser_webview);
        ShadowWebView page = shadowOf(web);
        assertEquals(START, page.getLastLoadedUrl());
        pageLoads(web);
        // With history cleared at the first page, START is the oldest entry, which is why the
        // final Back leaves the browser.
        assertTrue(page.wasClearHistoryCalled());

        MultiAutoCompleteTextView address = (MultiAutoCompleteTextView) activity.findViewById(R.id.browser_address);
        assertEquals(START, address.getText().toString());
        address.setText("api.example/next.html");
        // GO runs the field's editor-action handling, which loads the typed text.
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        pageLoads(web);
        assertEquals("http://api.example/next.html", web.getUrl());

        activity.findViewById(R.id.browser_share).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Both values are static fields on BrowserActivity, set by the share click: a fixed marker
        // and the current URL.
        assertEquals("fromBrowser", BrowserActivity.url_share_checker_uRL_frm_browser);
        assertEquals("http://api.example/next.html", BrowserActivity.url_share_frm_browser);
        ShareUrl share = null;
        // The share dialog is not in the content frame, so every fragment is scanned; if none is a
        // ShareUrl, share stays null and the next line fails.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShareUrl) {
                share = (ShareUrl) f;
            }
        }
        assertTrue(share.getDialog().isShowing());
        share.dismiss();
        // The dismissal is committed before the Back presses, so they reach the browser.
        shadowOf(activity.getMainLooper()).idle();

        back(activity);
        // The first Back moves back in the web history, from next to START, without leaving the
        // browser.
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(START, web.getUrl());
        back(activity);
        assertTrue(shown(activity) instanceof Download_fragment);
    }

    @Test
    public void bridgeSendsFileLinksToTheDownloadDialogAndRefusesPageLinks() {
        MainActivity_Residing_Menu activity = openOn(START);
        // The cast fixes the bridge type as JavascriptHandler; calling sendToAndroid directly does
        // what the page's script would do.
        JavascriptHandler bridge = (JavascriptHandler) shadowOf((WebView) activity.findViewById(R.id.browser_webview))
                .getJavascriptInterface("gdmbrowser");
        String file = "https://api.example/urlshare/music/river%20song.mp3";
        bridge.sendToAndroid(file);
        // getNextStartedActivity takes the oldest recorded start, so a download link must start
        // exactly the clipboard dialog.
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(ClipBoardDownloadActivity.class.getName(), dialog.getComponent().getClassName());
        // The link reaches BaseActivity.clipboard unchanged, with %20 still encoded.
        assertEquals(file, BaseActivity.clipboard.getText().toString());

        // The suffix rule is case-sensitive: only the listed forms are pages.
        for (String page : new String[]{"http://a.example/index.html", "http://a.example/x.PHP", "http://a.example/y.aspx",
                "http://www.example.com", "http://a.example/z.net"}) {
            // Reset so the toast read below belongs to this URL alone.
            ShadowToast.reset();
            bridge.sendToAndroid(page);
            shadowOf(activity.getMainLooper()).idle();
            assertEquals(page, "This is not a downloadable link", ShadowToast.getTextOfLatestToast());
            // Besides the toast, no activity may start for a page link.
            assertNull(page, shadowOf(app).getNextStartedActivity());
        }
        // ".Html" in mixed case is not one of the refused forms, so this link opens the download
        // dialog like a file.
        bridge.sendToAndroid("http://a.example/clip.Html");
        assertEquals(ClipBoardDownloadActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
