/*
 * Moves focus from the first password field to the second once the first field holds exactly four
 * characters, so the user can keep typing without tapping.
 */
package com.talvatro.esafetoken;

import android.text.Editable;
import android.text.TextWatcher;

final class FirstPinWatcher implements TextWatcher {
    final SetPasswordActivity setPasswordActivity;

    FirstPinWatcher(SetPasswordActivity setPasswordActivity) {
        this.setPasswordActivity = setPasswordActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String s = setPasswordActivity.firstPassword.getText().toString();

        // The text is read from the field rather than from the Editable argument. Focus moves only
        // on a length of exactly 4, so a paste that jumps from 3 to 5 characters leaves focus
        // where it is.
        if (s.length() == 4) {
            setPasswordActivity.secondPassword.requestFocus();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start,
                                        int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start,
                                    int before, int count) {

    }
}
