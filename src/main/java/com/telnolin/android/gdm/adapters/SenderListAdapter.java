/*
 * Lists received shared links in a RecyclerView, showing the sender's name, the date, an optional
 * message and a sender picture read from a local file. The download button's handler is attached
 * once per holder. It finds the row's SenderDetails through the holder stored in the button's tag
 * and makes sure the URL starts with an http or https scheme. It then puts the URL on the
 * clipboard and opens ClipBoardDownloadActivity.
 */
package com.telnolin.android.gdm.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovia.download.R;
import com.telnolin.android.gdm.activities.ClipBoardDownloadActivity;
import com.telnolin.android.gdm.contactdb.SenderDBHelper;
import com.telnolin.android.gdm.residingmenu.BaseActivity;
import com.telnolin.android.gdm.shareurltocontacts.domain.SenderDetails;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SenderListAdapter extends RecyclerView.Adapter<SenderListAdapter.MyViewHolder_sender> {

    Context       _context;
    /**
     * Shown as given; this adapter never copies, sorts or filters the list.
     */
    List<SenderDetails> _senderData;
    SenderDBHelper senderDBHelper = new SenderDBHelper(this._context);

    public SenderListAdapter(List<SenderDetails> senderData, Context context ) {
        _senderData = senderData;
        this._context=context;

    }

    @Override
    public int getItemCount() {
        return _senderData.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder_sender holder, int position) {

        // The click handler reads this tag back to find the row, so it is set on each bind before
        // the view can be clicked.
        holder.downloadImageButton.setTag(holder);
        SenderDetails sender = _senderData.get(position);
        holder.txtSenderName.setText(sender.getSenderName());
        holder.txtMessageDate.setText(sender.getDate());
        // "NoMessage" marks an entry without text. The empty string in the else clears a message
        // left on a recycled row. getDescription must not return null here, or equals throws.
        if(!sender.getDescription().equals("NoMessage")){
            holder.txtSenderMessage.setText(sender.getDescription());
        }
        else{
            holder.txtSenderMessage.setText("");
        }
        // A bitmap is set only when the file exists and decodes without running out of memory.
        // A missing file shows the default picture; running out of memory keeps the previous one.
        File imgFile = new File(sender.getSenderImagePath());
        System.out.println("senderImageFile content: "+imgFile);
        if(imgFile.exists()) {
            try {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                System.out.println(myBitmap);
                holder.senderImage.setImageBitmap(myBitmap);
            } catch (OutOfMemoryError e) {
            }
        } else {
            holder.senderImage.setImageResource(R.drawable.login_logo);
        }

    }

    @Override
    public MyViewHolder_sender onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater
                .from(parent.getContext()).inflate(R.layout.sender_list_item, parent, false);
        MyViewHolder_sender holder =  new MyViewHolder_sender(itemView);
        holder.downloadImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyViewHolder_sender holder = (MyViewHolder_sender) view.getTag();
                // The layout position indexes _senderData directly, so it matches the row shown as
                // long as the list has not changed since the last layout pass.
                int pos = holder.getLayoutPosition();
                SenderDetails sender = _senderData.get(pos);
                String receiverAddress = sender.getUrl();

                // Both patterns are anchored with ^, so the scheme must be at the very start of
                // the address, and the match is case-sensitive.
                String _httpRegex1 = "^http://";
                String _httpRegex2 = "^https://";

                boolean hasHttpPrefix = false;

                Matcher httpMatcher1 = Pattern.compile(_httpRegex1).matcher(receiverAddress);
                Matcher httpMatcher2 = Pattern.compile(_httpRegex2).matcher(receiverAddress);

                if (httpMatcher1.find()) {
                    hasHttpPrefix = true;
                } else {
                    hasHttpPrefix = false;
                }
                // After this block hasHttpPrefix is true if either pattern matched; the nested
                // else only keeps the value from the first check.
                if (httpMatcher2.find()) {
                    hasHttpPrefix = true;
                } else {
                    if (hasHttpPrefix == true) {
                        hasHttpPrefix = true;
                    } else {
                        hasHttpPrefix = false;
                    }
                }


                if (!hasHttpPrefix) {
                    receiverAddress = "http://" + receiverAddress;

                }
                // The manager is stored in BaseActivity's static field, and the address is set as
                // plain text. The intent below carries no extras, so the clipboard is the only
                // place the address is put.
                BaseActivity.clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", receiverAddress);
                BaseActivity.clipboard.setPrimaryClip(clip);
                Intent i = new Intent(view.getContext(), ClipBoardDownloadActivity.class);
                view.getContext().startActivity(i);

            }
        });
        return holder;
    }

    public class MyViewHolder_sender extends RecyclerView.ViewHolder {

        public TextView txtSenderName;
        public TextView txtSenderMessage;
        public ImageButton downloadImageButton;
        public TextView txtMessageDate;
        public ImageView senderImage;

        public MyViewHolder_sender(View itemView) {
            super(itemView);
            txtSenderName = (TextView) itemView.findViewById(R.id.sender_list_sendername);
            senderImage=(ImageView)itemView.findViewById(R.id.sender_list_imageview);
            txtSenderMessage=(TextView)itemView.findViewById(R.id.sender_list_sendermessage);
            downloadImageButton=(ImageButton)itemView.findViewById(R.id.sender_list_dwn_button);
            txtMessageDate = (TextView)itemView.findViewById(R.id.sender_list_senderdate);

        }

    }

}
