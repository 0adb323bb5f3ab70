/*
 * Moves focus to the confirm button once the confirm-password field holds exactly four characters.
 * It reads the field itself rather than the Editable, and the other two callbacks do nothing.
 */
package com.talvatro.esafetoken;

import android.text.Editable;
import android.text.TextWatcher;

final class ConfirmPasswordWatcher implements TextWatcher {
	final ChangePasswordActivity activity;

	ConfirmPasswordWatcher(ChangePasswordActivity activity) {
		this.activity = activity;
	}

	public final void afterTextChanged(Editable editable) {
		if (activity.confirmPassword.getText().toString().length() == 4)
			activity.confirmButton.requestFocus();
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {

	}
}
