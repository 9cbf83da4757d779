/*
 * Builds the search screen as a fragment. It has a toolbar text field whose clear and voice
 * buttons swap places, a two-page tab pager, and a download button that replaces the main content
 * with Download_fragment. A query arrives either by Enter in the field or by speech recognition.
 * Both paths reset Music_search's list and call its web view's JavaScript reload with the escaped
 * text, and they load Video_search's web view with the encoded text. Those classes are reached
 * through their static fields, and this class exposes its own field, button and flags as statics.
 * On pause the video page state is saved and the music page is cleared and reloaded.
 */
package com.telnolin.android.gdm.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import com.selnovia.download.ConnectionDetector;
import com.selnovia.download.R;
import com.telnolin.android.gdm.gifViewer.AnimatedGifImageView;
import com.telnolin.android.gdm.slidingtabs.SlidingTabLayout_customsearch;
import com.liulishuo.filedownloader1.demo.TasksManagerDemoActivity;

import java.util.ArrayList;
import java.util.Locale;

public class Custom_search extends Fragment {

    /**
     * Request code that onActivityResult matches to pick out the speech result.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    /**
     * Static so other classes can reach the field; each onCreateView rebinds it, and
     * download_button, to the newest views.
     */
    public static AutoCompleteTextView search;
    Button voice_button;
    Button clear_button;
    Toolbar toolbar;
    /**
     * Raised when this view is built and lowered when the download button leaves the screen;
     * DecoderActivity_fragment also lowers it.
     */
    public static boolean isFromCustomSearch = false;
    public static AnimatedGifImageView download_button;
    ConnectionDetector cd;
    /**
     * Overwritten with a fresh bundle on each pause, holding the video web view's saved state.
     */
    static Bundle webViewBundle;

    ViewPagerAdapter adapter;
    SlidingTabLayout_customsearch tabs;
    ViewPager pager;

    /**
     * Page count handed to ViewPagerAdapter.
     */
    int Numboftabs = 2;


