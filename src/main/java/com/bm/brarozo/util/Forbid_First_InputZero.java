/*
 * Text watcher that strips a leading '0' from an input as soon as the text changes.
 */
package com.bm.brarozo.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 禁止第一位输入零
 */
public class Forbid_First_InputZero implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 0 && s.charAt(0) == '0') {
			// Editing the Editable here runs the watcher again, so "007" becomes "07" and then "7"
			// until the first character is no longer '0'.
			s.delete(0, 1);
		}
	}
}
