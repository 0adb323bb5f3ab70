/*
 * Sends the captcha typed by the user, the activation code from OpenPspLoadTask and screen metrics
 * to register this device, working on a worker thread. When ret is "0" it stores the token details
 * for the app, shows the result and closes the database. Any other ret shows a captcha-error
 * toast. Network, parse and HTTP failures go to OpenPspActivity.sendHandlerMessage and leave a
 * null result.
 */
package com.talvatro.esafetoken;

import android.os.AsyncTask;
import android.widget.EditText;

import java.io.IOException;

import org.json.JSONException;

import com.talvatro.esafetoken.util.ToastHelper;
import com.talvatro.passpod.error.HttpStatusException;
import com.talvatro.passpod.core.HttpApi;
import com.talvatro.passpod.core.ScreenMetrics;
import com.talvatro.passpod.core.Sextuple;

final class OpenPspVerifyTask extends AsyncTask {
    final OpenPspActivity openPspActivity;

    OpenPspVerifyTask(OpenPspActivity openPspActivity) {
        super();

        this.openPspActivity = openPspActivity;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        String hostAppId = "1.0.1";
        EditText captchaEditText = (EditText) openPspActivity.findViewById(R.id.apply_vcode);
        // OpenPspLoadTask must have finished successfully first, because activationCode is read
        // from the activity below.
        String captcha = captchaEditText.getText().toString();

        Sextuple sextuple = null;

        try {
            sextuple = HttpApi.applyDevice(
                    openPspActivity.activationCode,
                    captcha,
                    hostAppId,
                    ScreenMetrics.getScreenSize(openPspActivity),
                    ScreenMetrics.getPasswordFieldHeight(openPspActivity),
                    ScreenMetrics.getBottomOffset(openPspActivity),
                    ScreenMetrics.getVisibleHeight(openPspActivity),
                    openPspActivity
            );
        } catch (JSONException e) {
            OpenPspActivity.sendHandlerMessage(2);
        } catch (IOException e) {
            OpenPspActivity.sendHandlerMessage(4);
        } catch (HttpStatusException e) {
            OpenPspActivity.sendHandlerMessage(3);
        }

        return sextuple;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (null != OpenPspActivity.progressDialog) {
            OpenPspActivity.progressDialog.dismiss();
        }

        if (null != result) {
            // The local time is taken when the reply is handled, not when the request was sent.
            long time = System.currentTimeMillis();
            Sextuple info = (Sextuple) result;

            if (((String) info.ret).equals("0")) {
                // difference to the server clock in minutes
                long driftMinutes = (time - (Long) info.serverTime) / 60000L;
                long syncTime = System.currentTimeMillis();

                // For example, a local time of 1,000,000,120,000 ms and a serverTime of
                // 1,000,000,000,000 ms give a drift of 2. Integer division truncates toward zero,
                // so a 119 s gap gives 1 and a -30 s gap gives 0. A positive drift means the
                // device clock is ahead.
                String drift = Long.toString(driftMinutes);
                String syncTimeText = Long.toString(syncTime);

                // The serial number, the clock offset in minutes, the token data, the auth URL, the
                // save time in ms and the access key are all stored together under appId.
                openPspActivity.database.updateTokenInfoBySpId(
                        openPspActivity.appId, (String) info.value,
                        drift, (String) info.third,
                        (String) info.authUrl, syncTimeText,
                        (String) info.accessKey
                );

                // The result is shown first, and then the database is closed. This close happens
                // only on the success path.
                openPspActivity.showActivateResult();
                openPspActivity.database.close();
            } else {
                ToastHelper.showToast(
                        "验证码输入错误",
                        openPspActivity.getApplicationContext()
                );
            }
        }
    }
}
