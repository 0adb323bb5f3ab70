/*
 * Click handler that empties the captcha field apply_vcode on OpenPspActivity.
 */
package com.talvatro.esafetoken;

import android.view.View;
import android.widget.EditText;

final class ClearVcodeListener implements View.OnClickListener {
    final OpenPspActivity openPspActivity;

    ClearVcodeListener(OpenPspActivity openPspActivity) {
        this.openPspActivity = openPspActivity;
    }

    @Override
    public final void onClick(View v) {
        EditText captchaEditText = (EditText) openPspActivity.findViewById(R.id.apply_vcode);
        // Passing null leaves the field empty. OpenPspVerifyTask later reads the captcha from this
        // same field.
        captchaEditText.setText(null);
    }
}
