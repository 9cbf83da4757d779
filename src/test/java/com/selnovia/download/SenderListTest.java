/*
 * Covers links shared between users arriving over GCM and the Recommend sender list acting on
 * them. annSharesWithBob registers two users on the backend, posts a notification through
 * VolleyHelper and returns the message queued for the receiver. deliver turns such a message into
 * a RECEIVE intent, runs GCMIntentService on it and waits until SenderDBHelper holds one more row.
 * openRecommend opens the list through the side menu. list forces a layout so that text and
 * rowDialog can find bound rows. The senders database, a file server started once for the whole
 * class and static fields on Download_fragment and SenderList_fragment carry state between steps.
 */
package com.selnovia.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnolin.android.gdm.activities.ClipBoardDownloadActivity;
import com.telnolin.android.gdm.activities.Download_fragment;
import com.telnolin.android.gdm.adapters.SenderListAdapter;
import com.telnolin.android.gdm.contactdb.SenderDBHelper;
import com.telnolin.android.gdm.gdmbrowser.BrowserActivity;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;
import com.telnolin.android.gdm.shareurltocontacts.domain.SenderDetails;
import com.telnolin.android.gdm.volley.helper.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

/** A link another user shared arrives, and the sender list ("Recommend") acts on it. */
@RunWith(RobolectricTestRunner.class)
public class SenderListTest {
    /**
     * Static, so a single file server serves every test; port 0 lets it take any free port, read
     * later through port().
     */
    private static BackendServer files;

    private BackendServer backend;
    private Application app;
    private SenderDBHelper senders;

    @Before
    public void setUp() throws Exception {
        backend = TestHost.backend();
        if (files == null) {
            files = BackendServer.startHttp(0);
        }
        app = RuntimeEnvironment.getApplication();
        TestHost.host(app);
        // The sender's name is looked up in the address book, which needs this permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Marks this device as registered, as a successful registration would.
        PreferenceHelper.setREGISTER_FLAG_STATUS(app, "registerSuccess");
        senders = new SenderDBHelper(app);
        // A static flag that could otherwise keep a value set in an earlier test.
        Download_fragment.url_paste_frm_plus = false;
    }

    /** What the server keeps for Bob (this phone) after Ann's phone shares the link with this text. */
    private Map<String, String> annSharesWithBob(String ann, String bob, String link, String text) throws Exception {
        backend.addUser("Ann", "+91" + ann, ann + "@mail.example", "secret1", "gcm-" + ann);
        backend.addUser("Bob", "+91" + bob, bob + "@mail.example", "secret2", "gcm-" + bob);
        // The returned map holds the thumbnail paths that go into the message's sender field.
        Map<String, Object> annProfile = backend.setImage("+91" + ann, ShareUrlTest.jpeg());
        AddressBook.install("Ann", ann);
        // The message is "link~text" and the sender is "+91number,thumbnail~thumbnail", the format
        // GCMIntentService parses.
        JSONObject data = new JSONObject().put("message", link + "~" + text).put("device", "mobile")
                .put("sender", "+91" + ann + "," + annProfile.get("imgpathThumb") + "~" + annProfile.get("imgpathThumbNot"));
        new VolleyHelper().sendNotificationToServer(new JSONObject().put("data", data)
                .put("registration_ids", new JSONArray().put("gcm-" + bob)));
        // Waits for exactly one queued message for the receiver's GCM id and returns its fields.
        TestHost.waitFor(() -> backend.messagesFor("gcm-" + bob).size() == 1, 10000);
        return backend.messagesFor("gcm-" + bob).get(0);
    }

    /** Google's service delivers the message to the app's GCM service; returns the stored rows. */
    private List<SenderDetails> deliver(Map<String, String> message) throws Exception {
        // Counting first makes the wait stop at exactly one new row; the list returned has the
        // newest row first.
        final int before = senders.getAllsenders().size();
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (Map.Entry<String, String> e : message.entrySet()) {
            // Each message field becomes a string extra, as a RECEIVE intent carries its data.
            receive.putExtra(e.getKey(), e.getValue());
        }
        Robolectric.buildService(GCMIntentService.class, receive).create().startCommand(0, 1);
        TestHost.waitFor(() -> senders.getAllsenders().size() == before + 1, 10000);
        return senders.getAllsenders();
    }

