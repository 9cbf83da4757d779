/*
 * Handles the GCM library's callbacks. onRegistered saves the id in SharedPreferences and sets
 * LoginActivity.idFromOnRegistered. It then either hands the id to the login screen, when
 * LoginActivity.isLoginRegistered was set, or posts the register screen's static fields with the
 * id to the server. onMessage splits a shared link and its sender, stores a SenderDetails row,
 * forwards the raw strings through CommonUtilities, and posts a notification that opens
 * MainActivity_Residing_Menu with the URL. onError clears the login flag and reports the failure
 * on the main thread. Other classes read the saved id through loadFile.
 */
package com.selnovia.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gcm.GCMBaseIntentService;
import com.telnolin.android.gdm.application.GDMApplication;
import com.telnolin.android.gdm.contactdb.SenderDBHelper;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;
import com.telnolin.android.gdm.shareurltocontacts.domain.SenderDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Receives the GCM registration id and the URLs other users share.
 * A new id either goes to the login screen (which sends it to the server) or completes the
 * registration started on the register screen. A shared URL is stored in the sender list and
 * announced with a notification that opens that list.
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";
    /**
     * A preferences file that holds only the registration id under KEY_GCM_ID; loadFile and
     * saveFile must use the same name and key.
     */
    private static final String GCM_PREFS = "GCMIntentService";
    private static final String KEY_GCM_ID = "gcmId";
    private static final String CHANNEL_ID = "shared_urls";
    /**
     * A fixed id, so each new shared link replaces the previous notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 2;

    public GCMIntentService() {
        super(CommonUtilities.SENDER_ID);
    }

    /**
     * The stored GCM id, or null when this device never registered.
     */
    public static String loadFile() {
        // Callers can get here before the application sets its static context; they then get null,
        // the same as an unregistered device.
        if (GDMApplication._appContext == null) {
            return null;
        }
        return GDMApplication._appContext.getSharedPreferences(GCM_PREFS, Context.MODE_PRIVATE)
                .getString(KEY_GCM_ID, null);
    }

    private static void saveFile(Context context, String gcmId) {
        SharedPreferences prefs = context.getSharedPreferences(GCM_PREFS, Context.MODE_PRIVATE);
        // commit writes synchronously, so the id is on disk before any server call. The callbacks
        // run on the service's worker thread, so the blocking write does not hold up the UI.
        prefs.edit().putString(KEY_GCM_ID, gcmId).commit();
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: " + registrationId);
        saveFile(context, registrationId);
        // Set before the branch, so the id is available in LoginActivity on either path.
        LoginActivity.idFromOnRegistered = registrationId;

        // The flag is cleared at once, so a later registration, such as a retry, takes the server
        // path.
        if (LoginActivity.isLoginRegistered) {
            // The login screen asked for a new id; it sends the id to the server itself.
            LoginActivity.isLoginRegistered = false;
            CommonUtilities.displayGcmIdfromOnRegistered(context, registrationId);
        } else {
            registerOnServer(context, registrationId);
        }
    }

    /**
     * Sends the register screen's details with the new id; on success stores the profile and
     * opens the profile picture screen.
     */
    private void registerOnServer(final Context context, final String gcmId) {
        // The register screen's static fields are read when the id arrives, so they must already
        // be filled in when registration starts.
        final String name = RegisterActivity._name;
        final String number = RegisterActivity._number;
        final String email = RegisterActivity._email;
        final String password = RegisterActivity._password;
        Bitmap picture = RegisterActivity.bmFromImageView;
        // With no picture the image field is sent empty; otherwise RegisterActivity encodes the
        // bitmap to a string.
        final String image = picture == null ? "" : RegisterActivity.getStringImage(picture);

        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST,
                CommonUtilities.SERVER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers this on the main thread, so the progress view and the toasts can
                // be touched directly.
                Log.i(TAG, "Register response: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // All seven keys are read before the result is checked, so a response missing
                    // any of them counts as a failure even when result is "true".
                    String result = json.getString("result");
                    String imgStatus = json.getString("imgstatus");
                    String imgPath = json.getString("imgpath");
                    String profileName = json.getString("name");
                    String phNumber = json.getString("phnumber");
                    String imgPathThumb = json.getString("imgpathThumb");
                    String imgPathThumbNot = json.getString("imgpathThumbNot");
                    Log.i(TAG, "Image status: " + imgStatus);

                    // Only the exact string "true" counts as success; anything else falls through
                    // to the failure toast.
                    if (result.equals("true")) {
                        PreferenceHelper.setNAME_FOR_RESIDEMENU_UPLOAD(context, profileName);
                        PreferenceHelper.setNUMBER_FOR_RESIDEMENU_UPLOAD(context, phNumber);
                        PreferenceHelper.setUSER_IMAGE(context, imgPath);
                        PreferenceHelper.setUSER_IMAGE_THUMB(context, imgPathThumb);
                        PreferenceHelper.setUSER_IMAGE_THUMB_NOT(context, imgPathThumbNot);
                        PreferenceHelper.setREGISTER_FLAG_STATUS(context, "registerSuccess");
                        PreferenceHelper.setLOGIN_FLAG_STATUS(context, "loginSuccess");
                        PreferenceHelper.setSKIP_FLAG_STATUS(context, false);
                        hideRegisterProgress();

                        Intent edit = new Intent(context, ImageEditActivity.class);
                        edit.putExtra("name", profileName);
                        edit.putExtra("imgPath", imgPath);
                        // Starting an activity from a context that is not an activity, such as
                        // this service, requires NEW_TASK.
                        edit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(edit);
                        // Returning skips the failure handling below; any other outcome, including
                        // a parse error, reaches it.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideRegisterProgress();
                Toast.makeText(context, "Registration failed, please try again.",
                        Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Register error: " + error);
                hideRegisterProgress();
                Toast.makeText(context, "Network error, please try again.",
                        Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", name);
                params.put("number", number);
                params.put("email", email);
                params.put("password", password);
                params.put("image", image);
                params.put("gcmId", gcmId);
                return params;
            }
        };
        GDMApplication.getInstance().addToRequestQueue(request, "register");
    }

    /**
     * Called on the main thread.
     */
    private static void hideRegisterProgress() {
        if (RegisterActivity.register_ProgressWheel != null) {
            RegisterActivity.register_ProgressWheel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        String message = intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE);
        String sender = intent.getStringExtra(CommonUtilities.EXTRA_SENDER_DETAILS);
        String device = intent.getStringExtra(CommonUtilities.EXTRA_SENDER_DEVICE);
        Log.i(TAG, "Received message: " + message + " from " + sender);
        // Both extras are required; a message missing either is dropped without storing anything
        // or notifying.
        if (message == null || sender == null) {
            return;
        }

        // message is "url~description"
        int tilde = message.indexOf('~');
        // For example, "page~Look at this" gives url "page" and description "Look at this". With
        // no tilde, the whole message is the URL and the description is empty.
        String url = tilde >= 0 ? message.substring(0, tilde) : message;
        String description = tilde >= 0 ? message.substring(tilde + 1) : "";
        // A blank description is stored as the marker "NoMessage".
        if (description.trim().length() == 0) {
            description = "NoMessage";
        }

        // sender is "number,thumb~thumbNot"
        int comma = sender.indexOf(',');
        // For example, "5550100,t.jpg~n.jpg" gives number "5550100" and thumb "t.jpg", and the
        // part after the tilde is not used. With no comma, the whole string is the number and
        // there is no thumb.
        String number = comma >= 0 ? sender.substring(0, comma) : sender;
        String images = comma >= 0 ? sender.substring(comma + 1) : "";
        int imageTilde = images.indexOf('~');
        String thumb = imageTilde >= 0 ? images.substring(0, imageTilde) : images;

        String senderName = ContactsFetcher.nameForNumber(context, number);

        SenderDetails senderDetails = new SenderDetails();
        senderDetails.setSenderName(senderName);
        // The thumbnail is saved to a local file only when one was sent.
        senderDetails.setSenderImagePath(thumb.length() > 0 ? ShareUrl.setBitMapToFile(thumb) : "");
        senderDetails.setUrl(url);
        senderDetails.setDescription(description);
        // The stored date is the time of receipt on this device, formatted in the default locale.
        senderDetails.setDate(new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
                .format(new Date()));
        new SenderDBHelper(context).insertSenderDetails(senderDetails);

        // The raw message and sender strings are forwarded unchanged, after the row has been
        // stored.
        CommonUtilities.displaySenderMessage(context, message, sender, device);
        generateNotification(context, senderName, url);
    }

    private static void generateNotification(Context context, String senderName, String url) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating a channel that already exists does not
        // duplicate it, so this runs on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    "Shared links", NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent open = new Intent(context, MainActivity_Residing_Menu.class);
        open.putExtra("_frm_intent_serv", url);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extra with the newest URL, which matches the single notification id.
        PendingIntent pending = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.login_logo)
                .setContentTitle(senderName + " shared a link")
                .setContentText(url)
                .setContentIntent(pending)
                .setAutoCancel(true);
        // setAutoCancel removes the notification once it is tapped.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    protected void onError(Context context, final String errorId) {
        Log.e(TAG, "GCM error: " + errorId);
        // Cleared so that the next successful registration takes the server path rather than the
        // login path.
        LoginActivity.isLoginRegistered = false;
        // GCM callbacks run on the service's worker thread, so the view and toast work is posted
        // to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                hideRegisterProgress();
                Toast.makeText(context, "Registration with GCM failed: " + errorId,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
    }
}
