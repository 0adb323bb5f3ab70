/*
 * Shows one message's text, taken from the "text" extra of the starting intent, with a back button
 * that closes the screen.
 */
package com.talvatro.esafetoken;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

public class MessageInfoActivity extends Activity implements OnClickListener {

	private ImageButton backButton;
	private TextView messageText;
	String appId;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_button_back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_info);

		backButton = (ImageButton) findViewById(R.id.msg_button_back);
		messageText = (TextView) findViewById(R.id.msg_text);

		appId = getIntent().getStringExtra("appid");
		String text = getIntent().getStringExtra("text");
		// A missing extra gives null, which TextView shows as empty text.
		messageText.setText(text);

		backButton.setOnClickListener(this);
	}
}
