// Plain stand-in for Google's push service (GCM) client, com.google.android.gcm.GCMBaseIntentService.
// Like the real one it is an IntentService that turns the GCM intents into callbacks:
// REGISTRATION with "registration_id" -> onRegistered, with "unregistered" -> onUnregistered,
// with "error" -> onError; RECEIVE -> onMessage. The callbacks run on the service's worker thread.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
            String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
            if (registrationId != null) {
                GCMRegistrar.setRegistrationId(context, registrationId);
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                String oldId = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.clearRegistrationId(context);
                onUnregistered(context, oldId);
            } else if (error != null) {
                onError(context, error);
            }
        } else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
            onMessage(context, intent);
        }
    }
}
