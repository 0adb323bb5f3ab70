/*
 * Screen that turns off the start-up password after the user retypes it. onClick compares the
 * typed text with dataStore.getPwd(). On a mismatch it shows a centred toast and clears the field.
 * On a match it sets the password state to 0 and shows a confirmation dialog whose button
 * DelPasswordConfirmListener handles. DelPasswordWatcher observes the input, and the back button
 * opens MainActivity.
 */
package com.talvatro.esafetoken;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.talvatro.esafetoken.database.DatabaseHelper;

/**
 * 删除密码界面
 */
public class DelPassWordActivity extends Activity implements View.OnClickListener {
	private DatabaseHelper dataStore;
	private Button cancelButton;
	EditText passwordInput;
	Button confirmButton;
	private ImageButton backButton;

	final void hideKeyboard() {
		View v = getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deletepw_qd:
			// The flag starts true and only a mismatch clears it. The state change and dialog
			// therefore happen only on an exact, case-sensitive String.equals match.
			Boolean passwordMatches = true; // 标识
			String pw = passwordInput.getText().toString();
			if (!pw.equals(dataStore.getPwd())) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"输入密码错误，请重新输入！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0); // 在屏幕正中弹出消息
				toast.show();
				passwordInput.setText("");
				passwordMatches = false;
			}
			if (passwordMatches) {
				dataStore.setPwdState(0);
				new AlertDialog.Builder(DelPassWordActivity.this)
						.setTitle("提示")
						.setMessage("您的启动密码已成功取消！")
						.setPositiveButton("确定",
								new DelPasswordConfirmListener(
										DelPassWordActivity.this)).show();
			}
			break;
		// Clears the field; onCreate hides this button.
		case R.id.deletepw_qx:
			passwordInput.setText("");
			break;
		// Back starts MainActivity instead of finishing this screen.
		case R.id.deletepw_back:
			hideKeyboard();
			Intent intent = new Intent(DelPassWordActivity.this,
					MainActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deletepw);
		dataStore = new DatabaseHelper(this);

		confirmButton = (Button) this.findViewById(R.id.deletepw_qd);
		cancelButton = (Button) this.findViewById(R.id.deletepw_qx);
		passwordInput = (EditText) this.findViewById(R.id.deletepw_p0);
		backButton = (ImageButton) this.findViewById(R.id.deletepw_back);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		cancelButton.setVisibility(View.GONE);
		backButton.setOnClickListener(this);
		passwordInput.addTextChangedListener(new DelPasswordWatcher(this));
	}

	@Override
	protected void onStop() {
		// The database helper is closed each time the screen stops.
		dataStore.close();
		super.onStop();
	}

}
