/*
 * Drives the search screen of MainActivity_Residing_Menu from its Downloads button through typed
 * and spoken queries. For music, the WebView is only a shadow, so runMusicPage plays the browser:
 * it evaluates the page script in Nashorn with a minimal XMLHttpRequest, then runs the reload call
 * the app last loaded. The page's answers flow through the app's musicsearch JavaScript interface
 * into Music_search's static list and views. pageAnswers calls the same interface directly to feed
 * answers the page would not send. The video tests drive the WebView client's callbacks by hand.
 * Each test then idles the main looper before it reads UI state.
 */
package com.telnolin.android.gdm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnovia.download.R;
import com.selnovia.download.ShareUrl;
import com.selnovia.download.TestHost;
import com.telnolin.android.gdm.adapters.MusicAdapter;
import com.telnolin.android.gdm.residingmenu.BaseActivity;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.Consumer;

import javax.script.ScriptEngine;

/** The Downloads FAB opens the search; the Music tab lists the page's results, the Video tab hands links on. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /** A browser's XMLHttpRequest, enough for the page: a GET that really reaches the server. */
    private static final String XHR = "function XMLHttpRequest() {}\n"
            + "XMLHttpRequest.prototype.open = function (method, url) { this.url = url; };\n"
            + "XMLHttpRequest.prototype.send = function () {\n"
            + "  var c = new java.net.URL(this.url).openConnection();\n"
            + "  this.status = c.getResponseCode();\n"
            + "  var body = this.status < 400 ? c.getInputStream() : c.getErrorStream();\n"
            + "  this.responseText = new java.lang.String(body.readAllBytes(), 'UTF-8') + '';\n"
            + "  this.readyState = 4;\n"
            + "  this.onreadystatechange();\n"
            + "};\n";

    /**
     * Set in openSearch before each test; every helper reads this activity.
     */
    private Application app;
    private MainActivity_Residing_Menu activity;

    @Before
    public void openSearch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A static field keeps its value across tests in the same class loader, so a saved WebView
        // bundle from an earlier test is cleared first.
        Custom_search.webViewBundle = null;
        TestHost.backend();
        TestHost.host(app);
        activity = Robolectric.buildActivity(MainActivity_Residing_Menu.class).setup().get();
        // Lets work posted during setup finish before the button is clicked; otherwise the search
        // fragment may not be attached yet.
        idle();
        activity.findViewById(R.id.fab_download).performClick();
        idle();
        // Precondition for every test: the search fragment fills the content frame.
        assertTrue(shown() instanceof Custom_search);
    }

    private void idle() {
        shadowOf(activity.getMainLooper()).idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void search(String query) {
        Custom_search.search.setText(query);
        // Only a key-down Enter is dispatched, and that alone must start the search. The idle then
        // lets the resulting load reach the WebViews.
        Custom_search.search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /**
     * Plays the phone's browser engine for the music page: runs the script of assets/test/index.html,
     * then what the app last asked the WebView to load (javascript:reload('…')). The page's request
     * reaches the backend stand-in; its answers go through the musicsearch bridge the app added.
     */
    private void runMusicPage() throws Exception {
        // The interface object is the one the app registered on its WebView. Its method is found
        // by reflection, and setAccessible allows the call even if the bridge class is not public.
        ShadowWebView engine = shadowOf(Music_search.wv_search);
        final Object bridge = engine.getJavascriptInterface("musicsearch");
        final Method send = bridge.getClass().getMethod("sendToAndroid", String.class);
        send.setAccessible(true);
        String html;
        // The same asset the WebView was pointed at, so the page code under test is the app's own.
        try (InputStream in = app.getAssets().open("test/index.html")) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        ScriptEngine page = new NashornScriptEngineFactory().getScriptEngine();
        // A Java Consumer lets the script call back into Java. Each page message is forwarded to
        // sendToAndroid as if a browser had called it.
        page.put("bridge", new Consumer<String>() {
            @Override
            public void accept(String text) {
                try {
                    send.invoke(bridge, text);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // Gives the script what a browser would provide: XMLHttpRequest, a global window, and a
        // musicsearch object shaped like the app's interface.
        page.eval(XHR + "var window = this; var musicsearch = { sendToAndroid: function (t) { bridge.accept(t); } };");
        // Takes the text between the first "<script>" (8 characters, hence +8) and the first
        // "</script>". The page must contain one script block.
        page.eval(html.substring(html.indexOf("<script>") + 8, html.indexOf("</script>")));
        // Drops the "javascript:" prefix, leaving for example reload('river'), which the script
        // evaluates against the functions defined above.
        page.eval(engine.getLastLoadedUrl().substring("javascript:".length()));
        // Results handed over through the bridge are posted to the UI, so the list is only filled
        // after this idle.
        idle();
    }

    /** The page answers through the musicsearch bridge. */
    private void pageAnswers(String text) throws Exception {
        // Skips the page script so a test can feed replies the page itself would never produce.
        Object bridge = shadowOf(Music_search.wv_search).getJavascriptInterface("musicsearch");
        Method send = bridge.getClass().getMethod("sendToAndroid", String.class);
        send.setAccessible(true);
        send.invoke(bridge, text);
        idle();
    }

    @Test
    public void musicSearchListsThePagesResults_downloadAndRecommendHandThemOn() throws Exception {
        // Before any query the music WebView already holds the page asset.
        assertEquals("file:///android_asset/test/index.html", shadowOf(Music_search.wv_search).getLastLoadedUrl());
        search("river");
        // The query is passed as a JavaScript string argument to reload, not as a URL parameter.
        assertEquals("javascript:reload('river')", shadowOf(Music_search.wv_search).getLastLoadedUrl());
        runMusicPage();

        RecyclerView list = Music_search.recyclerView;
        // Rows are counted as RecyclerView children, so they must already be laid out after the
        // idle in runMusicPage.
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("river song.mp3", ((TextView) first.findViewById(R.id.musicsearch_title)).getText().toString());
        assertEquals(View.GONE, Music_search.music_search_pgbrdownload.getVisibility());

        // The download button starts ClipBoardDownloadActivity and places the row's link on the
        // shared BaseActivity clipboard, which the test then reads.
        first.findViewById(R.id.musicsearch_imageButton1).performClick();
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClipBoardDownloadActivity.class.getName(), dialog.getComponent().getClassName());
        String url = "https://api.example/urlshare/music/river%20song.mp3";
        assertEquals(url, BaseActivity.clipboard.getText().toString());

        list.getChildAt(1).findViewById(R.id.musicsearch_recommend).performClick();
        idle();
        // Recommend stores the link in a static field of MusicAdapter and shows a ShareUrl dialog.
        // The loop ORs over all fragments because the dialog's position in the list is not fixed.
        assertEquals("https://api.example/urlshare/music/river%20bank%20blues.mp3", MusicAdapter.url_share_frm_music_search);
        boolean shareShown = false;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            shareShown |= f instanceof ShareUrl && ((ShareUrl) f).getDialog().isShowing();
        }
        assertTrue(shareShown);
    }

    @Test
    public void quotesReachThePage_noResultsShowTheEmptyState_voiceSearches_anEmptyQueryClears() throws Exception {
        // The Java literal is the text it's a \ tune. Inside reload('…') the quote becomes \' and
        // the backslash becomes \\, so the JavaScript string keeps the original text.
        search("it's a \\ tune");
        assertEquals("javascript:reload('it\\'s a \\\\ tune')", shadowOf(Music_search.wv_search).getLastLoadedUrl());
        runMusicPage();
        // A query with no results must show the empty-state text and stop the progress bar.
        assertEquals(View.VISIBLE, Music_search.txt_no_list_info.getVisibility());
        assertEquals(View.GONE, Music_search.music_search_pgbrdownload.getVisibility());

        activity.findViewById(R.id.voice_button).performClick();
        // The speech request asks for the default locale's language tag.
        Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        assertEquals(Locale.getDefault().toLanguageTag(), speech.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // Two candidates are returned; only the first, "river", becomes the query, and it triggers
        // a new page load.
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("river", "liver"))));
        assertEquals("river", Custom_search.search.getText().toString());
        runMusicPage();
        assertEquals(2, Music_search.musicList.size());
        assertEquals(View.GONE, Music_search.txt_no_list_info.getVisibility());

        // An empty query clears the list to zero entries and brings back the search button.
        search("");
        runMusicPage();
        assertEquals(0, Music_search.musicList.size());
        assertEquals(View.VISIBLE, Music_search.search_button.getVisibility());

        // Answers the app cannot read end the wait: with no row the empty state shows, else the rows read so far.
        search("river");
        // An object without a results array yields no rows, so the wait ends in the empty state.
        pageAnswers("{\"error\":\"busy\"}");
        assertEquals(View.GONE, Music_search.music_search_pgbrdownload.getVisibility());
        assertEquals(View.VISIBLE, Music_search.txt_no_list_info.getVisibility());
        search("river");
        // The second entry has only a url. Reading stops there, so one of the two entries becomes
        // a row and the empty text stays hidden.
        pageAnswers("{\"results\":[{\"url\":\"u\",\"filename\":\"a.mp3\",\"size\":\"1 MB\",\"format\":\"mp3\"},{\"url\":\"v\"}]}");
        assertEquals(View.GONE, Music_search.music_search_pgbrdownload.getVisibility());
        assertEquals(View.GONE, Music_search.txt_no_list_info.getVisibility());
        assertEquals(1, Music_search.recyclerView.getChildCount());
    }

    @Test
    public void videoTabLoadsTheQueryPageAndSendsItsLinksToTheDownloadDialog() {
        // The tab layout's first child is the strip of tab views; child 1 is the second tab, the
        // video tab.
        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.customsearch_tabs)).getChildAt(0);
        tabStrip.getChildAt(1).performClick();
        idle();
        search("river");
        WebView video = Video_search.wv_viedo_search;
        // Unlike the music tab, the video tab puts the query into the page URL as the searchKey
        // parameter.
        assertEquals("http://tubemine.com/?searchKey=river", shadowOf(video).getLastLoadedUrl());
        // The progress layout stays visible until the client's onPageFinished reports the page
        // loaded, which the test calls itself.
        assertEquals(View.VISIBLE, Video_search.video_search_linear.getVisibility());
        shadowOf(video).getWebViewClient().onPageFinished(video, "http://tubemine.com/?searchKey=river");
        assertEquals(View.GONE, Video_search.video_search_linear.getVisibility());

        String link = "http://videos.example/river.mp4";
        // Returning true keeps the WebView from navigating. The link goes to the download dialog
        // through the clipboard instead.
        assertTrue(shadowOf(video).getWebViewClient().shouldOverrideUrlLoading(video, link));
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClipBoardDownloadActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(link, BaseActivity.clipboard.getText().toString());

        // Typed and spoken queries reach the video page whole.
        search("rock & roll #1 100%");
        // Space becomes %20 (not '+'), '&' becomes %26, '#' becomes %23 and '%' becomes %25, so no
        // character splits or ends the query.
        assertEquals("http://tubemine.com/?searchKey=rock%20%26%20roll%20%231%20100%25", shadowOf(video).getLastLoadedUrl());
        activity.findViewById(R.id.voice_button).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("salt & pepper"))));
        assertEquals("http://tubemine.com/?searchKey=salt%20%26%20pepper", shadowOf(video).getLastLoadedUrl());

        // Back leaves no search page behind in the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // One Back press must return to Download_fragment. The loop uses each fragment's toString
        // as the failure message so a leftover search page is named.
        idle();
        assertTrue(shown() instanceof Download_fragment);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(f.toString(), f instanceof Music_search || f instanceof Video_search);
        }
    }
}
