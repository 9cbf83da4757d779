/*
 * Splits autocomplete input on spaces so a suggestion replaces only the current word, which always
 * runs to the end of the text.
 */
package com.telnolin.android.gdm.gdmbrowser;

import android.widget.MultiAutoCompleteTextView;

public class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {
	/**
	 * Walks back from the cursor to just after the nearest space: for "ab cd" with cursor 5 it
	 * returns 3.
	 */
	public int findTokenStart(CharSequence text, int cursor) {
		int i = cursor;
		while ((i > 0) && (text.charAt(i - 1) != ' ')) {
			i--;
		}
		while ((i < cursor) && (text.charAt(i) == ' ')) {
			i++;
		}
		return i;
	}

	public int findTokenEnd(CharSequence text, int cursor) {
		return text.length();
	}

	public CharSequence terminateToken(CharSequence text) {
		return (text.charAt(text.length() - 1) != ' ') ? (text + " ") : text;
	}
}
