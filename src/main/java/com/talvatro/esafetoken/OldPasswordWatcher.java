/*
 * When the old-password field reaches exactly four characters, focus advances to the new-password
 * field. This chains with NewPasswordWatcher and ConfirmPasswordWatcher to step through the form.
 */
package com.talvatro.esafetoken;

import android.text.Editable;
import android.text.TextWatcher;

final class OldPasswordWatcher implements TextWatcher {
	final ChangePasswordActivity activity;

	OldPasswordWatcher(ChangePasswordActivity activity) {
		this.activity = activity;
	}

	public final void afterTextChanged(Editable editable) {
		if (activity.oldPassword.getText().toString().length() == 4)
			activity.newPassword.requestFocus();
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {

	}
}
