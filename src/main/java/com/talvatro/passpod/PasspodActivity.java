/*
 * Shows one token app's eight-digit one-time password as images, along with a seconds ring, a
 * countdown handler and a scrolling message strip. It also has buttons for help, calibration, more
 * options and back. onCreate reads the app ID from the intent extras, caches it in AppConstants
 * for AuthcodeActivity, counts the use, fills the views and starts ClockThread, then publishes
 * ResultHandler as the static uiHandler. showCode and digitViews are static, so they work on the
 * views of the most recently created instance.
 */
package com.talvatro.passpod;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talvatro.esafetoken.R;
import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.esafetoken.util.AppConstants;
import com.talvatro.passpod.psw.OtpGenerator;
import com.talvatro.passpod.view.RingProgress;

public class PasspodActivity extends Activity implements View.OnClickListener {

	DatabaseHelper tokenStore;
	String appId;
	private String serialNumber;// 序列号
	private String appName;
	private Bundle extras;
	private ViewFlipper flipper;
	private TextView autoText;// autoplay--text
	private LinearLayout autoLine;// autoplay--Whether to show

	private RingProgress ringProgress;// 圆环

	/** 获取用于显示验证码的ImageView控件 */
	private static ImageView[] digitViews = new ImageView[8];// 显示子图层View的绑定图像显示控件
	/** 倒计进度显示，随秒变化 */
	Handler handler = null;
	/** 倒计时秒显示 */
	TextView timeView;

	String logTag = "Esafe";
	ProgressDialog progressDialog;

	public PasspodActivity() {

		// The handler is built in the constructor, before onCreate, so it exists as soon as the
		// activity object does.
		handler = new CountdownHandler(this);

	}

	// return current second of system time
	public static int currentSecond() {
		// Returns the second within the current minute, from 0 to 59. For example, 125,000 ms is
		// 125 s, and 125 % 60 gives 5.
		long curMils = System.currentTimeMillis();
		long seconds = curMils / 1000;
		seconds %= 60;
		return (int) seconds;
	}

