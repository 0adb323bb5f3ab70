/*
 * On message 404, compares the typed inputPassword with the password from the activity's store. A
 * match sets RESULT_OK with a SplashActivity intent as the result and finishes the activity. A
 * mismatch shows an error toast and clears both the input and the dots. Other codes are ignored.
 */
package com.talvatro.esafetoken;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class PasswordLoginHandler extends Handler {
    final PasswordLoginActivity passwordLoginActivity;

    PasswordLoginHandler(PasswordLoginActivity passwordLoginActivity) {
        super();

        this.passwordLoginActivity = passwordLoginActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);

        switch (message.what) {
            case 404:
                String storedPassword = "";

                storedPassword = passwordLoginActivity.store.getPwd();
                // The store is closed on every 404, before the comparison and whatever its
                // outcome.
                passwordLoginActivity.store.close();

                // This is exact string equality, so "0123" and "123" do not match.
                if (storedPassword.equals(passwordLoginActivity.inputPassword)) {
                    Intent splashIntent = new Intent(
                            passwordLoginActivity,
                            SplashActivity.class
                    );
                    // The intent goes back to the caller as result data and is not started here.
                    passwordLoginActivity.setResult(Activity.RESULT_OK, splashIntent);
                    passwordLoginActivity.finish();
                } else {
                    Toast.makeText(
                            passwordLoginActivity.getApplicationContext(),
                            "密码输入错误，请重新输入！",
                            Toast.LENGTH_SHORT
                    ).show();
                    passwordLoginActivity.inputPassword = "";
                    passwordLoginActivity.updateDots(passwordLoginActivity.inputPassword);
                }

                break;
            default:
                break;
        }
    }
}
