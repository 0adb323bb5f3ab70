/*
 * Lets the user choose a four-character startup password by typing it twice. onClick serves both
 * the back button and confirm. On confirm, it checks in turn that both fields are filled, that
 * both have length 4 and that they match, and it shows a centred toast for the first check that
 * fails. If all checks pass, it writes state 1 and the password through DatabaseHelper and shows a
 * dialog whose button goes to SetPasswordFinishListener. FirstPinWatcher and SecondPinWatcher
 * receive this activity and watch the two fields.
 */
package com.talvatro.esafetoken;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.talvatro.esafetoken.database.DatabaseHelper;

public class SetPasswordActivity extends Activity implements OnClickListener {

	Button confirmButton;
	EditText firstPassword;
	EditText secondPassword;
	private ImageButton backButton;
	private DatabaseHelper store;

	/**
	 * Hides the keyboard only when some view has focus, because the window token comes from that
	 * view.
	 */
	private void hideKeyboard() {
		View v = getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tokenpassword_back :
				hideKeyboard();
				finish();
				break;
			case R.id.tokenpassword_qd :
				// Starts true, and a failed check sets it false. Because the checks are chained
				// with else-if, at most one toast shows.
				Boolean passwordValid = true;
				if (firstPassword.getText().toString().equals("") || secondPassword.getText().toString().equals("")) {
					Toast toast = Toast.makeText(getApplicationContext(), "请完成输入！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					passwordValid = false;
				} else if (firstPassword.getText().toString().length() != 4 || secondPassword.getText().toString().length() != 4) {
					Toast toast = Toast.makeText(getApplicationContext(), "请输入四位密码！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					passwordValid = false;
				} else if (!firstPassword.getText().toString().equals(secondPassword.getText().toString())) {
					Toast toast = Toast.makeText(getApplicationContext(), "两次输入密码不同，请重新输入！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					firstPassword.setText("");
					secondPassword.setText("");
					passwordValid = false;
				}

				if (passwordValid) {
					// Writes the state before the password, the same order SMSReceiver uses.
					store.setPwdState(1);
					store.setPwd(firstPassword.getText().toString());

					hideKeyboard();
					new AlertDialog.Builder(this)
							.setTitle("提示")
							.setMessage("您的启动密码已设置成功！")
							.setPositiveButton("确定", new SetPasswordFinishListener(this))
							.show();
				}

				break;
			default :
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpassword);

		store = new DatabaseHelper(this);
		confirmButton = (Button) findViewById(R.id.tokenpassword_qd);
		firstPassword = (EditText) findViewById(R.id.tokenpassword_p0);
		secondPassword = (EditText) findViewById(R.id.tokenpassword_p1);
		backButton = (ImageButton) findViewById(R.id.tokenpassword_back);
		confirmButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		firstPassword.addTextChangedListener(new FirstPinWatcher(this));
		secondPassword.addTextChangedListener(new SecondPinWatcher(this));
	}
	@Override
	protected void onStop() {
		// Closes the helper opened in onCreate.
		store.close();
		super.onStop();
	}
}
