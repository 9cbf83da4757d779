/*
 * Sends all the address book's phone numbers to the server in one POST and mirrors the registered
 * users it returns into the local contacts table. The constructor runs the chain: readPhoneNumbers
 * builds the comma-joined string, sendNumbers queues the Volley request, and its listener hands
 * the body to storeContacts. storeContacts parses and stores the contacts, then swaps a new
 * adapter into a ShareUrl fragment if one with a view is found. The static
 * ShareUrl.contactListProgress view is hidden after success, after bad JSON, and after a network
 * error. nameForNumber is also used by GCMIntentService to name senders.
 */
package com.selnovia.download;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telnolin.android.gdm.adapters.ContactListAdapter;
import com.telnolin.android.gdm.application.GDMApplication;
import com.telnolin.android.gdm.contactdb.ContactsDBHelper;
import com.telnolin.android.gdm.shareurltocontacts.domain.ContactsFromServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Syncs the contacts: sends the address book's phone numbers to the server and stores the
 * contacts it reports as registered (with their GCM ids and local pictures) in the contacts
 * database. The work starts in the constructor; READ_CONTACTS is granted at that point.
 * When done it refreshes the share dialog if that is showing.
 */
public class ContactsFetcher {

    private static final String TAG = "ContactsFetcher";
    private static final String URL_CONTACTS_FETCH = "https://api.example/urlshare/mobcontactsfetch.php";

    /**
     * Used for the content resolver, the database helper and the fragment search; showInShareUrl
     * only acts when this is a FragmentActivity.
     */
    private final Context context;

    public ContactsFetcher(Context context) {
        this.context = context;
        // Constructing the object is what starts a sync; there is no separate start call.
        sendNumbers(readPhoneNumbers());
    }

    /**
     * The address book's phone numbers, as stored, joined with commas.
     */
    private String readPhoneNumbers() {
        StringBuilder numbers = new StringBuilder();
        // Only the NUMBER column is requested, so getString(0) below reads it.
        Cursor phones = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
        if (phones != null) {
            try {
                while (phones.moveToNext()) {
                    String number = phones.getString(0);
                    // Null and empty numbers are skipped, and a comma goes only between kept
                    // numbers: rows "555 0100", null, "555 0199" give "555 0100,555 0199". An
                    // empty address book sends an empty string.
                    if (number != null && number.length() > 0) {
                        if (numbers.length() > 0) {
                            numbers.append(',');
                        }
                        numbers.append(number);
                    }
                }
            } finally {
                // Closed in finally so the cursor is released even if reading a row throws.
                phones.close();
            }
        }
        return numbers.toString();
    }

    private void sendNumbers(final String numbers) {
        StringRequest request = new StringRequest(Request.Method.POST, URL_CONTACTS_FETCH,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            storeContacts(response);
                        } catch (JSONException e) {
                            Log.e(TAG, "Bad contacts response: " + response);
                        }
                        // Placed after the catch, so the progress view is hidden whether or not
                        // the JSON parsed.
                        hideProgress();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Contacts fetch failed: " + error);
                        hideProgress();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The whole list travels as one form field; Volley calls getParams when it builds
                // the body.
                params.put("numbers", numbers);
                return params;
            }
        };
        GDMApplication.getInstance().addToRequestQueue(request, "contacts_fetch");
    }

    /**
     * Replaces the stored contacts with the registered ones in the response
     * {"contacts":[{"number","gcmId","imgpath"}]}.
     */
    private void storeContacts(String response) throws JSONException {
        // A missing "contacts" array, or a missing key in any item, throws JSONException, which
        // the listener logs.
        JSONArray registered = new JSONObject(response).getJSONArray("contacts");
        List<ContactsFromServer> contacts = new ArrayList<ContactsFromServer>();
        for (int i = 0; i < registered.length(); i++) {
            JSONObject item = registered.getJSONObject(i);
            String number = item.getString("number");
            ContactsFromServer contact = new ContactsFromServer();
            contact.setName(nameForNumber(context, number));
            contact.setGcmId(item.getString("gcmId"));
            contact.setNumber(number);
            // The picture is saved to a local file once it has downloaded.
            String imgpath = item.getString("imgpath");
            // An empty imgpath stores an empty image path and starts no download.
            contact.setImageUrl(imgpath.length() > 0 ? ShareUrl.setBitMapToFile(imgpath) : "");
            contacts.add(contact);
        }

        ContactsDBHelper db = new ContactsDBHelper(context.getApplicationContext());
        // The list is fully built before the table is touched, so a response that fails to parse
        // throws first and the old contacts stay. Only after that are all rows deleted and the new
        // ones inserted, which makes the table an exact copy of the response.
        db.deleteAllContacts();
        for (ContactsFromServer contact : contacts) {
            db.insertContact(contact);
        }
        // The list is read back from the database, so the dialog shows what was stored.
        showInShareUrl(db.getAllContacts());
    }

    private void hideProgress() {
        if (ShareUrl.contactListProgress != null) {
            ShareUrl.contactListProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the new list into the share dialog, if one is showing.
     */
    private void showInShareUrl(List<ContactsFromServer> contacts) {
        // Only an activity can hold the support fragments searched below; with any other context
        // the refresh ends here.
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        ShareUrl shareUrl = findShareUrl(((FragmentActivity) context).getSupportFragmentManager());
        // Both a ShareUrl with a view and the static recycler view are needed; otherwise the new
        // list only waits in the database.
        if (shareUrl == null || ShareUrl.recyclerView == null) {
            return;
        }
        shareUrl.contactsFromServers = contacts;
        shareUrl.c_listAdapter = new ContactListAdapter(contacts, shareUrl.getActivity());
        // The observer keeps the dialog's empty-list state in step whenever the adapter later
        // reports a full change.
        shareUrl.c_listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                shareUrl.checkAdapterIsEmptyContactList();
            }
        });
        ShareUrl.recyclerView.setAdapter(shareUrl.c_listAdapter);
        // Also checked once now, because setting the adapter does not itself call onChanged.
        shareUrl.checkAdapterIsEmptyContactList();
    }

    private static ShareUrl findShareUrl(FragmentManager fragmentManager) {
        // Depth-first search: each added fragment is tested, then its child fragments, so a
        // ShareUrl nested inside another fragment is also found. The first match wins.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            // A ShareUrl without a view is passed over, and its children are searched instead.
            if (fragment instanceof ShareUrl && fragment.getView() != null) {
                return (ShareUrl) fragment;
            }
            ShareUrl child = findShareUrl(fragment.getChildFragmentManager());
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * The address-book name for a number, or the number itself when there is none (or the
     * contacts cannot be read).
     */
    static String nameForNumber(Context context, String number) {
        String name = "";
        try {
            name = ShareUrl.getContactName(context, number);
        } catch (RuntimeException e) {
            // No READ_CONTACTS permission, or no contacts provider answered the lookup
            Log.w(TAG, "Contact lookup failed: " + e);
        }
        // A number with no address-book entry, or a failed lookup, comes back as the number
        // itself, so the name is empty only when the number is.
        return name == null || name.length() == 0 ? number : name;
    }
}
