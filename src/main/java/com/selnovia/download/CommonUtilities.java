package com.selnovia.download;

import android.content.Context;
import android.content.Intent;

/**
 * Helper class providing methods and constants common to other classes in the
 * app.
 */
public class CommonUtilities {
	/**
	 * URL of the registration server.
	 */
	static final String SERVER_URL = "https://api-host.example/urlshare/mobenregisterimg.php";

	/**
	 * Google API project id registered to use GCM.
	 */
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "ShareUrlToContacts GCM";

	/**
	 * Intent used to display a message in the screen.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "com.telnolin.android.gdm.shareurltocontacts.DISPLAY_MESSAGE";

	/**
	 * Intent used to display a gcmId from gcm onRegsitered().
	 */
	static final String DISPLAY_GCMID_LOGIN = "gcmIdFromOnRegisteredToLogin";

	/**
	 * Intent's extras for Login and Gcm to identfy.
	 */
	static final String EXTRA_GCMID = "gcmid";

	/**
	 * Intent's extras for SenderMessage and Gcm to identfy.
	 */
	static final String EXTRA_SENDER_DETAILS = "sender";
	static final String EXTRA_SENDER_DEVICE = "device";
	static final String EXTRA_MESSAGE = "message";

	/**
	 * Broadcasts the GCM id received in onRegistered().
	 */
	static void displayGcmIdfromOnRegistered(Context context, String gcmid) {
		// Uses its own action string, so only receivers registered for DISPLAY_GCMID_LOGIN get the
		// id, not those listening for messages.
		Intent intent = new Intent(DISPLAY_GCMID_LOGIN);
		intent.putExtra(EXTRA_GCMID, gcmid);
		context.sendBroadcast(intent, Manifest.permission.C2D_MESSAGE);
	}

	/**
	 * Notifies UI to display a message.
	 * <p>
	 * This method is defined in the common helper because it's used both by the
	 * UI and the background service.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	/**
	 * Sends on the same action as displayMessage but without EXTRA_MESSAGE, so receivers of that
	 * action must accept a missing message extra.
	 */
	static void displaySender(Context context, String myname) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_SENDER_DETAILS, myname);
		context.sendBroadcast(intent);

	}

	/**
	 * All three extras travel on one DISPLAY_MESSAGE_ACTION broadcast, so a receiver can tell a
	 * sender message from a plain one by the extras present.
	 */
	static void displaySenderMessage(Context context, String message,
			String senderphNumber, String senderDevice) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_SENDER_DETAILS, senderphNumber);
		intent.putExtra(EXTRA_SENDER_DEVICE, senderDevice);
		context.sendBroadcast(intent);

	}

}
