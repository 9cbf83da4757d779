/*
 * Fire-and-forget POSTs: each method builds a Volley request, hands it to the application's shared
 * request queue under a name and returns at once. Responses and errors only reach the log under
 * TAG, so callers learn nothing of the outcome.
 */
package com.telnolin.android.gdm.volley.helper;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.telnolin.android.gdm.application.GDMApplication;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the share backend that need no answer on screen.
 */
public class VolleyHelper {

    /**
     * Log tag: the class's simple name.
     */
    private static final String TAG = VolleyHelper.class.getSimpleName();
    private static final String URL_PASSWORD_RECOVERY = "https://api.example/urlshare/mobforgotpassword.php";
    private static final String URL_SEND_NOTIFICATION = "https://api.example/urlshare/mobsendnotification.php";

    public VolleyHelper() {
    }

    /**
     * Asks the server to mail the password of the account with this e-mail address.
     */
    public void getEmailForPasswordRecovery(final String email) {
        // A POST whose body Volley builds from getParams and sends form-encoded.
        StringRequest request = new StringRequest(Request.Method.POST, URL_PASSWORD_RECOVERY,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Password recovery: " + response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Password recovery failed: " + error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Called by Volley when it builds the body; the single "email" field carries the
                // address captured from the method's final parameter.
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                return params;
            }
        };
        // Only queued here; the network call happens later on Volley's threads, and the callbacks
        // above run afterwards on the main thread.
        GDMApplication.getInstance().addToRequestQueue(request, "password_recovery");
    }

    /**
     * Posts a push message payload ({"data":{...},"registration_ids":[...]}) for the server to
     * deliver.
     */
    public void sendNotificationToServer(JSONObject payload) {
        // The payload is sent as the JSON request body; a reply that is not a JSON object arrives
        // at onErrorResponse instead of onResponse.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL_SEND_NOTIFICATION,
                payload, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "Notification sent: " + response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Notification failed: " + error);
                    }
                });
        GDMApplication.getInstance().addToRequestQueue(request, "send_notification");
    }
}
