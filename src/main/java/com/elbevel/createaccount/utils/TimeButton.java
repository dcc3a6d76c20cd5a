/*
 * Countdown button, configured through the chained setLenght, setTextAfter and setTextBefore.
 * setOnClickListener only stores the screen's listener. The real click handler installed in init
 * runs that listener first and then starts the countdown if a length is set.
 */
package com.elbevel.createaccount.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 验证码倒计时按钮：点击后先执行界面的监听，再按秒倒计时
 */
public class TimeButton extends Button {
	private long lenght = 0;        // 倒计时长度(毫秒)
	private String textAfter = "";  // 倒计时中显示在秒数后的文字
	private String textBefore = ""; // 倒计时结束后的文字
	private long seconds;           // 剩余秒数
	private View.OnClickListener mOnClickListener; // 界面设置的监听
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			seconds--;
			if (seconds <= 0) {
				setEnabled(true);
				setText(textBefore);
			} else {
				setText(seconds + textAfter);
				handler.postDelayed(this, 1000);
			}
		}
	};

	public TimeButton(Context context) {
		super(context);
		init();
	}

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Calling super keeps this wrapper as the real click handler, because the overridden
		// setOnClickListener only stores the screen's listener.
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickListener != null) {
					mOnClickListener.onClick(v);
				}
				// 监听里可能改了长度，这里再读
				if (lenght > 0) {
					startTimer();
				}
			}
		});
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		mOnClickListener = l;
	}

	private void startTimer() {
		// Removing any pending tick stops a second click from running two countdowns at once.
		handler.removeCallbacks(tick);
		// Example: 60000 ms shows 60, then 59 a second later, and at 0 it restores textBefore and
		// re-enables the button. Below 1000 ms it shows 0 and resets after one second.
		seconds = lenght / 1000;
		setEnabled(false);
		setText(seconds + textAfter);
		handler.postDelayed(tick, 1000);
	}

	/** 停止倒计时 */
	public void clearTimer() {
		handler.removeCallbacks(tick);
	}

	public TimeButton setTextAfter(String textAfter) {
		this.textAfter = textAfter;
		return this;
	}

	public TimeButton setTextBefore(String textBefore) {
		this.textBefore = textBefore;
		return this;
	}

	public TimeButton setLenght(long lenght) {
		this.lenght = lenght;
		return this;
	}
}
