package com.talvatro.esafetoken;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 界面
 *
 */
public class TextActivity extends Activity {
	
	private TextView contentText; // 文本
	
	private ImageButton backButton; // 返回按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text);
		
		contentText = (TextView) findViewById(R.id.text_tx1);
		backButton = (ImageButton) findViewById(R.id.text_back);
		backButton.setOnClickListener(new OpenMainListener(this));
		
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		int code = extras.getInt("text"); // 类型码
		if (code == 0) {
			contentText.setText(R.string.help);
		} else if (code == 1) {
			contentText.setText(R.string.about);
		}
	}

}
