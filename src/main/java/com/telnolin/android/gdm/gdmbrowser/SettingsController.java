/*
 * Holds a one-shot clear-history flag: after it is set, getClearHistory returns true once and then
 * resets it.
 */
package com.telnolin.android.gdm.gdmbrowser;

public class SettingsController {
	static boolean clearHistory = false;

	static void setClearHistory(boolean choice) {
		clearHistory = choice;
	}

	static boolean getClearHistory() {
		if (clearHistory) {
			clearHistory = false;
			return true;
		} else {
			return false;
		}
	}
}
