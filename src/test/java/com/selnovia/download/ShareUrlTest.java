package com.selnovia.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader1.demo.TasksManagerDemoActivity;
import com.telnolin.android.gdm.adapters.ContactListAdapter;
import com.telnolin.android.gdm.adapters.MusicAdapter;
import com.telnolin.android.gdm.contactdb.ContactsDBHelper;
import com.telnolin.android.gdm.firstscreen.Splashscreen;
import com.telnolin.android.gdm.fragment.DownloadingScheduled;
import com.telnolin.android.gdm.fragment.Downloadingcompleted;
import com.telnolin.android.gdm.gdmbrowser.BrowserActivity;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;
import com.telnolin.android.gdm.shareurltocontacts.domain.ContactsFromServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.BackendServer;

/** Contacts sync, and sharing a link with a synced contact through the server. */
@RunWith(RobolectricTestRunner.class)
public class ShareUrlTest {
    /**
     * The shared link keeps its percent-encoded space: the messages expected below are this exact
     * string plus "~" and the typed text.
     */
    private static final String LINK = "https://api.example/urlshare/music/river%20song.mp3";

    /**
     * TestHost.backend() starts the server once and then returns that same instance, so users
     * added by one test stay registered for the next; each test therefore passes its own phone
     * numbers to annAndBob.
     */
    private BackendServer backend;
    private Application app;

    /**
     * Static fields keep their values between tests run in one JVM, so every flag and marker the
     * tests depend on is reset here before each test.
     */
    @Before
    public void setUp() throws Exception {
        backend = TestHost.backend();
        app = RuntimeEnvironment.getApplication();
        TestHost.host(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Only the sync test sets this to true before launching the main screen; resetting it
        // keeps that setting from carrying into the other tests.
        Splashscreen.isFromSplash = false;
        // The share sources' markers are process statics: none is set in a new process.
        TasksManagerDemoActivity.url_share_checker_uRL = null;
        MusicAdapter.url_share_checker_uRL_frm_music = null;
        DownloadingScheduled.url_share_checker_uRL_scheduled = null;
        Downloadingcompleted.url_share_checker_uRL_completed = null;
        SenderList_fragment.url_share_checker_uRL_frm_senderslist = null;
    }

    /**
     * Encodes a new 16x16 RGB image, whose pixels are all zero, as JPEG in memory; these bytes
     * serve as the profile pictures uploaded through setImage.
     */
    static byte[] jpeg() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /**
     * Registers Ann (this phone's user, stored as registration stores her) and Bob, both with
     * pictures; Ann's address book has Bob and the unregistered Carol. Returns Bob's GCM id.
     */
    static String annAndBob(BackendServer backend, Context ctx, String ann, String bob) throws IOException {
        // Each GCM id is "gcm-" plus the bare number, so for bob = "9811100002" the id is
        // "gcm-9811100002", the value returned at the end.
        backend.addUser("Ann", "+91" + ann, ann + "@mail.example", "secret1", "gcm-" + ann);
        backend.addUser("Bob", "+91" + bob, bob + "@mail.example", "secret2", "gcm-" + bob);
        // The profile map from the server carries the picture paths that are copied into
        // preferences below, which the share test later expects in the sender field.
        Map<String, Object> annProfile = backend.setImage("+91" + ann, jpeg());
        backend.setImage("+91" + bob, jpeg());
        PreferenceHelper.setREGISTER_FLAG_STATUS(ctx, "registerSuccess");
        PreferenceHelper.setNAME_FOR_RESIDEMENU_UPLOAD(ctx, "Ann");
        PreferenceHelper.setNUMBER_FOR_RESIDEMENU_UPLOAD(ctx, "+91" + ann);
        PreferenceHelper.setUSER_IMAGE_THUMB(ctx, (String) annProfile.get("imgpathThumb"));
        PreferenceHelper.setUSER_IMAGE_THUMB_NOT(ctx, (String) annProfile.get("imgpathThumbNot"));
        // The contact's number is stored with a space after its fifth digit, e.g. "9811100002"
        // becomes "98111 00002", which is the exact form the sync test expects back. The other
        // entry is never added to the backend, so it must not be synced.
        AddressBook.install("Bob", bob.substring(0, 5) + " " + bob.substring(5), "Carol", "9899999999");
        return "gcm-" + bob;
    }

    /** Opens the link in the browser and taps its share action; returns the share dialog's view. */
    private View openShareDialog() throws Exception {
        // An ACTION_VIEW intent carrying the link opens the main screen on the browser, whose
        // share button then opens the dialog.
        MainActivity_Residing_Menu activity = Robolectric.buildActivity(MainActivity_Residing_Menu.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(LINK))).setup().get();
        // Lets pending fragment transactions commit, so the browser's share button exists before
        // it is looked up.
        shadowOf(activity.getMainLooper()).idle();
        activity.findViewById(R.id.browser_share).performClick();
        return shareDialog(activity);
    }