    private static SenderDetails sender(String name, String url, String message) {
        SenderDetails d = new SenderDetails();
        d.setSenderName(name);
        // An empty image path means the row has no sender picture.
        d.setSenderImagePath("");
        d.setUrl(url);
        d.setDescription(message);
        d.setDate("01 Mar 2026, 10:00 AM");
        return d;
    }

    private static RecyclerView list(MainActivity_Residing_Menu activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.activity_sender_list_listview);
        // A RecyclerView creates view holders only after measure and layout; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        // A row outside the laid-out area has no holder and makes this throw a
        // NullPointerException.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** Taps a row of the sender list and returns its dialog. */
    private static Dialog rowDialog(MainActivity_Residing_Menu activity, int row) {
        list(activity).findViewHolderForAdapterPosition(row).itemView.performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static MainActivity_Residing_Menu openRecommend() {
        MainActivity_Residing_Menu activity = Robolectric.buildActivity(MainActivity_Residing_Menu.class).setup().get();
        ListView menu = (ListView) activity.findViewById(R.id.side_menu_list);
        // Position 1 of the side menu is Recommend, and idling lets its fragment transaction
        // finish.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aSharedLinkIsStoredAndItsNotificationOpensTheSenderList() throws Exception {
        String link = "https://api.example/urlshare/music/river%20song.mp3";
        // The name comes from the address book entry for the sender's number, not from the
        // message.
        final SenderDetails row = deliver(annSharesWithBob("9822200001", "9822200002", link, "Have a listen")).get(0);
        assertEquals("Ann", row.getSenderName());
        assertEquals(link, row.getUrl());
        assertEquals("Have a listen", row.getDescription());
        assertFalse(row.getDate().isEmpty());
        // The sender's thumbnail is downloaded in the background, so the test waits for a
        // non-empty file at the stored path.
        TestHost.waitFor(() -> new File(row.getSenderImagePath()).length() > 0, 10000);

        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestHost.waitFor(() -> shadowOf(nm).size() == 1, 10000);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // The notification's PendingIntent holds the intent that must open the main screen on
        // SenderList_fragment.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity_Residing_Menu activity = Robolectric.buildActivity(MainActivity_Residing_Menu.class, open).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof SenderList_fragment);
        assertEquals("Ann", text(list(activity), 0, R.id.sender_list_sendername));
        assertEquals("Have a listen", text(list(activity), 0, R.id.sender_list_sendermessage));

        // A row bound again to a sender without a picture no longer shows Ann's.
        SenderListAdapter adapter = new SenderListAdapter(Arrays.asList(row, sender("Carl", "u", "m")), app);
        // A FrameLayout serves as parent for view type 0 so the holder can be bound twice by hand.
        SenderListAdapter.MyViewHolder_sender holder = adapter.createViewHolder(new FrameLayout(app), 0);
        adapter.bindViewHolder(holder, 0);
        Drawable anns = holder.senderImage.getDrawable();
        adapter.bindViewHolder(holder, 1);
        assertNotSame(anns, holder.senderImage.getDrawable());

        // Deleting the last row shows the empty list's placeholder.
        rowDialog(activity, 0).findViewById(R.id.senderlist_dialog_delete).performClick();
        // Deleting the only row must bring up the empty-list placeholder.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.senderlist_empty_linear).getVisibility());
    }

    @Test
    public void recommendListsLinksNewestFirstAndActsOnThem() throws Exception {
        String fileLink = "127.0.0.1:" + files.port() + "/urlshare/music/morning%20tone.wav";
        // A stored "NoMessage" description shows as an empty message, as row 1 checks.
        senders.insertSenderDetails(sender("Ann", fileLink, "NoMessage"));
        senders.insertSenderDetails(sender("Carl", "https://example.org/page", "Read this"));
        MainActivity_Residing_Menu activity = openRecommend();
        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        // Carl was inserted last, so he is row 0: newest first.
        assertEquals("Carl", text(list, 0, R.id.sender_list_sendername));
        assertEquals("Ann", text(list, 1, R.id.sender_list_sendername));
        assertEquals("", text(list, 1, R.id.sender_list_sendermessage));

        // Download: the download dialog looks the link up (as http:// when it has no scheme).
        rowDialog(activity, 1).findViewById(R.id.senderlist_download_share).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClipBoardDownloadActivity.class.getName(), download.getComponent().getClassName());
        final ClipBoardDownloadActivity dialog = Robolectric.buildActivity(ClipBoardDownloadActivity.class, download).setup().get();
        // The file name, with %20 decoded to a space, only appears after the link has been looked
        // up, so the test waits for it.
        TestHost.waitFor(() -> "morning tone.wav".equals(
                ((EditText) dialog.findViewById(R.id.clip_downloadfilename)).getText().toString()), 10000);
        assertEquals("http://" + fileLink, ((EditText) dialog.findViewById(R.id.clip_downlinket)).getText().toString());

        // Share: the share dialog for the link.
        rowDialog(activity, 0).findViewById(R.id.senderlist_dialog_share).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // The share dialog is added under the empty tag, and the link reaches it through
        // SenderList_fragment's static fields.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("") instanceof ShareUrl);
        assertEquals("fromSenderList", SenderList_fragment.url_share_checker_uRL_frm_senderslist);
        assertEquals("https://example.org/page", SenderList_fragment.url_share_frm_senderslist);

        // Delete: the row leaves the list and the database.
        rowDialog(activity, 1).findViewById(R.id.senderlist_dialog_delete).performClick();
        // After Ann's row is deleted, Carl is the only row left in both the adapter and the
        // database.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Carl", senders.getAllsenders().get(0).getSenderName());
        assertEquals(1, senders.getAllsenders().size());

        // Invite: the share chooser with the app's text.
        activity.findViewById(R.id.img_btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The invite text must include the app's package id.
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.selnovia.download"));

        // Open in browser: the browser replaces the list and loads the link.
        rowDialog(activity, 0).findViewById(R.id.senderlist_dialog_open).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof BrowserActivity);
        // The browser fragment gets the row's link in its arguments.
        assertEquals("https://example.org/page", shown.getArguments().getString("Url_frm_senderlist"));
    }

