/*
 * Text watcher that cuts the bound EditText's text down to maxLength after each change and moves
 * the cursor to the new end.
 */
package com.bm.brarozo.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制输入框最大字数，超出部分截掉，光标置于末尾
 */
public class MaxInputTextLengthWatchr implements TextWatcher {
	private int maxLength;
	private EditText editText;

	public MaxInputTextLengthWatchr(int maxLength, EditText editText) {
		this.maxLength = maxLength;
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > maxLength) {
			// With maxLength 5, pasting "abcdefg" leaves "abcde". The deletion runs the watcher
			// once more, and the length now equals the limit, so it stops there.
			s.delete(maxLength, s.length());
			// The cut can leave the cursor past the new end, so it is placed after the last
			// character.
			editText.setSelection(s.length());
		}
	}
}
