// Plain stand-in for Google's push service (GCM) client, com.google.android.gcm.GCMBroadcastReceiver.
// Like the real one it hands every GCM intent it receives (REGISTRATION, RECEIVE) on to the
// app's <package>.GCMIntentService, with the same action and extras, through startService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context.getPackageName(),
                context.getPackageName() + GCMRegistrar.DEFAULT_INTENT_SERVICE_CLASS_NAME);
        context.startService(service);
    }
}
