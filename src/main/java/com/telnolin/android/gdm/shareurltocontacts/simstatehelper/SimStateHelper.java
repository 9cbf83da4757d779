package com.telnolin.android.gdm.shareurltocontacts.simstatehelper;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.selnovia.download.R;

import java.util.Locale;

/**
 * Reads the SIM state and turns the SIM's country into a dialling code, using the
 * R.array.CountryCodes entries "digits,ISO".
 */
public class SimStateHelper {

    /**
     * True when a ready SIM is present and its country has a known dialling code.
     */
    public static Boolean getDeviceInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return false;
        }
        return GetCountryZipCode(context).length() > 0;
    }

    /**
     * The dialling code digits (without "+") of the SIM's country, or "" when unknown.
     */
    public static String GetCountryZipCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        String countryId = tm.getSimCountryIso();
        if (countryId == null || countryId.trim().length() == 0) {
            return "";
        }
        countryId = countryId.trim().toUpperCase(Locale.US);

        String[] rl = context.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < rl.length; i++) {
            String[] g = rl[i].split(",");
            if (g.length > 1 && g[1].trim().equals(countryId)) {
                return g[0].trim();
            }
        }
        return "";
    }
}
