/*
 * Fills a ListView of finished downloads. Each row shows the task's name, the file's last-modified
 * time read from its path on disk, and an icon chosen from the name's extension. getView reuses
 * row views through a ViewHolder stored as the view's tag, then passes each row to formatDate and
 * extension_check_cmpted. Both of these set every field they handle, so a recycled row shows the
 * current item. Items come through getItem from the list given to ArrayAdapter's constructor.
 */
package com.telnolin.android.gdm.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovia.download.R;
import com.telnolin.android.gdm.domain.TasksManagerModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Downloadcompleted_listadapter extends ArrayAdapter<TasksManagerModel> {
    public Context context;
    /**
     * Holds the same list reference that was passed to the constructor; getView reads items
     * through getItem instead.
     */
    List<TasksManagerModel> objects = new ArrayList<TasksManagerModel>();

    public Downloadcompleted_listadapter(Context context, int textViewResourceId, List<TasksManagerModel> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.objects = objects;
        notifyDataSetChanged();
    }

    /**
     * Called by the ListView for each visible row; convertView is null only when no recycled view
     * is offered.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        TasksManagerModel domain = getItem(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // The row is inflated with a null parent, so the layout parameters on the row's root
            // are not resolved against the ListView.
            convertView = inflater.inflate(R.layout.downloadcompleted_rowlistview, null);
            holder = new ViewHolder();
            //Here to get the reference of textview from xml layout

            holder.name = (TextView) convertView.findViewById(R.id.title);
            holder.fileDate = (TextView) convertView.findViewById(R.id.filedate_adapter);
            holder.completed_img = (ImageView) convertView.findViewById(R.id.imageButton1);
            // Storing the holder as the tag lets the else branch skip the findViewById lookups on
            // recycled rows.
            convertView.setTag(holder);
        } else {

            // A recycled view already carries the holder that was made when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(domain.getName());
        String fil_path = domain.getPath();
        System.out.println(fil_path);

        try {
            // new File throws NullPointerException for a null path. The catch below handles it,
            // and the date view then keeps the text from the row's previous item.
            File physicalFile = new File(fil_path);
            // File.lastModified returns 0 when the file is missing or on an I/O error, so a
            // deleted download shows the epoch instant in local time rather than an error.
            Date lastModDate = new Date(physicalFile.lastModified());
            // The Date itself goes to formatDate: text from Date.toString does not parse back in
            // most time zones.
            holder.fileDate.setText(formatDate(lastModDate));
            System.out.println("File last modified @ : " + lastModDate.toString());
        } catch (Exception e) {
            System.out.println("Error:" + e.getMessage());
        }

        // This call is outside the try, so the icon is set even when the date lookup failed.
        extension_check_cmpted(holder, domain.getName());
        return convertView;
    }

    /**
     * Caches the row's child views so that recycled rows are filled without searching the view
     * tree again.
     */
    private class ViewHolder {
        TextView name, fileDate;
        public TextView Status;
        public ImageView completed_img;

    }

    /**
     * Formats the date as year-month-day with a 12-hour clock and AM/PM marker. Returns an empty
     * string if formatting fails.
     */
    private String formatDate(Date v) {
        String formatedDate = "";
        try {
            // Android's DateFormat.format takes the pattern and the Date and returns a
            // CharSequence, hence the toString.
            formatedDate = DateFormat.format("yyyy-MM-dd hh:mm a", v).toString();
        } catch (Exception e) {
            e.getMessage();
        }
        return formatedDate;
    }

    /**
     * The outer test admits known extensions. The branches below then pick an icon, and the first
     * match wins. Matching is case-sensitive endsWith, and only all-lower or all-upper forms are
     * listed, so a mixed-case ending like ".Mp4" matches nothing. Every unmatched name gets the
     * unknown-file icon, so a recycled row view does not keep the icon of its previous file.
     */
    public void extension_check_cmpted(ViewHolder holder, String name) {
        // Example: a name with no dot, such as "report", or one ending in an unlisted suffix, such
        // as "archive.tar.xz", fails this test.
        if (name.endsWith(".mp3") || name.endsWith(".ogg") || name.endsWith(".wav") ||
                name.endsWith(".mid") || name.endsWith(".midi") ||
                name.endsWith(".mp2") || name.endsWith(".amr") ||
                name.endsWith(".mp4") ||
                name.endsWith(".mpeg") ||
                name.endsWith(".3gp") ||
                name.endsWith(".avi") ||
                name.endsWith(".flv") ||
                name.endsWith(".wav") ||
                name.endsWith(".mkv") ||
                name.endsWith(".rmvb") ||
                name.endsWith(".vob") ||
                name.endsWith(".apk") ||
                name.endsWith(".jpg") ||
                name.endsWith(".docx") ||
                name.endsWith(".jpeg") ||
                name.endsWith(".bmp") ||
                name.endsWith(".3gpp") ||
                name.endsWith(".3gpp2") ||
                name.endsWith(".3gp2") ||
                name.endsWith(".mov") ||
                name.endsWith(".gif") ||
                name.endsWith(".apk") ||
                name.endsWith(".html") ||
                name.endsWith(".GIF") ||
                name.endsWith(".pdf") ||
                name.endsWith(".zip") ||
                name.endsWith(".jar") ||
                name.endsWith(".rar") ||
                name.endsWith(".vcf") || name.endsWith(".txt") || name.endsWith(".7zip") || name.endsWith(".gz") || name.endsWith(".htm") || name.endsWith(".csv") || name.endsWith(".doc") || name.endsWith(".png") || name.endsWith(".MP3")
                || name.endsWith(".OGG") || name.endsWith(".WAV") || name.endsWith(".MID") || name.endsWith(".MIDI") || name.endsWith(".MP2")
                || name.endsWith(".AMR") || name.endsWith(".MP4") || name.endsWith(".MPEG")
                || name.endsWith(".3GP") || name.endsWith(".AVI") || name.endsWith(".FLV")
                || name.endsWith(".WAV") || name.endsWith(".MKV") || name.endsWith(".RMVB") || name.endsWith(".VOB")
                || name.endsWith(".APK") || name.endsWith(".JPG") || name.endsWith(".DOCX") || name.endsWith(".JPEG") || name.endsWith(".BMP")
                || name.endsWith(".3GPP") || name.endsWith(".3GPP2") || name.endsWith(".3GP2") || name.endsWith(".MOV") || name.endsWith(".gif")
                || name.endsWith(".HTML") || name.endsWith(".GIF") || name.endsWith(".PDF") || name.endsWith(".ZIP")
                || name.endsWith(".JAR") || name.endsWith(".RAR") || name.endsWith(".VCF") || name.endsWith(".TXT") || name.endsWith(".7ZIP") || name.endsWith(".GZ") || name.endsWith(".HTM") || name.endsWith(".CSV") || name.endsWith(".DOC") || name.endsWith(".PNG") || name.endsWith(".exe") || name.endsWith(".EXE") || name.endsWith(".unkn") || name.endsWith(".UNKN")) {
            // Video is tested first. ".3gpp" and ".3gpp2" need their own entries because endsWith
            // compares whole suffixes: "clip.3gpp" does not end with ".3gp".
            if (name.endsWith(".3gp") || name.endsWith(".mp4") || name.endsWith(".avi") || name.endsWith(".flv") || name.endsWith(".3gpp") ||
                    name.endsWith(".3gpp2") || name.endsWith(".3gp2") || name.endsWith(".mov") || name.endsWith(".mkv") || name.endsWith(".rmvb") || name.endsWith(".vob")
                    || name.endsWith(".3GP") || name.endsWith(".MP4") || name.endsWith(".AVI") || name.endsWith(".FLV") || name.endsWith(".3GPP") ||
                    name.endsWith(".3GPP2") || name.endsWith(".3GP2") || name.endsWith(".MOV") || name.endsWith(".MKV") || name.endsWith(".RMVB") || name.endsWith(".VOB")) {


                // Example: "clip.3gp2" and "MOVIE.MKV" both stop here.
                holder.completed_img.setImageResource(R.drawable.ic_video);

            } else if (name.endsWith(".mp3") || name.endsWith(".ogg") || name.endsWith(".wav") ||
                    name.endsWith(".mid") || name.endsWith(".mpeg") || name.endsWith(".midi") ||
                    name.endsWith(".amr") || name.endsWith(".MP3")
                    || name.endsWith(".OGG") || name.endsWith(".WAV") || name.endsWith(".MID") || name.endsWith(".MPEG") || name.endsWith(".MIDI")
                    || name.endsWith(".AMR")) {
                // ".mpeg" lands here rather than under video, because the video test above does
                // not list it; "song.mpeg" gets the audio icon.
                holder.completed_img.setImageResource(R.drawable.ic_audio);

            } else if (name.endsWith(".png") ||
                    name.endsWith(".jpg") ||
                    name.endsWith(".jpeg") ||
                    name.endsWith(".bmp") ||
                    name.endsWith(".gif") ||
                    name.endsWith(".GIF") ||
                    name.endsWith(".PNG") ||
                    name.endsWith(".JPG") ||
                    name.endsWith(".JPEG") ||
                    name.endsWith(".BMP")) {
                // Example: "photo.JPEG" matches neither earlier branch and stops here.
                holder.completed_img.setImageResource(R.drawable.ic_image);

            } else if (name.endsWith(".zip") ||
                    name.endsWith(".jar") ||
                    name.endsWith(".rar") ||
                    name.endsWith(".7zip") ||
                    name.endsWith(".vcf") ||
                    name.endsWith(".ZIP") ||
                    name.endsWith(".JAR") ||
                    name.endsWith(".RAR") ||
                    name.endsWith(".7ZIP") ||
                    name.endsWith(".VCF")


                    ) {
                // ".vcf" shares this icon with the archive endings, so "card.vcf" shows the same
                // icon as "pack.zip". ".gz" is admitted above but not listed here, so it reaches
                // the final unknown branch.
                holder.completed_img.setImageResource(R.drawable.ic_achieve);

            } else if (name.endsWith(".pdf") || name.endsWith(".doc") || name.endsWith(".docx") || name.endsWith(".txt") || name.endsWith(".PDF") || name.endsWith(".DOC") || name.endsWith(".DOCX") || name.endsWith(".TXT")) {
                // Reached by ".pdf", ".doc", ".docx" and ".txt" in all-lower or all-upper form.
                // ".csv" is admitted above but falls through to the unknown icon.
                holder.completed_img.setImageResource(R.drawable.ic_file);

            } else if (name.endsWith(".apk") || name.endsWith(".APK")) {
                // "app.apk" ends here, since no earlier branch lists ".apk".
                holder.completed_img.setImageResource(R.drawable.ic_apk);

            } else if (name.endsWith(".exe") || name.endsWith(".EXE")) {
                // This is the last specific icon; any admitted name still unmatched continues to
                // the else below.
                holder.completed_img.setImageResource(R.drawable.ic_exe);

            } else {
                // ".unkn" and the admitted endings with no icon of their own, e.g. ".html".
                holder.completed_img.setImageResource(R.drawable.ic_unknown_filetype);

            }
        } else {
            // Names outside the outer list, for example "notes" with no extension, get the same
            // icon as the inner else.
            holder.completed_img.setImageResource(R.drawable.ic_unknown_filetype);
        }

    }
}
