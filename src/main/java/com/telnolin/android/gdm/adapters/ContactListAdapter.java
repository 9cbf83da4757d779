/*
 * Shows contacts in a RecyclerView with a name and a profile picture loaded from a local file
 * path, and narrows the list by name through filter. The list passed to the constructor is used as
 * the live data and is changed in place by filter. contact_arrayList keeps a copy of the entries
 * present at construction and is the source for every filter pass. Tapping a row's picture sends
 * that contact's getGcmId value to ShareUrl and switches ShareUrl's static views into the send
 * state.
 */
package com.telnolin.android.gdm.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnovia.download.R;
import com.selnovia.download.ShareUrl;
import com.telnolin.android.gdm.contactdb.ContactsDBHelper;
import com.telnolin.android.gdm.multiselector.MultiSelector;
import com.telnolin.android.gdm.shareurltocontacts.domain.ContactsFromServer;
import com.pkmmte.circularimageview.CircularImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.MyViewHolderContact> {
    Context _context;
    List<ContactsFromServer> _contactData;
    /**
     * Copy of the full list taken in the constructor; filter reads only this copy, so entries
     * added to the original list afterwards never appear in filtered results.
     */
    ArrayList<ContactsFromServer> contact_arrayList;
    ContactsDBHelper db = new ContactsDBHelper(this._context);
    private MultiSelector mMultiSelector = new MultiSelector();

    public ContactListAdapter(List<ContactsFromServer> contactData, Context context) {
        _contactData = contactData;
        _context = context;
        this.contact_arrayList = new ArrayList<>();
        this.contact_arrayList.addAll(_contactData);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // Counts the current, possibly filtered, list rather than the copy.
        return _contactData.size();

    }

    @Override
    public void onBindViewHolder(MyViewHolderContact holder, int position) {

        // The click handler in MyViewHolderContact reads the holder back from this tag, so the tag
        // has to be set on every bind before a click can work.
        holder.imageView.setTag(holder);
        ContactsFromServer contacts = _contactData.get(position);
        holder.serverContactName.setText(contacts.getName());
            // A missing file shows the default picture; if decoding runs out of memory, no bitmap
            // is set and the view keeps what it showed before.
            try{
                File imgFile = new File(contacts.getimageUrl());
                if (imgFile.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    System.out.println("aaaa" + imgFile);
                    holder.imageView.setImageBitmap(myBitmap);
                } else {
                    holder.imageView.setImageResource(R.drawable.login_logo);
                }
            } catch (OutOfMemoryError e) {
                e.getMessage();
            }

    }

    @Override
    public MyViewHolderContact onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater
                .from(parent.getContext()).inflate(R.layout.listitem_filtered_contacts, parent, false);
        return new MyViewHolderContact(itemView);
    }

    public class MyViewHolderContact extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView serverContactName;
        public CircularImageView imageView;


        public MyViewHolderContact(View itemView) {
            super(itemView);
            serverContactName = (TextView) itemView.findViewById(R.id.tv_username);
            imageView = (CircularImageView) itemView.findViewById(R.id.iv_profilepic);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            MyViewHolderContact holder = (MyViewHolderContact) v.getTag();
            // The layout position indexes _contactData, which filter may have narrowed, so it
            // points to the contact actually shown on that row.
            int pos = holder.getLayoutPosition();
            ContactsFromServer getcontactfromarray = _contactData.get(pos);
            String getname = getcontactfromarray.getName();
            String getgcm = getcontactfromarray.getGcmId();

            ShareUrl.getDataFromAdapter(getgcm);
            // These are static members of ShareUrl, so this relies on a ShareUrl instance whose
            // view fields are already assigned.
            ShareUrl.edt_description.setVisibility(View.VISIBLE);
            ShareUrl.edt_description.setHint("Write about this url to " +getname);
            ShareUrl.btn_cancel.setVisibility(View.GONE);
            ShareUrl.btn_send.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Example: with names "Anna" and "Bob", charText "AN" becomes "an"; only "Anna" contains it
     * and stays. An empty string restores every entry from the copy. Because _contactData is the
     * caller's list, the caller sees the same clearing and refilling.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        _contactData.clear();
        if (charText.length() == 0) {
            _contactData.addAll(contact_arrayList);
        } else {
            for (ContactsFromServer wp : contact_arrayList) {
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    _contactData.add(wp);
                }

            }
        }
        notifyDataSetChanged();
    }
}
