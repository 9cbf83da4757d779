/*
 * Shows the scheduled downloads stored in the database as a list and lets the user share or delete
 * one. onCreateView inflates the layout, loads the list through schduleLoader and loads a banner
 * ad. It then starts a timer that repeats the load every two seconds on the UI thread until
 * onDestroyView cancels it. schduleLoader reads every row, keeps those whose name ends in a known
 * extension, and rebuilds both the list field and the adapter from them, so a tapped position
 * indexes into list. Tapping a row opens a dialog: share publishes the row's link, and delete
 * removes the database row, cancels its alarm and reloads.
 */
package com.telnolin.android.gdm.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.selnovia.download.PreferenceHelper;
import com.selnovia.download.R;
import com.selnovia.download.ShareUrl;
import com.telnolin.android.gdm.adapters.ScheduleAdapter;
import com.telnolin.android.gdm.application.GDMApplication;
import com.telnolin.android.gdm.callbacks.FragmentState;
import com.telnolin.android.gdm.database.Database;
import com.telnolin.android.gdm.domain.Scheduleddomain;
import com.telnolin.android.gdm.reciever.AlarmReciever;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This fragment displays the list of downloads which
 * are scheduled for a later download date and time.
 *
 */
public class DownloadingScheduled extends Fragment implements FragmentState {

    /**
     * Assigned in onCreateView each time the view is built. Until then getinstance returns null,
     * and afterwards it returns the latest fragment created.
     */
    public static DownloadingScheduled instance;
    /**
     * Holds the download link of the row whose share button was last tapped. It is static, so its
     * value is shared by every instance.
     */
    public static String url_to_share_from_scheduled;
    /**
     * Replaced by a new list on every schduleLoader call. The adapter is built from it, so index n
     * here is row n on screen.
     */
    List<Scheduleddomain> list;
    public ScheduleAdapter scheduleAdapter;
    View rootview;
    /**
     * Overwritten for each cursor row during a load, so after a load they hold the values of the
     * last row read.
     */
    String sch_date, dwn_link, sch_name, sch_time;

    public ArrayAdapter<String> aa;
    public ListView scheduled_main_screen_schedulelist;
    public static String url_share_checker_uRL_scheduled;
    private Timer schTimer;

    private Dialog dialog;

    /**
     * The position of the row that opened the dialog, kept so the share handler can look up that
     * row's link later.
     */
    public int pos_sch_url;
    InterstitialAd admob_interstitialAd;
    AdView admob_adView;
    String ext2;

    public static DownloadingScheduled getinstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootview = inflater.inflate(R.layout.scheduled_main_screen, container, false);

        instance = this;