    public Custom_search() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.custom_search, container, false);

        // The navigation bar color needs API 21 and the translucent status bar needs API 19, hence
        // the two separate version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setNavigationBarColor(getResources().getColor(R.color.navicationbar));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getActivity().getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        isFromCustomSearch = true;
        // Entering search clears the download screen's static flag.
        Download_fragment.isFromDownload = false;

        download_button = (AnimatedGifImageView) rootview.findViewById(R.id.download_gif);
        clear_button = (Button) rootview.findViewById(R.id.clear_txt_button);
        voice_button = (Button) rootview.findViewById(R.id.voice_button);
        search = (AutoCompleteTextView) rootview.findViewById(R.id.music_search);

        toolbar = (Toolbar) rootview.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        // Pages are managed by this fragment's child manager, so they go when the search goes.
        adapter = new ViewPagerAdapter(getChildFragmentManager(), Numboftabs);

        // Assigning ViewPager View and setting the adapter
        pager = (ViewPager) rootview.findViewById(R.id.customsearch_pager);
        pager.setAdapter(adapter);

        tabs = (SlidingTabLayout_customsearch) rootview.findViewById(R.id.customsearch_tabs);
        tabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setCustomTabColorizer(new SlidingTabLayout_customsearch.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });

        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(pager);

        // Swaps the activity's content_frame for a new Download_fragment with a slide-in
        // animation, then clears isFromCustomSearch because search is no longer showing.
        download_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.trans_right_in, R.anim.trans_right_out);
                Fragment dwn = new Download_fragment();
                fragmentTransaction.replace(R.id.content_frame, dwn);
                fragmentTransaction.commit();
                isFromCustomSearch = false;
            }
        });
        download_button.setAnimatedGif(R.raw.download_gif, AnimatedGifImageView.TYPE.STREACH_TO_FIT);
        // The download button shows only when the shared download task list has at least one item.
        // If reading the count throws, for instance while that static adapter is still null, the
        // button keeps the visibility set in the layout.
        try {
            if (TasksManagerDemoActivity.adapter.getItemCount() > 0) {
                download_button.setVisibility(View.VISIBLE);
            } else {
                download_button.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        // Clearing the field also swaps back to the voice button; the TextWatcher would do the
        // same for the empty text.
        clear_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setText("");
                clear_button.setVisibility(View.INVISIBLE);
                voice_button.setVisibility(View.VISIBLE);
            }
        });

        voice_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInput();
            }
        });


        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit first assumes text is present and shows the clear button. A field that
                // trims to empty, such as "  ", switches back to voice input, and matches("") only
                // matches the empty string.
                voice_button.setVisibility(View.INVISIBLE);
                clear_button.setVisibility(View.VISIBLE);
                if (search.getText().toString().trim().matches("")) {
                    clear_button.setVisibility(View.INVISIBLE);
                    voice_button.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        toolbar.findViewById(R.id.music_search).setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only an Enter key-down is handled and consumed. Every other key, and the Enter
                // key-up, returns false so normal handling continues.
                boolean isEnterKey = false;

                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    isEnterKey = true;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                    // Without a connected network nothing is loaded, and the search buttons on
                    // both pages are shown again instead.
                    boolean isInternet = isNetworkAvailable(Custom_search.this.getActivity());
                    if (isInternet) {
                        String et_searchQuery;
                        // The old results are cleared and the info text and button are hidden
                        // before the new query is sent. The notifyDataSetChanged call at the end
                        // makes the list show the cleared data.
                        Music_search.musicList.clear();
                        Music_search.txt_no_list_info.setVisibility(View.GONE);
                        Music_search.search_button.setVisibility(View.GONE);
                        et_searchQuery = search.getText().toString().trim();
                        // escape the query so it stays inside the JavaScript string literal
                        String jsQuery = et_searchQuery.replace("\\", "\\\\").replace("'", "\\'");
                        // For example, it's becomes it\'s, so reload('it\'s') stays a single
                        // argument.
                        Music_search.wv_search.loadUrl("javascript:reload('" + jsQuery + "')");
                        Video_search.wv_viedo_search.setVisibility(View.GONE);
                        // A blank query still sends the music reload but skips the video load, and
                        // both search buttons are shown again instead of the progress views.
                        if (!search.getText().toString().trim().equalsIgnoreCase("")) {
                            Music_search.music_search_pgbrdownload.setVisibility(View.VISIBLE);
                            Music_search.music_progress_text.setVisibility(View.VISIBLE);
                            Video_search.video_search_linear.setVisibility(View.VISIBLE);
                            Video_search.search_button_videosearch.setVisibility(View.GONE);
                            String s = search.getText().toString().trim();
                            // The query is encoded so spaces, & # % and the like stay inside searchKey.
                            Video_search.wv_viedo_search.loadUrl("http://tubemine.com/?searchKey=" + Uri.encode(s));
                        } else {
                            Music_search.search_button.setVisibility(View.VISIBLE);
                            Video_search.search_button_videosearch.setVisibility(View.VISIBLE);
                        }
                        Music_search.mAdapter.notifyDataSetChanged();
                    } else {
                        Music_search.search_button.setVisibility(View.VISIBLE);
                        Video_search.search_button_videosearch.setVisibility(View.VISIBLE);
                    }
                }
                return isEnterKey;
            }

        });
        // TYPE_NULL keeps the soft keyboard from opening on focus. The first tap switches to plain
        // text input and asks for the keyboard explicitly.
        search.setInputType(InputType.TYPE_NULL);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setInputType(InputType.TYPE_CLASS_TEXT);
                search.requestFocus();
                InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        return rootview;


    }

    /**
     * Showing google speech input dialog
     */
    private void promptSpeechInput() {
        // Asks for free-form recognition in the device's default language tag, such as "en-US". If
        // no activity handles the intent, the catch shows a not-supported toast instead.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getActivity(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receiving speech input
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the speech request code is handled, and only a RESULT_OK reply with data; any other
        // result changes nothing.
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == getActivity().RESULT_OK && null != data) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String et_searchQuery;

                    Music_search.musicList.clear();
                    Music_search.txt_no_list_info.setVisibility(View.GONE);
                    Music_search.search_button.setVisibility(View.GONE);
                    // The first entry of EXTRA_RESULTS is used as the query.
                    String dp = result.get(0);
                    System.out.println(dp);
                    // Setting the text fires the TextWatcher, so the clear button replaces the
                    // voice button.
                    search.setText(result.get(0));
                    et_searchQuery = search.getText().toString().trim();
                    // escape the query so it stays inside the JavaScript string literal
                    String jsQuery = et_searchQuery.replace("\\", "\\\\").replace("'", "\\'");
                    // Unlike the Enter path, this path checks neither connectivity nor a blank
                    // query before loading both web views.
                    Music_search.wv_search.loadUrl("javascript:reload('" + jsQuery + "')");
                    Music_search.music_search_pgbrdownload.setVisibility(View.VISIBLE);
                    Music_search.music_progress_text.setVisibility(View.VISIBLE);
                    Music_search.mAdapter.notifyDataSetChanged();
                    Video_search.search_button_videosearch.setVisibility(View.GONE);
                    Video_search.wv_viedo_search.loadUrl("http://tubemine.com/?searchKey=" + Uri.encode(et_searchQuery));
                    break;
                }

            }
        }
    }

    public boolean isNetworkAvailable(Context con) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself connected; no active network
        // gives false rather than an exception.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause replaces the bundle, so only the most recent video page state is kept. The
        // music web view is then cleared of cache and history and reloaded.
        webViewBundle = new Bundle();
        Video_search.wv_viedo_search.saveState(webViewBundle);
        Music_search.wv_search.clearCache(true);
        Music_search.wv_search.clearHistory();
        Music_search.wv_search.reload();
    }
}
