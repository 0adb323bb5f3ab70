/*
 * Calibrates the token clock against the server off the UI thread. doInBackground reads the access
 * key and token serial for activity.appId. It sends them to HttpApi.syncDevice with the current
 * time, a version string and screen metrics. On an I/O, JSON or HTTP status failure it reports
 * through ErrorDisplay and returns null. onPostExecute then runs on the UI thread: it closes the
 * progress dialog and, when the server answers "0", stores the minute drift and sync time and
 * sends message 1 to activity.handler.
 */
package com.talvatro.passpod;

import android.os.AsyncTask;

import com.talvatro.esafetoken.util.Logger;
import com.talvatro.passpod.core.ErrorDisplay;
import com.talvatro.passpod.core.ErrorType;
import com.talvatro.passpod.core.HttpApi;
import com.talvatro.passpod.core.ScreenMetrics;
import com.talvatro.passpod.core.Triple;
import com.talvatro.passpod.error.HttpStatusException;
import com.talvatro.passpod.psw.OtpGenerator;

import java.io.IOException;

import org.json.JSONException;

final class CalibrateTask extends AsyncTask {

    final PasspodActivity activity;

    CalibrateTask(PasspodActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object... args) {

        String key = activity.tokenStore.getAccessKey(activity.appId);
        // Local time in milliseconds, taken once and sent with the request.
        long t = System.currentTimeMillis();
        String tokenSerial = activity.tokenStore.getTokenSnByAppId(activity.appId);

        try {
            Triple syncResult = HttpApi.syncDevice(
                    tokenSerial,
                    t,
                    key,
                    "1.0.1",
                    ScreenMetrics.getScreenSize(activity),
                    ScreenMetrics.getPasswordFieldHeight(activity),
                    ScreenMetrics.getBottomOffset(activity),
                    ScreenMetrics.getVisibleHeight(activity),
                    activity
            );

            Logger.log(activity.logTag, "返回的tt为：" + syncResult);

            return syncResult;

        } catch (IOException e) {
            ErrorDisplay.showIoError(e, activity);
            return null;

        } catch (JSONException e) {
            ErrorDisplay.showError(
                    ErrorType.JSON_ERROR,
                    activity
            );
            return null;
        } catch (HttpStatusException e) {
            ErrorDisplay.showHttpCodeError(e.getMessage(), activity);
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Object result) {

        // Dismissed in every outcome, including the null result left by a failed request whose
        // error was already reported.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }

        if (result != null) {

            // ret is expected to be a String status and value a Long server time in milliseconds;
            // other types would throw ClassCastException.
            Triple syncResult = (Triple) result;

            if (((String) syncResult.ret).equals("0")) {

                long serverMillis = ((Long) syncResult.value).longValue();
                // Integer division truncates to whole minutes. For example, local 60,000,120 ms
                // and server 59,999,999 ms give minutes 1000 and 999, so the drift is 1; a
                // positive drift means the local clock is ahead.
                long serverMinute = serverMillis / 1000 / 60;
                long localMinute = System.currentTimeMillis() / 1000 / 60;

                // offset between local and server clock, in minutes
                long dt = localMinute - serverMinute;

                String dtStr = Long.toString(dt);

                // Stored as a decimal string, e.g. "-2" when the local clock is two minutes behind
                // the server.
                activity.tokenStore.setTokenDriftBySpId(activity.appId, dtStr);

                String aTime = Long.toString(System.currentTimeMillis());
                activity.tokenStore.setLastSyncByAppId(activity.appId, aTime);
                // the next code is made with the new offset, not the one cached for this minute
                OtpGenerator.forceRefresh = true;

                Logger.log(activity.logTag, "校准成功");

                activity.handler.sendEmptyMessage(1);

            } else {

                // Any status other than "0" is shown as an error, and neither drift nor sync time
                // is stored.
                ErrorDisplay.showRetStatError((String) syncResult.ret, activity);
            }
        }
    }
}
