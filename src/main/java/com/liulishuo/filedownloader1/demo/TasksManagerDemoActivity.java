/*
 * Shows the download task list in a RecyclerView whose TaskItemAdapter reads
 * TasksManager.modelList, and lets the user delete a task or share its URL. onCreateView binds the
 * list, starts a one-second timer that refreshes it on the UI thread, loads the ads, makes the
 * button open Custom_search and starts the showcase. Tapping an item records its position and
 * task, then opens an options dialog whose buttons come back to onClick. The static recyclerView,
 * empty, adapter and rootView are shared by every instance and by the static checkAdapterIsEmpty.
 * onDestroy nulls adapter, so the next loads_recycler_view builds a fresh adapter.
 */
package com.liulishuo.filedownloader1.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selnovia.download.PreferenceHelper;
import com.selnovia.download.R;
import com.selnovia.download.ShareUrl;
import com.telnolin.android.gdm.activities.ClipBoardDownloadActivity;
import com.telnolin.android.gdm.activities.Custom_search;
import com.telnolin.android.gdm.adapters.TaskItemAdapter;
import com.telnolin.android.gdm.database.TasksManager;
import com.telnolin.android.gdm.database.TasksManagerDBController;
import com.telnolin.android.gdm.domain.TasksManagerModel;
import com.telnolin.android.gdm.gifViewer.AnimatedGifImageView;
import com.telnolin.android.gdm.utils.WrapContentLinearLayoutManager;
import com.telnolin.android.gdm.widgets.ItemClickSupport;
import com.telnolin.materialshowcaseview.MaterialShowcaseSequence;
import com.telnolin.materialshowcaseview.MaterialShowcaseView;
import com.telnolin.materialshowcaseview.ShowcaseConfig;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*demo for connecting download thread List View Adapter and  tasksmanager for list view,Dialog create*/

