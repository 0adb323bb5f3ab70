/*
 * A four-dot PIN entry screen driven by a keypad grid. inputPassword holds the digits typed so
 * far, and updateDots redraws the dots from its length. When the fourth digit arrives, updateDots
 * posts message 404 to PasswordLoginHandler. PasswordKeypadListener and PasswordLoginHandler both
 * receive this activity, so they can reach the package-visible inputPassword, store and
 * updateDots. The DatabaseHelper opened in onCreate is closed in onStop.
 */
package com.talvatro.esafetoken;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;

import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.esafetoken.util.KeypadAdapter;

public class PasswordLoginActivity extends Activity {

	private ImageView dot1;
	private ImageView dot2;
	private ImageView dot3;
	private ImageView dot4;
	private GridView keypadGrid;
	/**
	 * Starts empty so that the first updateDots call shows four empty dots.
	 */
	String inputPassword = "";
	DatabaseHelper store;
	private Handler handler;

	/**
	 * Fills the first n dots with edit2 and leaves the rest as edit1, where n is the input length;
	 * for example, length 2 gives edit2, edit2, edit1, edit1. Length 4 also sends what 404 to
	 * handler, so handler must be set before a fourth digit can arrive. Lengths above 4 change
	 * nothing.
	 */
	final void updateDots(String num) {
		switch (num.length()) {
			case 0 :
				dot1.setImageResource(R.drawable.edit1);
				dot2.setImageResource(R.drawable.edit1);
				dot3.setImageResource(R.drawable.edit1);
				dot4.setImageResource(R.drawable.edit1);

				break;
			case 1 :
				dot1.setImageResource(R.drawable.edit2);
				dot2.setImageResource(R.drawable.edit1);
				dot3.setImageResource(R.drawable.edit1);
				dot4.setImageResource(R.drawable.edit1);
				break;
			case 2 :
				dot1.setImageResource(R.drawable.edit2);
				dot2.setImageResource(R.drawable.edit2);
				dot3.setImageResource(R.drawable.edit1);
				dot4.setImageResource(R.drawable.edit1);
				break;
			case 3 :
				dot1.setImageResource(R.drawable.edit2);
				dot2.setImageResource(R.drawable.edit2);
				dot3.setImageResource(R.drawable.edit2);
				dot4.setImageResource(R.drawable.edit1);
				break;
			case 4 :
				dot1.setImageResource(R.drawable.edit2);
				dot2.setImageResource(R.drawable.edit2);
				dot3.setImageResource(R.drawable.edit2);
				dot4.setImageResource(R.drawable.edit2);
				Message msg = new Message();
				msg.what = 404;
				handler.sendMessage(msg);
				break;
			default :
				break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first key-down of Back is taken here; repeats and key-ups go to the default
		// dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0
				) {
			Intent intent = new Intent(this,SplashActivity.class);
			// The caller receives RESULT_CANCELED together with an intent naming SplashActivity.
			this.setResult(RESULT_CANCELED,intent) ;
			finish() ;
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.passwordlogin);
		setTitle("启动密码");

		dot1 = (ImageView) findViewById(R.id.pass1);
		dot2 = (ImageView) findViewById(R.id.pass2);
		dot3 = (ImageView) findViewById(R.id.pass3);
		dot4 = (ImageView) findViewById(R.id.pass4);
		keypadGrid = (GridView) findViewById(R.id.passgrid);
		store = new DatabaseHelper(this);

			keypadGrid.setAdapter(new KeypadAdapter(this));
			keypadGrid.setOnItemClickListener(new PasswordKeypadListener(this));
			// This runs before handler is assigned, which works only because length 0 sends no
			// message.
			updateDots(inputPassword);
		handler = new PasswordLoginHandler(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Releases the helper created in onCreate.
		store.close();
		super.onStop();
	}

}
