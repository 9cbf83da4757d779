package com.telnolin.android.gdm.gdmbrowser;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.selnovia.download.PreferenceHelper;
import com.selnovia.download.R;
import com.selnovia.download.SenderList_fragment;
import com.selnovia.download.ShareUrl;
import com.telnolin.android.gdm.Qrcodereader.DecoderActivity_fragment;
import com.telnolin.android.gdm.activities.About_us_fragment;
import com.telnolin.android.gdm.activities.Custom_search;
import com.telnolin.android.gdm.activities.DownloadSettings_fragment;
import com.telnolin.android.gdm.activities.Download_fragment;
import com.telnolin.android.gdm.activities.Howtouse_gdm_fragment;

/**
 * The in-app browser. It opens the URL handed in by the caller (a notification, the sender list,
 * or the intent's data), loads what is typed in the address bar, and sends files the page offers
 * for download to the download dialog through JavascriptHandler.
 */
public class BrowserActivity extends Fragment {

    /**
     * While true, Back in MainActivity_Residing_Menu walks mCurrentView's history.
     */
    public static boolean isFromBRowser = false;
    public static WebView mCurrentView;
    /**
     * Read by ShareUrl: the marker "fromBrowser" and the page to share.
     */
    public static String url_share_checker_uRL_frm_browser, url_share_frm_browser;

    Toolbar toolbar;
    MultiAutoCompleteTextView browser_address;
    ImageView browser_share;
    JavascriptHandler javascriptHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.browser_fragment, container, false);

        toolbar = (Toolbar) rootview.findViewById(R.id.browser_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        browser_address = (MultiAutoCompleteTextView) rootview.findViewById(R.id.browser_address);
        browser_address.setTokenizer(new SpaceTokenizer());
        browser_share = (ImageView) rootview.findViewById(R.id.browser_share);
        mCurrentView = (WebView) rootview.findViewById(R.id.browser_webview);

        javascriptHandler = new JavascriptHandler();
        mCurrentView.getSettings().setJavaScriptEnabled(true);
        mCurrentView.addJavascriptInterface(javascriptHandler, "gdmbrowser");
        mCurrentView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After the start page has loaded, Back leaves the browser instead of going to
                // the page that was shown before it.
                if (SettingsController.getClearHistory()) {
                    view.clearHistory();
                }
                browser_address.setText(url);
            }
        });
        // A link to a file goes to the download dialog.
        mCurrentView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                javascriptHandler.sendToAndroid(url);
            }
        });

        browser_address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String typed = browser_address.getText().toString().trim();
                    if (!typed.isEmpty()) {
                        mCurrentView.loadUrl(typed.contains("://") ? typed : "http://" + typed);
                    }
                    return true;
                }
                return false;
            }
        });

        // In skip mode there is no account to share with, so the share button is hidden.
        boolean chkr = PreferenceHelper.getSKIP_FLAG_STATUS(getActivity());
        if (chkr) {
            browser_share.setVisibility(View.GONE);
        } else {
            browser_share.setVisibility(View.VISIBLE);
        }
        browser_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url_share_checker_uRL_frm_browser = "fromBrowser";
                url_share_frm_browser = mCurrentView.getUrl();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                ShareUrl dFragment = new ShareUrl();
                dFragment.show(fm, "");
                dFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MaterialDialogSheet);
            }
        });

        isFromBRowser = true;
        Download_fragment.isFromDownload = false;
        // The browser is now the current screen. A flag left by a screen shown before it would
        // make Back leave the browser at once instead of walking its history.
        DecoderActivity_fragment.isFromDecoder = false;
        SenderList_fragment.isFromsenderlist = false;
        Custom_search.isFromCustomSearch = false;
        DownloadSettings_fragment.isFromSettings = false;
        About_us_fragment.isFromAboutUs = false;
        Howtouse_gdm_fragment.isFromHelp = false;

        String url = null;
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("Url_frm_service");
            if (url == null) {
                url = args.getString("Url_frm_senderlist");
            }
        }
        if (url == null) {
            url = getActivity().getIntent().getDataString();
        }
        if (url != null) {
            browser_address.setText(url);
            SettingsController.setClearHistory(true);
            mCurrentView.loadUrl(url);
        }

        return rootview;
    }

    @Override
    public void onDestroyView() {
        // Back must not walk the history of a browser that is no longer shown.
        isFromBRowser = false;
        mCurrentView = null;
        super.onDestroyView();
    }
}
