/*
 * Asks the server for an activation on a worker thread, sending screen sides, the current time and
 * device build data, and hands the reply to OpenPspActivity on the UI thread. A reply whose ret is
 * "0" stores the activation code and captcha URL on the activity and shows the verify view, and
 * OpenPspVerifyTask later uses that code. Any other ret text is shown as a toast.
 */
package com.talvatro.esafetoken;

import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;

import org.json.JSONException;

import com.talvatro.esafetoken.util.ToastHelper;
import com.talvatro.passpod.error.HttpStatusException;
import com.talvatro.passpod.core.HttpApi;
import com.talvatro.passpod.core.ScreenMetrics;
import com.talvatro.passpod.core.Triple;

final class OpenPspLoadTask extends AsyncTask {
    final OpenPspActivity openPspActivity;

    OpenPspLoadTask(OpenPspActivity openPspActivity) {
        super();

        this.openPspActivity = openPspActivity;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        String hostAppId = "1.0.1";
        // Stays null when one of the caught exceptions is thrown. onPostExecute then only
        // dismisses the dialog, because the error toast comes from OpenPspHandler.
        Triple triple = null;

        long time = System.currentTimeMillis();

        // error codes are shown by OpenPspHandler
        try {
            triple = HttpApi.applyActivation(
                    hostAppId,
                    ScreenMetrics.getShortSide(openPspActivity),
                    ScreenMetrics.getLongSide(openPspActivity),
                    time,
                    Build.VERSION.SDK_INT,
                    Build.VERSION.RELEASE,
                    Build.MODEL,
                    Build.BRAND,
                    openPspActivity
            );
        } catch (JSONException e) {
            OpenPspActivity.sendHandlerMessage(2);
        } catch (IOException e) {
            OpenPspActivity.sendHandlerMessage(4);
        } catch (HttpStatusException e) {
            OpenPspActivity.sendHandlerMessage(3);
        }

        return triple;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The dialog is dismissed on success and on failure, before the result is inspected.
        if (null != OpenPspActivity.progressDialog) {
            OpenPspActivity.progressDialog.dismiss();
        }

        if (null != result) {
            Triple info = (Triple) result;

            // ret must be the String "0" for success. Any other value, such as an error text, is
            // shown to the user as it is.
            if (((String) info.ret).equals("0")) {
                openPspActivity.activationCode = (String) info.value;
                openPspActivity.captchaUrl = (String) info.third;
                openPspActivity.showVerifyView();
            } else {
                String err = (String) info.ret;

                ToastHelper.showToast(
                        err,
                        openPspActivity.getApplicationContext()
                );
            }
        }
    }
}