public class TasksManagerDemoActivity extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView before presentShowcaseSequence, which uses it as the showcase
     * target.
     */
    FloatingActionButton fab;

    protected static final boolean dontshow_demo = false;
    /**
     * Identifies the showcase sequence built in presentShowcaseSequence.
     */
    private static final String SHOWCASE_ID = "simple";
    boolean mIsRefreshing = false;
    /**
     * Set by loads_recycler_view and shown or hidden by checkAdapterIsEmpty.
     */
    static LinearLayout empty;
    /**
     * Set on item click, then recomputed with indexOf when a delete is confirmed.
     */
    public int pos_dwn_url = 0;
    /**
     * The task tapped last; the delete and share handlers use it.
     */
    private TasksManagerModel tapped_task;
    /**
     * Static, so the swipe callback and the static helpers reach the list without an instance.
     */
    public static RecyclerView recyclerView;
    public static View rootView;
    public static TaskItemAdapter adapter;
    private Dialog dialog;
    private Button downloadingdelet, downloadingshare_url;
    /**
     * Set only in the share branch of onClick: a fixed marker string and the tapped task's URL.
     */
    public static String url_share_checker_uRL = null, url_to_share_from_download = null;

    /**
     * Created in onCreateView just before displayAllTasks reads from it.
     */
    private TasksManagerDBController dbController;


    //banner adview camponents code begins........
    AdView admob_adView;
    //interstialAd component for admob............
    public static InterstitialAd admob_interstitialAd;

    //timer

    private Timer schTimer;
    /**
     * The "dontshow1" preferences; key "awesome1", true by default, decides whether the GIF dialog
     * appears.
     */
    private SharedPreferences preferencescheck;
    SharedPreferences.Editor editor3;
    private AnimatedGifImageView qrcode_gif_viewer;


    /**
     * Runs in this order: bind the list, maybe show the GIF dialog, log the database, start the
     * refresh timer, load ads, wire the button, start the showcase. load_ad and
     * presentShowcaseSequence depend on rootView and fab being set before they run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.download_list_activity, container, false);
        try {
            // First binding of the list. An ExceptionInInitializerError is swallowed so the rest
            // of the view is still built.
            loads_recycler_view(this.getActivity(), rootView);
        }catch(ExceptionInInitializerError e)
        {
            e.getMessage();
        }

        // The GIF dialog shows only when the skip flag is false and the clipboard flag is set. The
        // flag is cleared at once, so one clipboard arrival shows it once.
        boolean chkr = PreferenceHelper.getSKIP_FLAG_STATUS(getActivity());
        if (!chkr) {
            if (ClipBoardDownloadActivity.from_clipboard == true) {
                dialog_gif_firsttime();
                ClipBoardDownloadActivity.from_clipboard = false;
            }
        }

        // Must exist before displayAllTasks, which reads all tasks through it.
        dbController = new TasksManagerDBController();
        displayAllTasks();

        try {
            // The first tick runs at once, then one every 1000 ms on the timer's own thread. The
            // list is touched only inside runOnUiThread, because views belong to the UI thread.
            schTimer = new Timer();
            schTimer.schedule(new TimerTask() {


                @Override
                public void run() {

                    // getActivity() returns null once the fragment is detached, and the tick is
                    // then skipped. It is read once, so a detach after the check cannot make
                    // runOnUiThread run on null.
                    Activity activity = getActivity();
                    if (activity !=null)
                        activity.runOnUiThread(new Runnable() {
                            public void run() {

                                // Once the adapter is bound, each tick only calls
                                // notifyDataSetChanged, which also updates the empty view through
                                // the observer.
                                loads_recycler_view(getActivity(), rootView);
                            }
                        });
                }
            }, 0, 1000 * 1);
        } catch (Exception e) {
            e.getMessage();
        }
        // Uses rootView, so it runs after inflation.
        load_ad();


        fab = (FloatingActionButton) rootView.findViewById(R.id.fab_download);

        // The tint comes from a color state list, so the button's color follows its pressed state.
        ColorStateList rippleColor = ContextCompat.getColorStateList(this.getActivity(), R.drawable.floatingaction_btn_download);
        fab.setBackgroundTintList(rippleColor);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Replacing content_frame removes this fragment's view, so onDestroyView cancels
                // the timer and the banner.
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out);
                Custom_search browser2_ = new Custom_search();
                fragmentTransaction.replace(R.id.content_frame, browser2_);
                fragmentTransaction.commit();

            }
        });



        // Runs after fab is assigned, since the single showcase item points at it.
        presentShowcaseSequence();

        return rootView;

    }



    /**
     * Enables swiping items to the left. A swipe removes the item at its adapter position through
     * TaskItemAdapter.remove.
     */
    private void setUpItemTouchHelper() {

        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Drag directions are 0 and this returns false, so items cannot be reordered; only
                // swipes act.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                //Remove swiped item from list and notify the RecyclerView
                int swipedPosition = viewHolder.getAdapterPosition();
                // Reads the adapter from the static recyclerView, not from the callback's
                // parameter.
                TaskItemAdapter adapter = (TaskItemAdapter) recyclerView.getAdapter();
                adapter.remove(swipedPosition);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }



    /**
     * Called from onCreateView, each timer tick and onResume. It looks up the views again from the
     * given root every time, so the statics always point at the current view.
     */
    public void loads_recycler_view(Context context, View rootview) {

        recyclerView = (RecyclerView) rootview.findViewById(R.id.recycler_view);
        empty = (LinearLayout) rootview.findViewById(R.id.empty);
        // A list that already shows the current adapter is only refreshed (each timer tick and
        // onResume), so it keeps its scroll position. A new layout manager and TaskItemAdapter
        // are set only for a new view or after onDestroy() nulled the static adapter.
        if (adapter != null && recyclerView.getAdapter() == adapter) {
            adapter.notifyDataSetChanged();
            return;
        }
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter = new TaskItemAdapter());
        // Registered on the adapter just set, so its refreshes update the empty view.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                checkAdapterIsEmpty();
            }
        });
        checkAdapterIsEmpty();

        // TasksManager gets only a weak reference to this fragment, and only when a new adapter is
        // bound.
        TasksManager.getImpl().onCreate(new WeakReference<>(this));


        //Recycler view item click event
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The clicked position and task are remembered for the delete and share handlers,
                // which run later from the options dialog, when a finished task may have left the
                // list and moved the others up.
                pos_dwn_url = position;
                tapped_task = TasksManager.modelList.get(position);

                download_dialogsettings();

            }
        });

    }

    /**
     * Checks adapter again inside the runnable, because onDestroy may null it before the UI thread
     * runs the posted code.
     */
    public void postNotifyDataChanged() {

        if (adapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            });
        }
    }


    @Override
    public void onDestroyView() {
        // The timer and banner made in onCreateView end with its view; the next view makes new ones.
        schTimer.cancel();
        admob_adView.destroy();
        super.onDestroyView();
    }

    /**
     * TasksManager.onDestroy pairs with the onCreate call in loads_recycler_view. Nulling the
     * static adapter makes the next binding build a new one.
     */
    @Override
    public void onDestroy() {

        TasksManager.getImpl().onDestroy();


        adapter = null;
        super.onDestroy();
    }



    //click on task list item opens dialog settings
    public void download_dialogsettings() {
        // Kept in a field so onClick can dismiss it after either button is pressed.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.downloadingitemlongclick);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        downloadingdelet = (Button) dialog.findViewById(R.id.downloadingdelet);
        downloadingshare_url = (Button) dialog.findViewById(R.id.downloadingshare_url);
        downloadingdelet.setOnClickListener(this);
        downloadingshare_url.setOnClickListener(this);


        // When the skip flag is set, the share button is hidden and only delete is offered.
        boolean chkr = PreferenceHelper.getSKIP_FLAG_STATUS(getActivity());
        if (chkr) {
            downloadingshare_url.setVisibility(View.GONE);
        } else {
            downloadingshare_url.setVisibility(View.VISIBLE);
        }

    }


    //onclick option to delete list item or share its url
    public void onClick(View v) {
        // This fragment listens for both buttons of the options dialog and tells them apart by
        // view id.
        switch (v.getId()) {

        case R.id.downloadingdelet:

            // Asks for confirmation; nothing is deleted unless the user picks yes.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);

            builder.setMessage(R.string.statedelerDeletetitle);
            builder.setPositiveButton(R.string.action_yes, new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            int delete_id;
                            try {
                                // The tapped task's position now; -1 if it has left the list,
                                // which fails the lookup below.
                                pos_dwn_url = TasksManager.modelList.indexOf(tapped_task);
                                // The order matters. The path and the id are read, then the
                                // database row is deleted, then the model is removed, and only then
                                // the file is deleted and the adapter notified at the same position.
                                // Reading the id after remove() would get the next item.
                                File delfile = new File(TasksManager.getImpl().get(pos_dwn_url).getPath());

                                // Read before remove(), while pos_dwn_url still points at this
                                // task. For example, with tasks at 0, 1 and 2 and the tapped one
                                // at 1, removing first would return task 2's id.
                                delete_id = TasksManager.modelList.get(pos_dwn_url).getId();

                            /*
                             * Deletes the task from the database
                             *
                             */
                                TasksManagerDBController.delete_task(String.valueOf(delete_id));


                                TasksManager.modelList.remove(pos_dwn_url);
                                delfile.delete();
                                // notifyItemRemoved does not trigger the observer's onChanged, so
                                // the empty view updates on the next timer tick's
                                // notifyDataSetChanged.
                                adapter.notifyItemRemoved(pos_dwn_url);
                            } catch (Exception e) {
                                // Any failure, such as a stale position or a null path, is logged
                                // and told to the user. A failure before the row is deleted keeps
                                // the file, and the confirmation dialog still closes.
                                Log.i("TaaskManager demo fragment:", String.valueOf(e.getMessage()));
                                Toast.makeText(getActivity(), R.string.Unexpectederroroccurred, Toast.LENGTH_SHORT).show();
                            }

                            // This dialog is the confirmation's own DialogInterface parameter, not
                            // the options dialog in the field.
                            dialog.dismiss();
                        }
                    });

            builder.setNegativeButton(R.string.clipbordbutenCancel, new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            // The options dialog in the field is closed right after the confirmation appears, so
            // only the confirmation stays on screen.
            builder.show();
            dialog.dismiss();

            break;

        case R.id.downloadingshare_url:

            try {
                // A fixed marker string stored in a static field before the share dialog opens.
                url_share_checker_uRL = "fromTaskManagerDemo";
                dialog.dismiss();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                ShareUrl dFragment = new ShareUrl();
                // Show DialogFragment
                dFragment.show(fm, "");
                // The style is set after show() has been called.
                dFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MaterialDialogSheet);

                // The URL comes from the task recorded on click, not from a position, so a list
                // that has shifted since then does not change which URL is shared.
                url_to_share_from_download = tapped_task.getUrl();

            } catch (ExceptionInInitializerError e) {
                e.getMessage();
            }

            break;

        default:

            break;
        }
    }

    //check recyclerview is empty for changing views UI Change

    public static void checkAdapterIsEmpty() {
        // Static, and needs both adapter and empty to be set. Both are assigned in
        // loads_recycler_view before its first call.
        if (adapter.getItemCount() == 0) {
            empty.setVisibility(View.VISIBLE);

        } else {
            empty.setVisibility(View.GONE);
        }
    }