        scheduled_main_screen_schedulelist = (ListView) rootview
                .findViewById(R.id.scheduled_main_screen_schedulelist);
        scheduled_main_screen_schedulelist.setEmptyView(rootview.findViewById(R.id.empty));
        // The first load happens here. The timer below also fires at delay 0, so the list is
        // loaded a second time almost at once.
        schduleLoader(getActivity(), rootview);
        // Has to run after the inflate above, because it looks up the banner view in rootview.
        // onDestroyView relies on the banner field that this call sets.
        load_ad();
        try {
            // Refresh the schedule list every two seconds.
            schTimer = new Timer();
            // Reloads the list from the database every 2000 ms, starting at once. TimerTask runs
            // on a background thread, so the reload is posted to the UI thread. Ticks are skipped
            // while the fragment has no activity, read once so a detach can't come in between.
            schTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                schduleLoader(getActivity(), rootview);
                            }
                        });
                    }
                }

            }, 0, 2000);

        } catch (Exception e) {
            e.getMessage();
        }

        scheduled_main_screen_schedulelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Stored in a field because the share handler runs later, when the listener's
                // position argument is no longer in scope.
                pos_sch_url = arg2;
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.schedule_delete_dialog);
                dialog.show();
                dialog.setCanceledOnTouchOutside(true);
                Button sch_deleting = (Button) dialog.findViewById(R.id.schedule_delete_dialog_scheduledelete);
                Button schedule_share_url = (Button) dialog.findViewById(R.id.schedule_share_url);
                // When the skip flag is true the share button is hidden, so only delete is
                // offered.
                boolean chkr = PreferenceHelper.getSKIP_FLAG_STATUS(getActivity());
                if (chkr) {
                    schedule_share_url.setVisibility(View.GONE);
                } else {
                    schedule_share_url.setVisibility(View.VISIBLE);
                }
                schedule_share_url.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        // A fixed marker string that tells readers of this static field the share
                        // request came from the schedule list.
                        url_share_checker_uRL_scheduled = "fromScheduled";
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        ShareUrl dFragment = new ShareUrl();
                        // Show DialogFragment
                        dFragment.show(fm, "");
                        dFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MaterialDialogSheet);
                        // The link is read from the row at the position stored when the dialog
                        // opened, and it is set just after the share sheet is shown.
                        url_to_share_from_scheduled = list.get(pos_sch_url).getUrl_link();
                    }
                });
                sch_deleting.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Delete asks for confirmation first. The negative button only closes the
                        // confirmation, so nothing changes unless the positive button is pressed.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
                        dialog.dismiss();
                        builder.setMessage(R.string.statedelerDeletetitle);
                        builder.setNegativeButton(R.string.statedelerDeletcancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        });
                        builder.setPositiveButton(R.string.downcanceldilogok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Database aDatabase = new Database(getActivity());
                                Cursor cursor = aDatabase.getValue();

                                try {
                                    String Id;
                                    // Collects every schedule ID in the order getValue returns the
                                    // rows. The tapped row's own ID is the one deleted, as rows
                                    // without a known extension are not shown.
                                    List<String> scheduleIds = new ArrayList<>();

                                    if (cursor != null) {
                                        while (cursor.moveToNext()) {
                                            Id = cursor.getString(cursor.getColumnIndex(Database.ID));
                                            scheduleIds.add(Id);
                                        }

                                    }
                                    // The ID comes from the tapped row, not from the cursor scan.
                                    // A non-numeric ID makes parseInt throw; the catch below
                                    // handles it and nothing is deleted.
                                    String s = list.get(arg2).id;
                                    int val = Integer.parseInt(s);
                                    cursor.getCount();
                                    System.out.println(s);
                                    Database database = new Database(getActivity());

                                    // A separate Database instance performs the delete and is
                                    // closed right after, apart from the one used for the scan.
                                    database.deleteSchedule(s);
                                    database.close();

                                    // Cancel the alarm registered for this schedule.
                                    Intent intentAlarm = new Intent(getActivity(), AlarmReciever.class);
                                    // The request code is the schedule ID plus one: for ID 7 it is
                                    // 8. AlarmManager.cancel removes only an alarm whose
                                    // PendingIntent matches this one, meaning the same receiver
                                    // and the same request code.
                                    PendingIntent pendingIntents = PendingIntent.getBroadcast(getActivity(), val + 1,
                                            intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
                                    AlarmManager ams = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                                    ams.cancel(pendingIntents);
                                    Toast.makeText(getActivity(), R.string.sheduledeletedsuccessfully, Toast.LENGTH_SHORT).show();
                                    // Reloads at once, so the deleted row disappears now instead
                                    // of on the next timer tick.
                                    schduleLoader(getActivity(), rootview);
                                } catch (Exception exception) {
                                    System.out.println(exception.toString());
                                } finally {
                                    cursor.close();
                                    aDatabase.close();
                                }
                            }
                        });
                        builder.show();
                    }
                });
            }
        });

        return rootview;
    }

    /**
     * Rebuilds the list from all stored schedules. The database is opened with the application
     * context, while the adapter uses the fragment's activity. view must be the inflated root,
     * since the list view is looked up in it again on every call.
     */
    public void schduleLoader(Context context, View view) {
        list = new ArrayList<>();
        scheduled_main_screen_schedulelist = (ListView) view.findViewById(R.id.scheduled_main_screen_schedulelist);
        scheduled_main_screen_schedulelist.setEmptyView(rootview.findViewById(R.id.empty));
        Database aDatabase = new Database(GDMApplication._appContext);

        try {
            String Id;
            // getValue returns every schedule row, and each one is read column by column below.
            Cursor cursor = aDatabase.getValue();

            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        sch_date = cursor.getString(cursor.getColumnIndex(Database.SCHEDULE_DATE));
                        dwn_link = cursor.getString(cursor.getColumnIndex(Database.DOWNLOAD_LINK));
                        sch_name = cursor.getString(cursor.getColumnIndex(Database.NAME));
                        sch_time = cursor.getString(cursor.getColumnIndex(Database.SCHEDULE_TIME));
                        Id = cursor.getString(cursor.getColumnIndex(Database.ID));

                        int image_id = 0;
                        System.out.println(Id);

                        // Pick the row icon from the file extension.
                        Scheduleddomain item = null;
                        // Branches are tried in order and the first match wins. The test is
                        // case-sensitive: "clip.MP4" matches no branch and is not listed, and
                        // ".gif" is the only extension with an uppercase form.
                        if (sch_name.endsWith(".3gp") || sch_name.endsWith(".mp4")
                                || sch_name.endsWith(".avi") || sch_name.endsWith(".flv")
                                || sch_name.endsWith(".mkv")
                                || sch_name.endsWith(".rmvb") || sch_name.endsWith(".vob")
                                || sch_name.endsWith(".3gpp") || sch_name.endsWith(".3gpp2")
                                || sch_name.endsWith(".3gp2") || sch_name.endsWith(".mov")) {
                            image_id = R.drawable.ic_video;

                            item = new Scheduleddomain(
                                    sch_name.toString(), sch_date.toString(), sch_time.toString(), image_id);

                            list.add(item);
                        } else if (sch_name.endsWith(".mp3") || sch_name.endsWith(".ogg")
                                || sch_name.endsWith(".wav") || sch_name.endsWith(".mid")
                                || sch_name.endsWith(".mpeg") || sch_name.endsWith(".midi")
                                || sch_name.endsWith(".amr")) {
                            image_id = R.drawable.ic_audio;

                            item = new Scheduleddomain(
                                    sch_name.toString(), sch_date.toString(), sch_time.toString(), image_id);

                            list.add(item);
                        } else if (sch_name.endsWith(".png") || sch_name.endsWith(".jpg")
                                || sch_name.endsWith(".jpeg") || sch_name.endsWith(".bmp")
                                || sch_name.endsWith(".gif") || sch_name.endsWith(".GIF")) {
                            image_id = R.drawable.ic_image;

                            item = new Scheduleddomain(
                                    sch_name.toString(), sch_date.toString(), sch_time.toString(), image_id);

                            list.add(item);
                        } else if (sch_name.endsWith(".zip") || sch_name.endsWith(".jar")
                                || sch_name.endsWith(".rar") || sch_name.endsWith(".7zip")
                                || sch_name.endsWith(".vcf") || sch_name.endsWith(".gz")) {
                            image_id = R.drawable.ic_achieve;

                            item = new Scheduleddomain(
                                    sch_name.toString(), sch_date.toString(), sch_time.toString(), image_id);

                            list.add(item);
                        } else if (sch_name.endsWith(".pdf") || sch_name.endsWith(".doc")
                                || sch_name.endsWith(".txt") || sch_name.endsWith(".docx")) {
                            image_id = R.drawable.ic_file;

                            item = new Scheduleddomain(
                                    sch_name.toString(), sch_date.toString(), sch_time.toString(), image_id);

                            list.add(item);
                        } else if (sch_name.endsWith(".apk")) {
                            image_id = R.drawable.ic_apk;

                            item = new Scheduleddomain(
                                    sch_name.toString(), sch_date.toString(), sch_time.toString(), image_id);

                            list.add(item);
                        }
                        // Only rows that were added get their download link and ID.
                        if (item != null) {
                            item.setUrl_link(dwn_link);
                            item.id = Id;
                        }
                    }
                }
            } finally {
                // The cursor is closed as soon as reading ends, before the adapter is built, even
                // if a row throws.
                cursor.close();
            }

            // A new adapter is created on every load instead of updating the old one, so each
            // two-second tick replaces the list view's adapter.
            scheduleAdapter = new ScheduleAdapter(getActivity(), R.layout.scheduledlist_itemrow, list);
            scheduled_main_screen_schedulelist.setAdapter(scheduleAdapter);
            scheduleAdapter.notifyDataSetChanged();

        } finally {
            // The database is closed even if building the adapter throws.
            aDatabase.close();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops the ticks, which would otherwise keep reloading into a view that has
        // been destroyed.
        schTimer.cancel();
        admob_adView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * Needs rootview to be inflated already, because the banner view is found inside it. Only the
     * banner receives an ad request here.
     */
    public void load_ad() {
        admob_interstitialAd = new InterstitialAd(getActivity());
        admob_interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        admob_adView = (AdView) rootview.findViewById(R.id.adView);
        admob_adView.loadAd(adRequest);
    }

    /**
     * Reloads when the FragmentState callback reports the fragment as visible. If this runs before
     * onCreateView, rootview is null and the NullPointerException is caught, so nothing happens.
     */
    @Override
    public void fragmentVisible() {
        try {
            schduleLoader(getActivity(), rootview);
        } catch (NullPointerException e) {
            e.getMessage();
        }
    }
}
