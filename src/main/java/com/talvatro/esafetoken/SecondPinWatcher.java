/*
 * Moves focus from the second password field to the confirm button once that field holds exactly
 * four characters, mirroring FirstPinWatcher.
 */
package com.talvatro.esafetoken;

import android.text.Editable;
import android.text.TextWatcher;

final class SecondPinWatcher implements TextWatcher {
    final SetPasswordActivity setPasswordActivity;

    SecondPinWatcher(SetPasswordActivity setPasswordActivity) {
        this.setPasswordActivity = setPasswordActivity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String input = setPasswordActivity.secondPassword.getText().toString();

        // The text is read from the field rather than from the Editable argument. Only a length of
        // exactly 4 moves focus, so 3 or 5 characters leave it in place.
        if (input.length() == 4) {
            setPasswordActivity.confirmButton.requestFocus();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
                                    int count) {

    }
}