// ========== Admob advertisment code here ======================



    public void load_ad() {

        String AD_UNIT_ID_INTERSTITIAL = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

        //interstialAd for admob...................
        admob_interstitialAd = new InterstitialAd(this.getActivity());
        admob_interstitialAd.setAdUnitId(AD_UNIT_ID_INTERSTITIAL);
        // One request is used for both the interstitial and the banner load.
        AdRequest adRequest = new AdRequest.Builder()

                .build();
        admob_interstitialAd.loadAd(adRequest);

        //banner adview load...................
        admob_adView = (AdView) rootView.findViewById(R.id.adView);
        admob_adView.loadAd(adRequest);

    }

    /**
     * This also runs on the first resume after onCreateView, when the adapter is already bound, so
     * it only triggers a refresh.
     */
    @Override
    public void onResume() {

        // The list is refreshed before super.onResume() so it reflects tasks changed while paused.
        loads_recycler_view(this.getActivity(), rootView);

        super.onResume();

    }

    public void fragmentVisible(){
        // Calls the lifecycle method directly to force a list refresh when the fragment becomes
        // visible.
        onResume();
    }


    /**
     * Stops FileDownloader's foreground mode; true asks the library to remove its notification as
     * well.
     */
    private void clear() {
        FileDownloader.getImpl().stopForeground(true);

    }

    /**
     * Writes each stored task to standard output and changes no UI. One line reads like "ID: 3
     * ,FileName: a.zip ,url: … ,path: … ,status: …", because the empty string adds nothing.
     */
    public void displayAllTasks() {
        List<TasksManagerModel> taskList = dbController.getAllTasks();

        if (!taskList.isEmpty()) {
            for (TasksManagerModel task : taskList) {
                String tasklog =
                        "ID: " + task.getId()
                                + "" + " ,FileName: " + task.getName()
                                + " ,url: " + task.getUrl()
                                + " ,path: " + task.getPath()
                                + " ,status: " + task.getStatus();
                System.out.println("DataBase Values: " + tasklog);
            }
        } else {
            System.out.println("Database is Empty..");

        }

    }

