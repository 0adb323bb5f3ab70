/*
 * Shows a help page whose text depends on the "appid" extra of the starting intent, with a back
 * button that closes the activity. onCreate inflates the help layout, finds the two views and
 * registers this activity as the button's click listener. It then picks one string resource by an
 * exact, case-sensitive match of the id against ZP10001 through ZP10020.
 */
package com.talvatro.passpod;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvatro.esafetoken.R;

public class helpActivity extends Activity implements View.OnClickListener {
	private TextView helpText;
	private ImageButton backButton;
	
	/**
	 * Null when the starting intent has no "appid" extra.
	 */
	String appId;
	
    @Override
    public void onClick(View v) {
        // Only the back button has this listener, so any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.help_button_back:
            	finish();
            	break;
            default:
            	break;
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		backButton = (ImageButton) findViewById(R.id.help_button_back);
		helpText = (TextView) findViewById(R.id.help_text);
		appId = getIntent().getStringExtra("appid");
		
		backButton.setOnClickListener(this);	
		
		// Calling equals on the constant keeps a null appId from throwing. An unmatched or missing
		// id leaves whatever text the layout defines.
		if ("ZP10001".equals(appId)) {
			helpText.setText(R.string.zp10001);
		} else if ("ZP10002".equals(appId)) {
			helpText.setText(R.string.zp10002);
		} else if ("ZP10003".equals(appId)) {
			helpText.setText(R.string.zp10003);
		} else if ("ZP10004".equals(appId)) {
			helpText.setText(R.string.zp10004);
		} else if ("ZP10005".equals(appId)) {
			helpText.setText(R.string.zp10005);
		} else if ("ZP10006".equals(appId)) {
			helpText.setText(R.string.zp10006);
		} else if ("ZP10007".equals(appId)) {
			helpText.setText(R.string.zp10007);
		} else if ("ZP10008".equals(appId)) {
			helpText.setText(R.string.zp10008);
		} else if ("ZP10009".equals(appId)) {
			helpText.setText(R.string.zp10009);
		} else if ("ZP10010".equals(appId)) {
			helpText.setText(R.string.zp10010);
		} else if ("ZP10011".equals(appId)) {
			helpText.setText(R.string.zp10011);
		} else if ("ZP10012".equals(appId)) {
			helpText.setText(R.string.zp10012);
		} else if ("ZP10013".equals(appId)) {
			helpText.setText(R.string.zp10013);
		} else if ("ZP10014".equals(appId)) {
			helpText.setText(R.string.zp10014);
		} else if ("ZP10015".equals(appId)) {
			helpText.setText(R.string.zp10015);
		} else if ("ZP10016".equals(appId)) {
			helpText.setText(R.string.zp10016);
		} else if ("ZP10017".equals(appId)) {
			helpText.setText(R.string.zp10017);
		} else if ("ZP10018".equals(appId)) {
			helpText.setText(R.string.zp10018);
		} else if ("ZP10019".equals(appId)) {
			helpText.setText(R.string.zp10019);
		} else if ("ZP10020".equals(appId)) {
			helpText.setText(R.string.zp10020);
		}
	}
}