    private static Map<String, String> gcmMessage(String message, String sender) {
        // Builds a message directly, skipping the server, to test how GCMIntentService parses each
        // field.
        Map<String, String> m = new HashMap<String, String>();
        m.put("message", message);
        m.put("sender", sender);
        m.put("device", "mobile");
        return m;
    }

    @Test
    public void aMessageSplitsAtItsFirstTildeAndItsSenderAtTheFirstComma() throws Exception {
        // The contact is saved with a space inside the number, yet it must match a sender number
        // given with or without +91.
        AddressBook.install("Ann", "98222 00011");
        // Only the first "~" splits link from text, so "about 5 min~ok" stays whole; the sender
        // ",~" carries empty thumbnails, giving an empty image path.
        deliver(gcmMessage("example.org/a.mp3~about 5 min~ok", "+919822200011,~"));
        // Text of only a space becomes "NoMessage", and a number with no contact is stored as the
        // sender's name.
        deliver(gcmMessage("example.org/b.mp3~ ", "+919822200012"));
        // A message without "~" has no text and also gets "NoMessage".
        List<SenderDetails> rows = deliver(gcmMessage("example.org/c.mp3", "9822200011,~"));

        // Rows come newest first, so rows.get(2) is the first message delivered.
        assertEquals("example.org/a.mp3", rows.get(2).getUrl());
        assertEquals("about 5 min~ok", rows.get(2).getDescription());
        assertEquals("Ann", rows.get(2).getSenderName());
        assertEquals("", rows.get(2).getSenderImagePath());
        assertEquals("example.org/b.mp3", rows.get(1).getUrl());
        assertEquals("NoMessage", rows.get(1).getDescription());
        assertEquals("+919822200012", rows.get(1).getSenderName());
        assertEquals("example.org/c.mp3", rows.get(0).getUrl());
        assertEquals("NoMessage", rows.get(0).getDescription());
        assertEquals("Ann", rows.get(0).getSenderName());

        // The row's own download button also downloads a link without a scheme over http://.
        MainActivity_Residing_Menu activity = openRecommend();
        list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sender_list_dwn_button).performClick();
        assertEquals(ClipBoardDownloadActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://example.org/c.mp3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