    /**
     * Contacts arrive asynchronously, so the dialog is returned only after its list holds exactly
     * one item, the registered contact; the test fails if that takes more than 10 s.
     */
    private static View shareDialog(MainActivity_Residing_Menu activity) throws Exception {
        shadowOf(activity.getMainLooper()).idle();
        // The dialog fragment is looked up under the empty tag, the same tag the notification test
        // passes to show().
        final View dialog = activity.getSupportFragmentManager().findFragmentByTag("").getView();
        TestHost.waitFor(() -> contacts(dialog).getAdapter().getItemCount() == 1, 10000);
        return dialog;
    }

    private static RecyclerView contacts(View dialog) {
        return (RecyclerView) dialog.findViewById(R.id.recycler_view_contact_list);
    }

    /** Taps the first contact in the list, as a user picks the one to send to. */
    private static void pickFirstContact(View dialog) {
        // Robolectric does no layout pass on its own, so without this measure and layout to
        // 1000x300 no view holder exists for position 0 and the lookup below returns null.
        RecyclerView list = contacts(dialog);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 300);
        // The tap goes to the profile picture view of the row, not to the row itself.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_profilepic).performClick();
    }

    @Test
    public void contactsSyncStoresTheRegisteredContactsWithLocalPictures() throws Exception {
        // The returned id is what the stored contact must carry.
        String bobGcm = annAndBob(backend, app, "9811100001", "9811100002");
        // Set before the main screen starts, with no intent, so that it syncs the address book.
        Splashscreen.isFromSplash = true;
        Robolectric.buildActivity(MainActivity_Residing_Menu.class).setup();

        final ContactsDBHelper db = new ContactsDBHelper(app);
        // The sync writes to the database in the background, so the test waits for the first row
        // before reading.
        TestHost.waitFor(() -> !db.getAllContacts().isEmpty(), 10000);
        List<ContactsFromServer> stored = db.getAllContacts();
        // Only one row: the second address book entry has no account on the backend.
        assertEquals(1, stored.size());
        final ContactsFromServer bob = stored.get(0);
        assertEquals("Bob", bob.getName());
        // The number is stored as the address book shows it, with its space, not in the "+91" form
        // the backend holds.
        assertEquals("98111 00002", bob.getNumber());
        assertEquals(bobGcm, bob.getGcmId());
        // The picture file is written after the row, so its size gets a wait of its own.
        TestHost.waitFor(() -> new File(bob.getimageUrl()).length() > 0, 10000);

        // A row bound again to a contact without a picture no longer shows Bob's.
        ContactsFromServer carol = new ContactsFromServer();
        carol.setName("Carol");
        carol.setImageUrl("");
        ContactListAdapter adapter = new ContactListAdapter(new ArrayList<>(Arrays.asList(bob, carol)), app);
        // A single holder, created with view type 0, is bound first to the contact with a picture
        // and then to the one whose image URL is empty, as a recycled row would be.
        ContactListAdapter.MyViewHolderContact row = adapter.createViewHolder(new FrameLayout(app), 0);
        adapter.bindViewHolder(row, 0);
        Drawable bobs = row.imageView.getDrawable();
        adapter.bindViewHolder(row, 1);
        assertNotSame(bobs, row.imageView.getDrawable());

        // A raised database version starts the contacts table again.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertTrue(db.getAllContacts().isEmpty());
    }

    @Test
    public void shareFromTheBrowserSendsLinkAndMessageToTheChosenContact() throws Exception {
        String bobGcm = annAndBob(backend, app, "9811100003", "9811100004");
        // The dialog is returned only once its list shows the one synced contact.
        View dialog = openShareDialog();
        SearchView search = (SearchView) dialog.findViewById(R.id.sv_search_view);
        // The unsynced name matches nothing, so the list is empty and the empty-state layout is
        // expected to show.
        search.setQuery("car", false);
        assertEquals(0, contacts(dialog).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.bottom_empty_linear).getVisibility());
        // The upper-case "BO" still finds the contact, so the filter is expected to ignore case.
        search.setQuery("BO", false);
        assertEquals(1, contacts(dialog).getAdapter().getItemCount());

        pickFirstContact(dialog);
        EditText message = (EditText) dialog.findViewById(R.id.bottom_sheet_et_description_dialog);
        View send = dialog.findViewById(R.id.bottom_sheet_btn_send);
        // The message box and send button are expected to be visible only once a contact has been
        // picked.
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(View.VISIBLE, send.getVisibility());
        message.setText("Listen to this one");
        send.performClick();

        TestHost.waitFor(() -> backend.messagesFor(bobGcm).size() == 1, 10000);
        Map<String, String> kept = backend.messagesFor(bobGcm).get(0);
        // The backend keeps the link and the typed text joined by "~".
        assertEquals(LINK + "~Listen to this one", kept.get("message"));
        // The sender field is "+91" plus the number, a comma, then the two picture paths joined by
        // "~", e.g. "+919811100003,<thumb>~<thumbNot>".
        assertEquals("+919811100003," + PreferenceHelper.getUSER_IMAGE_THUMB(app) + "~"
                + PreferenceHelper.getUSER_IMAGE_THUMB_NOT(app), kept.get("sender"));
        assertEquals("", message.getText().toString());
    }

    @Test
    public void sendNeedsAMessageOfOneTo45Characters() throws Exception {
        String bobGcm = annAndBob(backend, app, "9811100005", "9811100006");
        View dialog = openShareDialog();
        pickFirstContact(dialog);
        EditText message = (EditText) dialog.findViewById(R.id.bottom_sheet_et_description_dialog);
        View send = dialog.findViewById(R.id.bottom_sheet_btn_send);
        TextView count = (TextView) dialog.findViewById(R.id.edittext_count);

        // A run of 45 NUL chars turned into 'a's; the counter shows 45 minus the length, so 45
        // chars give "0" and 46 give "-1".
        message.setText(new String(new char[45]).replace('\0', 'a'));
        assertTrue(send.isEnabled());
        assertEquals("0", count.getText().toString());
        message.setText(new String(new char[46]).replace('\0', 'a'));
        assertFalse(send.isEnabled());
        assertEquals("-1", count.getText().toString());

        // With an empty message the send button stays enabled, but the click only shows a toast
        // and nothing reaches the backend.
        message.setText("");
        send.performClick();
        assertEquals("Please type any message before sending..", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.messagesFor(bobGcm).isEmpty());
    }

    @Test
    public void theStoredContactsAreSearchedAndALinkFromANotificationIsSentAsShown() throws Exception {
        String bobGcm = annAndBob(backend, app, "9811100007", "9811100008");
        // Unlike the markers reset in setUp, the browser's marker is cleared only here, where the
        // dialog is opened without the browser.
        BrowserActivity.url_share_checker_uRL_frm_browser = null;
        // Bob was synced before; with the permission since withdrawn, the stored list is shown.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        // The contact goes straight into the database with a GCM id and no picture or number, as a
        // list synced earlier would hold it.
        ContactsFromServer bob = new ContactsFromServer();
        bob.setName("Bob");
        bob.setGcmId(bobGcm);
        bob.setImageUrl("");
        new ContactsDBHelper(app).insertContact(bob);
        // The link arrives as the "urlFromNotification" extra instead of through the browser.
        MainActivity_Residing_Menu activity = Robolectric.buildActivity(MainActivity_Residing_Menu.class,
                new Intent().putExtra("urlFromNotification", LINK)).setup().get();
        // The empty tag is what shareDialog uses to find this fragment.
        new ShareUrl().show(activity.getSupportFragmentManager(), "");
        View dialog = shareDialog(activity);
        SearchView search = (SearchView) dialog.findViewById(R.id.sv_search_view);
        search.setQuery("car", false);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.bottom_empty_linear).getVisibility());
        // Clearing the query is expected to bring the full stored list back.
        search.setQuery("", false);
        assertEquals(View.VISIBLE, contacts(dialog).getVisibility());
        pickFirstContact(dialog);
        ((EditText) dialog.findViewById(R.id.bottom_sheet_et_description_dialog)).setText("hi");
        dialog.findViewById(R.id.bottom_sheet_btn_send).performClick();
        TestHost.waitFor(() -> backend.messagesFor(bobGcm).size() == 1, 10000);
        // The link sent is the one from the notification extra.
        assertEquals(LINK + "~hi", backend.messagesFor(bobGcm).get(0).get("message"));
    }
}
