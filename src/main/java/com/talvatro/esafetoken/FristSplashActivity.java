/*
 * Paged introduction shown on first launch, and also reused as a help screen when started with
 * isHelp set to true. Outside help mode, onCreate checks "frist_splash" in the "config"
 * preferences. If the value is already 1, it opens SplashActivity and finishes; otherwise it
 * stores 1 and builds the pages. initViews pairs each page of FristSplashLayout with the dot at
 * the same index and registers this activity as the page listener. onResult then moves the
 * disabled dot to the page now shown.
 */
package com.talvatro.esafetoken;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 首次开机 显示帮助界面 以后不在显示
 */
public class FristSplashActivity extends Activity implements ResultCallback {
	FristSplashLayout splashLayout; // 自定义ViewGroup，装载各个view
	private int pageCount; // page的总数
	private int currentPage; // 当前page
	private ImageView[] dots; // 圆点集合
	LinearLayout dotContainer;
	private Button startButton; // 进入应用程序主界面button
	boolean isHelp;

	private View.OnClickListener clickListener = new SplashStartClickListener(this);

	// 初始化布局
	private void initViews() {
		// 实例化控件
		splashLayout = (FristSplashLayout) this.findViewById(R.id.ScrollLayout);
		dotContainer = (LinearLayout) findViewById(R.id.llayout);
		startButton = (Button) this.findViewById(R.id.startBtn);
		// 如果是帮助界面 设置返回按钮
		if (isHelp) {
			startButton.setText("返  回");
		}
		startButton.setOnClickListener(clickListener);

		// 获取page的总数
		pageCount = splashLayout.getChildCount();

		// 根据页的总数取出底部圆点
		dots = new ImageView[pageCount];
		// Reads one dot per page from dotContainer, so the container needs at least as many
		// children as there are pages; the tag records each dot's index.
		for (int i = 0; i < pageCount; i++) {
			dots[i] = (ImageView) dotContainer.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setTag(i);
		}
		currentPage = 0;
		// A disabled dot marks the current page, starting at page 0.
		dots[currentPage].setEnabled(false);
		// 设置监听
		splashLayout.setPageListener(this);
	}

	/**
	 * 报告当前帧回调
	 */
	@Override
	public final void onResult(int whichScreen) {
		// 校验传入值是否越界
		if (whichScreen < 0 || whichScreen > (pageCount - 1)) {
			// An index outside 0..pageCount-1 is ignored, so the dots stay as they are.
			return;
		}
		if (currentPage != whichScreen) {
			dots[currentPage].setEnabled(true);
			dots[whichScreen].setEnabled(false);
			currentPage = whichScreen;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fristsplash);
		isHelp = getIntent().getBooleanExtra("isHelp", false);
		if (!isHelp) {
			SharedPreferences sharedPreferences = this.getSharedPreferences(
					"config", MODE_PRIVATE);
			int frist_splash = sharedPreferences.getInt("frist_splash", 0);

			// The flag is written before the pages are shown, so the introduction appears only
			// once even if the user leaves early.
			if (frist_splash == 1) {
				this.startActivity(new Intent(FristSplashActivity.this,
						SplashActivity.class));
				this.finish();
				return;
			} else {
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putInt("frist_splash", 1);
				edit.commit();
			}
		}
		initViews();
	}
}