// showcase sequence

    private void presentShowcaseSequence() {
        // Each showcase item appears 500 ms after it is triggered.
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), SHOWCASE_ID);
        sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow(MaterialShowcaseView itemView, int position) {
            }
        });
        sequence.setConfig(config);



        // The sequence has one item, pointing at the download button with a semi-transparent black
        // mask.
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity()).setTarget(fab).setDismissText("GOT IT").setContentText(R.string.showcase_fab).setMaskColour
                (getResources().getColor(R.color.black_semi_transparent)).build());

        sequence.start();
    }

    //custom Alert dialog gif animation//

    void dialog_gif_firsttime() {
        try {
            // A NullPointerException anywhere in building the dialog, such as from a missing view
            // or activity, is swallowed and no dialog shows.
            preferencescheck = getActivity().getSharedPreferences("dontshow1", Context.MODE_PRIVATE);
            // The default of true means the dialog shows until the user checks "don't show again".
            boolean c = preferencescheck.getBoolean("awesome1", true);
            if (c) {

                final Dialog dlg = new Dialog(getActivity(), R.style.Dialog_error);
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dlg.setContentView(R.layout.dialog_gif);

                // A touch outside does not close it; the got-it button dismisses it.
                dlg.setCanceledOnTouchOutside(false);
                Button got_it = (Button) dlg.findViewById(R.id.gotit_button);
                CheckBox dontShowAgain = (CheckBox) dlg.findViewById(R.id.checkbox_skip);
                qrcode_gif_viewer = (AnimatedGifImageView) dlg.findViewById(R.id.qrcode_gif_viewer_browser);
                qrcode_gif_viewer.setAnimatedGif(R.raw.recommendation, AnimatedGifImageView.TYPE.FIT_CENTER);

                // Each change of the checkbox is saved at once with commit(), so the choice holds
                // even if the dialog is left another way.
                dontShowAgain.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                        try {
                            if (isChecked) {
                                preferencescheck = getActivity().getSharedPreferences("dontshow1", Context.MODE_PRIVATE);
                                editor3 = preferencescheck.edit();
                                editor3.putBoolean("awesome1", false);
                                editor3.commit();
                            } else {
                                preferencescheck = getActivity().getSharedPreferences("dontshow1", Context.MODE_PRIVATE);
                                editor3 = preferencescheck.edit();
                                editor3.putBoolean("awesome1", true);
                                editor3.commit();
                            }

                        }catch(NullPointerException e)
                        {
                            e.getMessage();
                        }
                    }

                });

                got_it.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View arg0) {

                        dlg.dismiss();
                    }

                });

                dlg.show();
            }

        }catch(NullPointerException e)
        {
            e.getMessage();
        }
    }
}
