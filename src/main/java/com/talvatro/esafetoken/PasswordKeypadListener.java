/*
 * Maps taps on a keypad grid to edits of PasswordLoginActivity.inputPassword and redraws the dots
 * after every tap.
 */
package com.talvatro.esafetoken;

import android.view.View;
import android.widget.AdapterView;

final class PasswordKeypadListener implements AdapterView.OnItemClickListener {
    final PasswordLoginActivity passwordLoginActivity;

    PasswordKeypadListener(PasswordLoginActivity passwordLoginActivity) {
        this.passwordLoginActivity = passwordLoginActivity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view,
                                  int position, long id) {
        // Positions 0 to 8 append digits 1 to 9, position 9 clears the input, position 10 appends
        // "0", and position 11 deletes the last character if there is one. The parentheses add
        // before concatenating: position 4 appends "5", while without them it would append "41".
        if (position < 9) {
            passwordLoginActivity.inputPassword =
                    passwordLoginActivity.inputPassword + (position + 1);
        } else if (position == 9) {
            passwordLoginActivity.inputPassword = "";
        } else if (position == 10) {
            passwordLoginActivity.inputPassword = passwordLoginActivity.inputPassword + "0";
        } else if (position == 11) {
            if (passwordLoginActivity.inputPassword.length() > 0) {
                passwordLoginActivity.inputPassword =
                        passwordLoginActivity.inputPassword.substring(
                                0, passwordLoginActivity.inputPassword.length() - 1
                        );
            }
        }

        // The dots are redrawn even when the tap changed nothing, for example a delete on empty
        // input.
        passwordLoginActivity.updateDots(passwordLoginActivity.inputPassword);
    }
}
