/*
 * Wraps one private SharedPreferences file as typed static getters and setters, one pair per
 * stored item such as contact details, profile image references and status flags. Every method
 * opens the file through getPrefs with the caller's Context, reads or writes a single key and
 * keeps no state of its own, so calls can come in any order from any screen. String items read
 * back as "" and boolean items as false until something is stored, and each setter commits its one
 * change straight away.
 */
package com.selnovia.download;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
	/**
	 * The string values of these constants are the keys on disk; changing one leaves the value
	 * saved under the old key unreachable, so existing installs would read the default instead.
	 */
	private static String COUNTRY_CODE_PREF = "countrycodepref";
	private static String EMAIL_ID = "email id";
	private static String PHONE_WITH_CODE = "phone with code";
	private static String IS_FIRST_TIME = "is first time";
	/**
	 * Keys from here on are public, so code elsewhere can also read or write the same entries
	 * directly through getPrefs.
	 */
	public static String USER_IMAGE = "user image";
	public static String USER_NAME = "user name";
	public static String USER_NUMBER_FROM_IMGUPLOAD = "user number";
	public static String LOGIN_FLAG_STATUS = "login status flag";
	public static String REGISTER_FLAG_STATUS = "registration status flag";
	public static String NAME_FOR_RESIDEMENU_UPLOAD = "name for residemenu image upload";
	public static String NUMBER_FOR_RESIDEMENU_UPLOAD = "number for residemenu image upload";
	public static String SKIP_FLAG_STATUS = "skip flag status";
	public static String USER_IMAGE_THUMB = "user image thumb";
	public static String USER_IMAGE_THUMB_NOT = "user image thumb notification";
	public static String PERMISSION_FLAG_STATUS = "permission status flag";

	public static SharedPreferences getPrefs(Context context) {
		// Every accessor opens this one named file, so renaming it drops
		// all stored values at once.
		return context.getSharedPreferences("PreferencesAcrossApplication", Context.MODE_PRIVATE);
	}

	public static String getCOUNTRY_CODE_PREF(Context mContext) {
		// Returns "" when nothing was ever stored, which a caller cannot tell apart from an
		// explicitly stored empty string.
		return getPrefs(mContext).getString(COUNTRY_CODE_PREF, "");
	}

	public static void setCOUNTRY_CODE_PREF(Context mContext, String sv) {
		// commit() writes to storage on the calling thread before returning, and a null sv removes
		// the key, after which the getter gives "" again.
		getPrefs(mContext).edit().putString(COUNTRY_CODE_PREF, sv).commit();
	}

	public static String getEMAIL_ID(Context mContext) {
		return getPrefs(mContext).getString(EMAIL_ID, "");
	}

	public static void setEMAIL_ID(Context mContext, String sv) {
		getPrefs(mContext).edit().putString(EMAIL_ID, sv).commit();
	}

	public static String getPHONE_WITH_CODE(Context mContext) {
		return getPrefs(mContext).getString(PHONE_WITH_CODE, "");
	}

	public static void setPHONE_WITH_CODE(Context mContext, String sv) {
		getPrefs(mContext).edit().putString(PHONE_WITH_CODE, sv).commit();
	}

	public static Boolean getIS_FIRST_TIME(Context mContext) {
		// Reads false both when never set and when false was stored, so a fresh install behaves as
		// if the flag were cleared.
		return getPrefs(mContext).getBoolean(IS_FIRST_TIME, false);
	}

	public static void setIS_FIRST_TIME(Context mContext, Boolean sv) {
		// sv is unboxed for putBoolean, so passing null throws NullPointerException instead of
		// clearing the entry.
		getPrefs(mContext).edit().putBoolean(IS_FIRST_TIME, sv).commit();
	}

	public static String getUSER_IMAGE(Context mContext) {
		return getPrefs(mContext).getString(USER_IMAGE, "");
	}

	public static void setUSER_IMAGE(Context mContext, String sv) {
		getPrefs(mContext).edit().putString(USER_IMAGE, sv).commit();
	}

	public static String getUSER_IMAGE_THUMB(Context mContext) {
		return getPrefs(mContext).getString(USER_IMAGE_THUMB, "");
	}

	public static void setUSER_IMAGE_THUMB(Context mContext, String sv) {
		getPrefs(mContext).edit().putString(USER_IMAGE_THUMB, sv).commit();
	}

	public static String getUSER_NAME(Context mContext) {
		return getPrefs(mContext).getString(USER_NAME, "");
	}

	public static void setUSER_NAME(Context mContext, String sv) {
		getPrefs(mContext).edit().putString(USER_NAME, sv).commit();
	}

	public static String getUSER_NUMBER_FROM_IMGUPLOAD(Context mContext) {
		return getPrefs(mContext).getString(USER_NUMBER_FROM_IMGUPLOAD, "");
	}

	public static void setUSER_NUMBER_FROM_IMGUPLOAD(Context mContext,
			String sv) {
		getPrefs(mContext).edit().putString(USER_NUMBER_FROM_IMGUPLOAD, sv)
				.commit();
	}

	public static String getLOGIN_FLAG_STATUS(Context mContext) {
		// Login, registration and permission flags are kept as free text rather than booleans;
		// RegisterActivity, for one, writes "registerEntered" for the registration flag, so
		// readers must compare against the exact string their writer used.
		return getPrefs(mContext).getString(LOGIN_FLAG_STATUS, "");
	}

	public static void setLOGIN_FLAG_STATUS(Context mContext, String sv) {
		getPrefs(mContext).edit().putString(LOGIN_FLAG_STATUS, sv).commit();
	}

	public static String getREGISTER_FLAG_STATUS(Context mContext) {
		return getPrefs(mContext).getString(REGISTER_FLAG_STATUS, "");
	}

	public static void setREGISTER_FLAG_STATUS(Context mContext, String sv) {
		getPrefs(mContext).edit().putString(REGISTER_FLAG_STATUS, sv).commit();
	}
	
	
	public static String getPermission_FLAG_STATUS(Context mContext) {
		return getPrefs(mContext).getString(PERMISSION_FLAG_STATUS, "");
	}

	public static void setPermission_FLAG_STATUS(Context mContext, String sv) {
		getPrefs(mContext).edit().putString(PERMISSION_FLAG_STATUS, sv).commit();
	}

	public static String getNAME_FOR_RESIDEMENU_UPLOAD(Context mContext) {
		return getPrefs(mContext).getString(NAME_FOR_RESIDEMENU_UPLOAD, "");
	}

	public static void setNAME_FOR_RESIDEMENU_UPLOAD(Context mContext,
			String sv) {
		getPrefs(mContext).edit().putString(NAME_FOR_RESIDEMENU_UPLOAD, sv)
				.commit();
	}

	public static String getNUMBER_FOR_RESIDEMENU_UPLOAD(Context mContext) {
		return getPrefs(mContext).getString(NUMBER_FOR_RESIDEMENU_UPLOAD, "");
	}

	public static void setNUMBER_FOR_RESIDEMENU_UPLOAD(Context mContext,
			String sv) {
		getPrefs(mContext).edit().putString(NUMBER_FOR_RESIDEMENU_UPLOAD, sv)
				.commit();
	}

	public static Boolean getSKIP_FLAG_STATUS(Context mContext) {
		// Set to true by the skip confirmation in RegisterActivity; false is returned until then.
		return getPrefs(mContext).getBoolean(SKIP_FLAG_STATUS, false);
	}

	public static void setSKIP_FLAG_STATUS(Context mContext, Boolean sv) {
		getPrefs(mContext).edit().putBoolean(SKIP_FLAG_STATUS, sv).commit();
	}

	public static String getUSER_IMAGE_THUMB_NOT(Context mContext) {
		// Kept under its own key, separate from USER_IMAGE_THUMB, so the two thumbnails can hold
		// different values.
		return getPrefs(mContext).getString(USER_IMAGE_THUMB_NOT, "");
	}

	public static void setUSER_IMAGE_THUMB_NOT(Context mContext, String sv) {
		getPrefs(mContext).edit().putString(USER_IMAGE_THUMB_NOT, sv).commit();
	}

}
