/*
 * Once the password field reaches exactly four characters, focus jumps to the confirm button.
 * Longer or shorter text leaves focus where it is, and the other two callbacks are empty.
 */
package com.talvatro.esafetoken;

import android.text.Editable;
import android.text.TextWatcher;

final class DelPasswordWatcher implements TextWatcher {
	final DelPassWordActivity activity;

	DelPasswordWatcher(DelPassWordActivity delpasswordactivity) {
		activity = delpasswordactivity;
	}

	public final void afterTextChanged(Editable editable) {
		if (activity.passwordInput.getText().toString().length() == 4)
			activity.confirmButton.requestFocus();
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {

	}
}
