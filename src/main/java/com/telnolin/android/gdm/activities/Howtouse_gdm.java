/*
 * Help screen whose three rows each open a how-to video link through an ACTION_VIEW intent,
 * letting the system pick the app that shows it; the activity itself listens for clicks on all
 * three rows.
 */
package com.telnolin.android.gdm.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.selnovia.download.R;

public class Howtouse_gdm extends Activity implements View.OnClickListener {

	/**
	 * Tappable rows from the howtouse layout, found once in onCreate.
	 */
	RelativeLayout video1, video2,video3;


	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setContentView(R.layout.howtouse);
		video1=(RelativeLayout)findViewById(R.id.layout_videos1);
		video2=(RelativeLayout)findViewById(R.id.layout_videos2);
		video3=(RelativeLayout)findViewById(R.id.layout_videos3);

		video1.setOnClickListener(this);
		video2.setOnClickListener(this);
		video3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Rows are matched by view id; a click on any other view does nothing.
		if(v.getId()==R.id.layout_videos1)
		{
					Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse("https://youtu.be/4BrVo4424W8"));
					startActivity(i);
				}
				else if(v.getId()==R.id.layout_videos2)
				{
					Intent ii=new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v=TcIYGIFVsSA"));
					startActivity(ii);
	}
				else if(v.getId()==R.id.layout_videos3)
				{
					Intent iii=new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v=XjXXDjeseeQ"));
					startActivity(iii);
	}
}
}
