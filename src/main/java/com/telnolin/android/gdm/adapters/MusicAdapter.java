/*
 * Lists music search results by title in a RecyclerView, with a download button and a recommend
 * button on each row. Click listeners are attached once per holder in onCreateViewHolder. At click
 * time they find the row's Music through the holder stored as the button's tag in
 * onBindViewHolder. Download puts the track URL on the clipboard and opens
 * ClipBoardDownloadActivity. Recommend records the URL in two static fields and opens a ShareUrl
 * dialog.
 */
package com.telnolin.android.gdm.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovia.download.PreferenceHelper;
import com.selnovia.download.R;
import com.selnovia.download.ShareUrl;
import com.telnolin.android.gdm.activities.ClipBoardDownloadActivity;
import com.telnolin.android.gdm.application.GDMApplication;
import com.telnolin.android.gdm.domain.Music;
import com.telnolin.android.gdm.residingmenu.BaseActivity;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MyViewHolder> {
    /**
     * These fields are static, so the values outlive any single adapter and are overwritten by
     * each recommend click in any MusicAdapter instance.
     */
    public static String url_share_checker_uRL_frm_music;
    public static String url_share_frm_music_search;
    private List<Music> music_sList;

    public MusicAdapter(List<Music> musics) {
        this.music_sList = musics;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.musicsearch_listitem, parent, false);

        MyViewHolder holder = new MyViewHolder(itemView);
        // The preference is read once, when the holder is created. A recycled holder keeps the
        // visibility chosen at that time, so a change to the preference shows only on newly
        // created rows.
        boolean chkr = PreferenceHelper.getSKIP_FLAG_STATUS(GDMApplication._appContext);
        if(chkr){

                holder.musicsearch_recommend.setVisibility(View.GONE);


        }else{
            holder.musicsearch_recommend.setVisibility(View.VISIBLE);

        }



        holder.musicsearch_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url_share_checker_uRL_frm_music = "fromMusicAdapter";
                // The tag is set in onBindViewHolder. Resolving the position at click time keeps
                // the listener correct as the holder is rebound to other rows.
                MyViewHolder holder = (MyViewHolder) view.getTag();
                int pos = holder.getLayoutPosition();
                Music temp = music_sList.get(pos);
                url_share_frm_music_search = temp.geturl();

                // This requires the view's context to be a FragmentActivity; any other context
                // fails the cast with ClassCastException.
                FragmentManager fm = ((FragmentActivity)view.getContext()).getSupportFragmentManager();
                ShareUrl dFragment = new ShareUrl();

                dFragment.show(fm, "");
                dFragment.setStyle(ShareUrl.STYLE_NO_TITLE,R.style.MaterialDialogSheet);


            }
        });




        holder.download_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyViewHolder holder = (MyViewHolder) view.getTag();
                int pos = holder.getLayoutPosition();
                Music temp = music_sList.get(pos);
                String music_address = temp.geturl();
                // The manager is also stored in BaseActivity's static field, replacing any earlier
                // value there.
                BaseActivity.clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", music_address);
                BaseActivity.clipboard.setPrimaryClip(clip);
                // The intent carries no extras; the URL is passed only through the clipboard set
                // just above.
                Intent i = new Intent(view.getContext(), ClipBoardDownloadActivity.class);
                view.getContext().startActivity(i);


            }


        });










        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Music music = music_sList.get(position);
        holder.title.setText(music.getTitle());
        // Both click handlers cast the view's tag back to MyViewHolder, so both tags are reset on
        // every bind.
        holder.download_button.setTag(holder);
        holder.musicsearch_recommend.setTag(holder);
    }

    @Override
    public int getItemCount() {
        return music_sList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title,  ext;
        public ImageView download_button;
        public ImageView musicsearch_recommend;


        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.musicsearch_title);
            download_button = (ImageView) view.findViewById(R.id.musicsearch_imageButton1);
            musicsearch_recommend = (ImageView) view.findViewById(R.id.musicsearch_recommend);


        }
    }
}
