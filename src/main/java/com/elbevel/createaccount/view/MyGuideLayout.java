/*
 * Plays a timed guide slideshow. A Timer posts the next image id from PublicData.src to a Handler
 * every showTime ms. The Handler slides guidePre up and out while guideBack slides in from below,
 * then copies the image into guidePre. After the last image, the task sends a message with arg2 =
 * 1. The Handler then clicks the inflated view, whose listener calls guideCancle to stop
 * everything, restore guide_1 and hide the layout.
 */
package com.elbevel.createaccount.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elbevel.createaccount.R;
import com.elbevel.createaccount.utils.PublicData;

import java.util.Timer;
import java.util.TimerTask;

public class MyGuideLayout extends FrameLayout {
	public ImageView guidePre;
	public ImageView guideBack;
	/**
	 * Index of the next image in PublicData.src; it is advanced on the Timer thread and rewound to
	 * 0 by the cancel and reset methods.
	 */
	int time = 0;
	Timer timer;
	private boolean requestCamre;

	/**
	 * The Handler is bound to the thread that builds the view, so all image and animation changes
	 * run there and not on the Timer thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// arg2 == 1 marks the end of the guide sequence
			if (msg.arg2 == 1) {
				view.performClick();
			} else {

				guideBack.setImageResource(msg.arg1);
				guideBack.setVisibility(VISIBLE);

				// current image slides out upwards
				outSet = new AnimationSet(true);
				TranslateAnimation outAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
						0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, -1);
				outAnimation.setDuration(PublicData.animTime);
				outSet.addAnimation(outAnimation);

				// next image slides in from below
				inSet = new AnimationSet(true);
				TranslateAnimation inAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
						0, Animation.RELATIVE_TO_SELF, 1,
						Animation.RELATIVE_TO_SELF, 0);
				inAnimation.setDuration(PublicData.animTime);
				inSet.addAnimation(inAnimation);

				guidePre.setAnimation(outSet);
				guideBack.setAnimation(inSet);

				guidePre.startAnimation(outSet);
				guideBack.startAnimation(inSet);

				// Copied into a local because the listener runs after the message has been
				// handled.
				final int img = msg.arg1;
				inSet.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// After the transition, guidePre shows the new image, so the next
						// slide-out starts from it.
						guidePre.setImageResource(img);
					}
				});
			}

		}
	};
	/**
	 * Set only by the two-argument constructor. Inflating with this layout as the root returns the
	 * layout itself, so clicking view clicks this layout.
	 */
	View view;

	public MyGuideLayout(Context context) {
		super(context);
	}

	public MyGuideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		view = LayoutInflater.from(context).inflate(R.layout.my_guide_layout,
				MyGuideLayout.this);
		guidePre = (ImageView) findViewById(R.id.guide_pre);
		guideBack = (ImageView) findViewById(R.id.guide_back);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("tag", "111111111111111111111111");
				guideCancle();
			}
		});
	}

	AnimationSet outSet;
	AnimationSet inSet;

	public void startGuide() {
		timer = new Timer();
		// The first tick comes after showTime - animTime and later ticks every showTime. For
		// example, with 3000 and 500 they fire at 2500, 5500 and so on.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				if (time < PublicData.src.length) {
					msg.arg1 = PublicData.src[time];
					handler.sendMessage(msg);
					time++;
				} else {
					msg.arg2 = 1;
					handler.sendMessage(msg);
					// This cancels only the task; the Timer itself stays alive until
					// timer.cancel() is called.
					this.cancel();
				}

			}
		}, PublicData.showTime - PublicData.animTime, PublicData.showTime);

	}

	/**
	 * Stops the timer and rewinds the index, but leaves running animations and the shown images as
	 * they are.
	 */
	public boolean timerCancle() {

		if (timer != null) {
			timer.cancel();
		}
		time = 0;
		return true;
	}

	public boolean guideCancle() {
		boolean result = false;

		if (inSet != null)
			inSet.cancel();
		if (outSet != null)
			outSet.cancel();
		if (timer != null)
			timer.cancel();
		time = 0;
		// When the layout is visible, it is reset to guide_1, hidden, and false is returned. True
		// is returned only if it was already not shown.
		if (isShown()) {
			guidePre.setImageResource(R.drawable.guide_1);
			guideBack.setImageResource(R.drawable.guide_1);
			MyGuideLayout.this.setVisibility(View.GONE);
		} else
			result = true;
		return result;
	}
	
	/**
	 * Rewinds the index and images but does not stop the timer, so ticks already scheduled keep
	 * delivering images.
	 */
	public void reset(){
		if (inSet != null)
			inSet.cancel();
		if (outSet != null)
			outSet.cancel();
		time = 0;
		guidePre.setImageResource(R.drawable.guide_1);
		guideBack.setImageResource(R.drawable.guide_1);
		guideBack.setVisibility(View.GONE);
	}
}
