/*
 * Takes a string sent from page JavaScript through sendToAndroid. Strings ending in one of the
 * listed page or domain suffixes only get a short toast. Any other string is copied to the system
 * clipboard, and ClipBoardDownloadActivity is started from the application context.
 */
package com.telnolin.android.gdm.gdmbrowser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.telnolin.android.gdm.activities.ClipBoardDownloadActivity;
import com.telnolin.android.gdm.application.GDMApplication;
import com.telnolin.android.gdm.residingmenu.BaseActivity;

public class JavascriptHandler {

	JavascriptHandler() {
	}

	@JavascriptInterface
	public void sendToAndroid(String text) {
		// Only all-lowercase and all-uppercase suffixes are listed, so a string like "page.Html"
		// goes down the clipboard path; a null text throws here.
		if (text.endsWith(".php") || text.endsWith(".html")
				|| text.endsWith(".aspx") || text.endsWith(".asp")
				|| text.endsWith(".HTML") || text.endsWith(".PHP")
				|| text.endsWith(".ASPX") || text.endsWith(".ASP")
				|| text.endsWith(".com") || text.endsWith(".in")
				|| text.endsWith(".uk") || text.endsWith(".net")) {
			Toast.makeText(GDMApplication._appContext, "This is not a downloadable link",
					Toast.LENGTH_SHORT).show();

		} else {
			BaseActivity.clipboard = (ClipboardManager) GDMApplication._appContext
					.getSystemService(GDMApplication._appContext.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("label", text);
			BaseActivity.clipboard.setPrimaryClip(clip);
			System.out.println("Video Url:" + text);

			Intent callIntent = new Intent(GDMApplication._appContext, ClipBoardDownloadActivity.class);
			// NEW_TASK is required because the activity is started from the application context
			// rather than from an activity.
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			GDMApplication._appContext.startActivity(callIntent);
		}
	}
}
