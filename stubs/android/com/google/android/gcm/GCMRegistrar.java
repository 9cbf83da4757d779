// Plain stand-in for Google's push service (GCM) client, com.google.android.gcm.GCMRegistrar.
// It has only the members the app calls. There is no Google server: register() makes the
// registration id itself and delivers it the way the real client's answer arrives, as a
// com.google.android.c2dm.intent.REGISTRATION intent with "registration_id" sent to the app's
// <package>.GCMIntentService through Context.startService. On a device Android then runs that
// service. Under Robolectric startService is only recorded, so the host (the test or the start
// run) plays Android's part: it takes the recorded intent and runs the service with it
// (Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1)).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK =
            "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    static final String DEFAULT_INTENT_SERVICE_CLASS_NAME = ".GCMIntentService";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * The real client checks for Google's service framework; here every device can register.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * The real client checks the manifest's GCM permissions and receiver; nothing to check here.
     */
    public static void checkManifest(Context context) {
    }

    /**
     * Asks for a registration id. The new id reaches the app's GCMIntentService.onRegistered.
     */
    public static void register(Context context, String... senderIds) {
        String regId = "APA91b" + UUID.randomUUID().toString().replace("-", "");
        Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setClassName(context.getPackageName(),
                context.getPackageName() + DEFAULT_INTENT_SERVICE_CLASS_NAME);
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        context.startService(intent);
    }

    /**
     * The registration id stored when the last registration arrived, or "" when there is none.
     */
    public static String getRegistrationId(Context context) {
        return getPrefs(context).getString(PROPERTY_REG_ID, "");
    }

    /**
     * The real client unregisters its internal retry receiver here; this one has none.
     */
    public static void onDestroy(Context context) {
    }

    static void setRegistrationId(Context context, String regId) {
        getPrefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    static void clearRegistrationId(Context context) {
        setRegistrationId(context, "");
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
