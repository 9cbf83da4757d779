/*
 * Fills a ListView of scheduled downloads. Each row shows the entry's file name, date and start
 * time, plus an icon resource from the Scheduleddomain item, and row views are reused through a
 * ViewHolder kept in the view's tag.
 */
package com.telnolin.android.gdm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovia.download.R;
import com.telnolin.android.gdm.domain.Scheduleddomain;

import java.util.List;

public class ScheduleAdapter extends ArrayAdapter<Scheduleddomain> {
    public Context context;
    public ScheduleAdapter(Context context, int textvieResourceid, List<Scheduleddomain>object){
        super(context, textvieResourceid, object);
        this.context = context;

    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        Scheduleddomain scheduledmodel=getItem(position);
        // Uses the adapter's own getContext, which is the same context passed to the constructor.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.scheduledlist_itemrow, null);

            holder = new ViewHolder();
            //Here to get the reference of textview from xml layout

            holder.filename = (TextView) convertView.findViewById(R.id.scheduletitle);
            holder.filedate = (TextView) convertView.findViewById(R.id.schedulefiledate_adapter);
            holder.filetime= (TextView) convertView.findViewById(R.id.scheduleStatus);
            holder.button=(ImageView)convertView.findViewById(R.id.scheduleimageButton1);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // Concatenating with "" turns a null name or date into the text "null" instead of
            // throwing.
            holder.filename.setText("" + scheduledmodel.getFilname());
            holder.filedate.setText("" + scheduledmodel.getFiledate());
            // Example: a getFiletime of "10:30" shows "Start at :10:30".
            holder.filetime.setText("Start at :" + scheduledmodel.getFiletime());
            // getImageid has to return a drawable resource id. If any setter in this block throws,
            // the catch skips the rest, and those views keep the values from the recycled row.
            holder.button.setImageResource(scheduledmodel.getImageid());
        }
           catch(Exception ex)
              {
        System.out.println(ex.getMessage());
              }
        return convertView;
    }
    public  class ViewHolder
    {
        public ImageView button;
        public TextView filename;
        public TextView filedate;
        public TextView filetime;


    }

}
