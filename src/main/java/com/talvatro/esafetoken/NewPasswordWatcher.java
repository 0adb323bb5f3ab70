/*
 * After a change to the new-password field, focus moves to the confirm-password field once it
 * holds exactly four characters. The before and on callbacks do nothing.
 */
package com.talvatro.esafetoken;

import android.text.Editable;
import android.text.TextWatcher;

final class NewPasswordWatcher implements TextWatcher {
	final ChangePasswordActivity activity;

	NewPasswordWatcher(ChangePasswordActivity activity) {
		this.activity = activity;
	}

	public final void afterTextChanged(Editable editable) {
		if (activity.newPassword.getText().toString().length() == 4)
			activity.confirmPassword.requestFocus();
	}

	public final void beforeTextChanged(CharSequence s, int start, int before,
			int count) {

	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {

	}
}
