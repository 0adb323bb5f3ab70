/*
 * Lets the user change or turn off the four-digit start password. onClick checks the old password
 * against storage, then checks the new and confirm fields in a fixed order, stopping at the first
 * failure with a centred toast. If all checks pass, it sets the password state and shows a dialog
 * whose listener handles the next step. Back opens MainActivity, and cancel clears all three
 * fields.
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

public class ChangePasswordActivity extends Activity implements View.OnClickListener
{
	Button confirmButton;

	private Button resetButton; // 取消按钮

	private ImageButton backButton;

	// 密码框
	EditText oldPassword;
	EditText newPassword;
	EditText confirmPassword;
	
	DatabaseHelper storage;

	/**
	 * 隐藏软键盘
	 */
	final void hideKeyboard()
	{
		// The keyboard is hidden only when some view has focus, since the window token comes from
		// that view.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusedView = getCurrentFocus();
		if (null != focusedView)
		{
			inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.changepw_back:
				hideKeyboard();
				startActivity(new Intent(ChangePasswordActivity.this, MainActivity.class));
				break;
				
			case R.id.changepw_qd: // 确定
				boolean inputValid = true;
				// The old password is compared as plain text with storage.getPwd(); a mismatch
				// clears all three fields.
				if (!oldPassword.getText().toString().equals(storage.getPwd()))
				{
					Toast toast = Toast.makeText(getApplicationContext(), "输入密码错误，请重新输入！", Toast.LENGTH_SHORT);

					toast.setGravity(Gravity.CENTER, 0, 0);

					toast.show();
					// 清空密码框
					oldPassword.setText("");
					newPassword.setText("");
					confirmPassword.setText("");
					inputValid = false;
				} else
					if (newPassword.getText().toString().equals("") || confirmPassword.getText().toString().equals(""))
				{
					// Reached when either field is empty. Both empty is accepted and later turns
					// the password off, while only one empty fails: new "12" with confirm "" shows
					// the complete-input toast.
					if (newPassword.getText().toString().equals(confirmPassword.getText().toString()))
					{

					} else
					{
						Toast toast = Toast.makeText(getApplicationContext(), "请完成输入！",
								Toast.LENGTH_SHORT);
						inputValid = false;

						toast.setGravity(Gravity.CENTER, 0, 0);

						toast.show();
					}
				} else
						if (newPassword.getText().toString().length() != 4 || confirmPassword.getText().toString().length() != 4)
				{
					// Both fields must be exactly 4 characters, so "123" and "123" fail here
					// before the match check.
					Toast toast = Toast.makeText(getApplicationContext(), "请输入四位密码！", Toast.LENGTH_SHORT);
					inputValid = false;

					toast.setGravity(Gravity.CENTER, 0, 0);

					toast.show();
				} else
							if (!newPassword.getText().toString().equals(confirmPassword.getText().toString()))
				{
					// A mismatch clears only the new and confirm fields and keeps the verified old
					// password.
					Toast toast = Toast.makeText(getApplicationContext(), "两次输入密码不同，请重新输入！", Toast.LENGTH_SHORT);
					inputValid = false;

					newPassword.setText("");
					confirmPassword.setText("");

					toast.setGravity(Gravity.CENTER, 0, 0);

					toast.show();

				}

				if (inputValid)
				{
					// An empty new field here means both were empty, so the start password is
					// disabled with state 0; otherwise state 1 is set. This method writes only the
					// state, not the new password text.
					if (newPassword.getText().toString().equals(""))
					{
						// 设置启动密码禁用
						storage.setPwdState(0);
						hideKeyboard();
						new AlertDialog.Builder(ChangePasswordActivity.this).setTitle("提示").setMessage("您的启动密码已成功取消！").setPositiveButton("确定", new ChangePasswordOkListener(this)).show();
					} else
					{
						// 设置启动密码
						storage.setPwdState(1);
						new AlertDialog.Builder(ChangePasswordActivity.this).setTitle("提示").setMessage("您的启动密码已修改成功！").setPositiveButton("确定", new ChangePasswordSaveListener(this)).show();
					}

				}
				break;

			case R.id.changepw_qx: // 取消
				oldPassword.setText("");
				newPassword.setText("");
				confirmPassword.setText("");
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepw);

		storage = new DatabaseHelper(ChangePasswordActivity.this);

		confirmButton = ((Button) findViewById(R.id.changepw_qd));
		resetButton = ((Button) findViewById(R.id.changepw_qx));

		oldPassword = ((EditText) findViewById(R.id.changepw_p0));
		newPassword = ((EditText) findViewById(R.id.changepw_p1));
		confirmPassword = ((EditText) findViewById(R.id.changepw_p2));

		backButton = ((ImageButton) findViewById(R.id.changepw_back));

		confirmButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		// The cancel button is hidden, so its clear-fields case in onClick is reachable only if
		// the button is shown again.
		resetButton.setVisibility(View.GONE);

		backButton.setOnClickListener(this);
		
		oldPassword.addTextChangedListener(new OldPasswordWatcher(this));
		newPassword.addTextChangedListener(new NewPasswordWatcher(this));
		confirmPassword.addTextChangedListener(new ConfirmPasswordWatcher(this));
	}

	@Override
	protected void onStop()
	{
		storage.close();
		super.onStop();
	}
}