	/**
	 * 使用ImageView组显示动态密码，需要将密码中的数字 字母等转换成对应的图片
	 */
	public static void showCode(String code) {
		int[] digits = new int[8];// 动态密码
		for (int i = 0; i < 8; i++) {
			// Each character becomes its digit value and sets the matching drawable level, so '7'
			// gives level 7. Characters outside 0 to 9 fall to level 0; for example, 'A' gives 17
			// and then level 0. The code must have at least eight characters.
			digits[i] = code.charAt(i) - '0';// 字符转为数字
			if (digits[i] == 0) // 将对应的数字显示成View
				digitViews[i].getDrawable().setLevel(0);
			else if (digits[i] == 1) {
				digitViews[i].getDrawable().setLevel(1);
			} else if (digits[i] == 2)
				digitViews[i].getDrawable().setLevel(2);
			else if (digits[i] == 3)
				digitViews[i].getDrawable().setLevel(3);
			else if (digits[i] == 4)
				digitViews[i].getDrawable().setLevel(4);
			else if (digits[i] == 5)
				digitViews[i].getDrawable().setLevel(5);
			else if (digits[i] == 6)
				digitViews[i].getDrawable().setLevel(6);
			else if (digits[i] == 7)
				digitViews[i].getDrawable().setLevel(7);
			else if (digits[i] == 8)
				digitViews[i].getDrawable().setLevel(8);
			else if (digits[i] == 9)
				digitViews[i].getDrawable().setLevel(9);
			else
				digitViews[i].getDrawable().setLevel(0);
		}

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_more:
			Intent more = new Intent(this, MoreActivity.class);
			more.putExtra("appid", appId);
			more.putExtra("appname", appName);
			startActivity(more);
			break;
		case R.id.btn_auto:
			// Hides the message strip until the screen is created again.
			autoLine.setVisibility(View.INVISIBLE);
			break;
		case R.id.correct:
			progressDialog = ProgressDialog.show(this, "请稍等", "正在校准令牌中...",
					true);
			// The dialog can be cancelled, so the user can dismiss it while CalibrateTask runs.
			progressDialog.setCancelable(true);
			new CalibrateTask(this).execute();
			break;

		case R.id.help:
			Intent intent = new Intent(this, helpActivity.class);
			intent.putExtra("appid", appId);
			startActivity(intent);
			break;
		}
	}

	public static Handler uiHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passpod);
		// 让程序一开始运行时就生成最新的动态密码
		OtpGenerator.forceRefresh = true;
		tokenStore = new DatabaseHelper(this);

		Intent intent = this.getIntent();
		extras = intent.getExtras();
		// The intent must carry an appid extra, as the shortcut built by MoreActivity does. If the
		// intent has no extras at all, extras is null and this line throws.
		appId = extras.getString("appid");
		AppConstants.cachedAppId = appId;// 缓存当前应用ID，供服务卡密码页面使用
		// Counts one use of this app on each onCreate.
		tokenStore.incrementUsedTimes(appId);
		serialNumber = tokenStore.getTokenSnByAppId(appId);
		appName = tokenStore.getAppName(appId);

		String[] msgTexts = tokenStore.getMsgTitlesByAppId(appId);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		autoLine = (LinearLayout) findViewById(R.id.auto_line);
		// With no message titles the strip is hidden. Otherwise each title becomes a single-line
		// TextView page of the flipper.
		if (msgTexts.length == 0) {
			autoLine.setVisibility(View.INVISIBLE);
		} else {
			for (int i = 0; i < msgTexts.length; i++) {
				autoText = new TextView(getApplicationContext());
				autoText.setText(msgTexts[i]);
				autoText.setSingleLine(true);
				autoText.setTextColor(getResources().getColor(R.color.auto_title));
				flipper.addView(autoText);
				flipper.startFlipping();
			}
		}
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_out));

		flipper.setOnClickListener(new MessageClickListener(this));

		digitViews[0] = (ImageView) findViewById(R.id.pimageView_1);
		digitViews[1] = (ImageView) findViewById(R.id.pimageView_2);
		digitViews[2] = (ImageView) findViewById(R.id.pimageView_3);
		digitViews[3] = (ImageView) findViewById(R.id.pimageView_4);
		digitViews[4] = (ImageView) findViewById(R.id.pimageView_5);
		digitViews[5] = (ImageView) findViewById(R.id.pimageView_6);
		digitViews[6] = (ImageView) findViewById(R.id.pimageView_7);
		digitViews[7] = (ImageView) findViewById(R.id.pimageView_8);
		final TextView title = (TextView) findViewById(R.id.tv_title);
		timeView = (TextView) findViewById(R.id.tv_time);
		TextView serialView = (TextView) findViewById(R.id.token_sn);
		ringProgress = (RingProgress) findViewById(R.id.ring);
		// The ring starts from the current second within the minute, so it begins where the clock
		// is.
		ringProgress.startRotation(currentSecond());
		Button correct = (Button) findViewById(R.id.correct);
		Button help = (Button) findViewById(R.id.help);
		ImageButton back = (ImageButton) findViewById(R.id.btn_back);
		ImageButton more = (ImageButton) findViewById(R.id.btn_more);
		ImageView auto = (ImageView) findViewById(R.id.btn_auto);
		autoLine = (LinearLayout) findViewById(R.id.auto_line);
		correct.setOnClickListener(this);
		help.setOnClickListener(this);
		back.setOnClickListener(this);
		more.setOnClickListener(this);
		auto.setOnClickListener(this);
		serialView.setText("\n绑定序列号：" + serialNumber);
		title.setText(appName);
		// uiHandler is assigned last, once every view above is bound.
		new ClockThread(this).start();// 启动进度更新时钟线程
		uiHandler = new ResultHandler(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper opened in onCreate after super.onDestroy has run.
		tokenStore.close();
	}
}
