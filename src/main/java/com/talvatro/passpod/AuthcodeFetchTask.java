/*
 * Runs the service card password request off the UI thread for AuthcodeActivity and hands the
 * result back to it.
 */
package com.talvatro.passpod;

import android.os.AsyncTask;

import com.talvatro.passpod.core.ApiResult;
import com.talvatro.passpod.core.ErrorType;
import com.talvatro.passpod.core.ErrorDisplay;
import com.talvatro.passpod.core.HttpApi;
import com.talvatro.passpod.error.HttpStatusException;

import java.io.IOException;

import org.json.JSONException;

final class AuthcodeFetchTask extends AsyncTask {
	final AuthcodeActivity activity;

	AuthcodeFetchTask(AuthcodeActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object[] arr) {
		ApiResult apiResult;
		String accessKey = this.activity.tokenStore
				.getAccessKey(this.activity.appId);
		// Each failure is reported through ErrorDisplay and becomes a null result, which
		// onPostExecute ignores apart from closing the dialog.
		try {
			apiResult = HttpApi.fetchAuthCode(this.activity.serialNumber,
					accessKey, this.activity);
		} catch (IOException e) {
			ErrorDisplay.showIoError(e, this.activity);
			apiResult = null;
		} catch (JSONException e1) {
			ErrorDisplay.showError(ErrorType.JSON_ERROR, this.activity);
			apiResult = null;
		} catch (HttpStatusException e2) {
			ErrorDisplay.showHttpCodeError(e2.getMessage(), this.activity);
			apiResult = null;
		}
		return apiResult;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		if (this.activity.progressDialog != null) {
			this.activity.progressDialog.dismiss();
		}
		if (obj != null) {
			ApiResult data = (ApiResult) obj;
			// A ret of "0" means success, and value is stored under the app ID. The save must come
			// first because showStep2 reads the code back from the store. Any other ret is shown
			// as an error.
			if (((String) data.ret).equals("0")) {
				this.activity.tokenStore.setTokenAuthCodeBySpId(
						this.activity.appId, (String) data.value);
				this.activity.showStep2();
			} else {
				ErrorDisplay.showRetStatError((String) data.ret,
						this.activity);
			}
		}
	}
}
