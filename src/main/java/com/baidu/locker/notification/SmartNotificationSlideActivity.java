/*
 * Lets the user page through three notification widget styles and pick one, animating a button
 * between an expanded "use" label and a collapsed checkmark. While a drag moves away from or
 * toward the stored style, the pager listener scrubs six shared animators by hand, and
 * handleUseBtn plays them forward when a style is saved. Every page except 0 needs the
 * accessibility service. Without it, the chosen page is parked in a static field and the system
 * settings are opened. Once the service is on, onResume stores the style and refreshButtonState
 * posts a delayed collapse.
 */
package com.baidu.locker.notification;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.locker.R;
import com.baidu.locker.SplashBlurFragmentActivity;
import com.baidu.locker.fragement.NotifySlideFragment;
import com.baidu.locker.service.NotificationAccessibilityService;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.NetworkUtils;
import com.baidu.locker.view.CommonDialog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class SmartNotificationSlideActivity extends SplashBlurFragmentActivity {
	
	@Bind(R.id.pager) ViewPager mPager;
	@Bind(R.id.use_time_widget_ripple) View mBtn;
	@Bind(R.id.use_time_widget) TextView mUseBtn;
	@Bind(R.id.widget_checkbox) ImageView mCheck;
	@Bind(R.id.widget_time_bg) View mRootView;
	@Bind(R.id.widget_time_style) ImageView mTimeImg;
	/**
	 * Static, so the requested page outlives this instance while the user is in system settings.
	 * The value -1 means no request is waiting.
	 */
	public static int pendingStyle = -1;
	/**
	 * Set to the saved style by onResume once permission is granted, then reset to -1 by
	 * refreshButtonState, which posts the delayed collapse instead of showing the checkmark at
	 * once.
	 */
	public static int awaitingPermissionReturn = -1;
	private PagerAdapter pagerAdapter;
	private LockerPreferences settings;
	private int selectedStyle = 0;
	private int currentPage = 0;
	private ValueAnimator btnExpandAnimator;
	private ValueAnimator btnCollapseAnimator;
	private ObjectAnimator checkFadeOutAnimator, checkFadeInAnimator;
	private ObjectAnimator useFadeOutAnimator, useFadeInAnimator;
	/**
	 * Fallback widths in pixels. onCreate replaces both with dimension resources before
	 * initAnimators runs, because the width animators capture these values when they are built.
	 */
	private int expandedWidth = 660;
	private int collapsedWidth = 114;

	private Handler handler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public final void handleMessage(Message msg) {
			// The message is posted with a 300 ms delay, so it may arrive after finish; it is
			// dropped then.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
                // Collapses the button while the use label fades out. The checkmark fades in after
                // a 360 ms delay, which is when the 360 ms collapse ends. initAnimators builds
                // nothing if the animators already exist.
                case 1:
                    initAnimators();
                    btnCollapseAnimator.start();
                    checkFadeInAnimator.setStartDelay(360);
                    checkFadeInAnimator.start();
                    useFadeOutAnimator.start();
                    break;
            }
			super.handleMessage(msg);
		}
	};
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		setContentView(R.layout.activity_screen_slide);

		Resources resources = getResources();
		expandedWidth = resources.getDimensionPixelSize(R.dimen.done_btn_widht);
		collapsedWidth = resources.getDimensionPixelSize(R.dimen.done_btn_height);
		
		ButterKnife.bind(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// A launch with no extras would leave bundle null here. The select screen always supplies
		// "style".
		selectedStyle = bundle.getInt("style", 0);
		settings = new LockerPreferences(this);
		
		pagerAdapter = new StylePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(pagerAdapter);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			// True from a page selection until the pager goes idle, so the settling scroll after a
			// release does not scrub the animators over the state refreshButtonState has just set.
			private boolean settling = false;

			@Override
			public final void onPageSelected(int position) {
				currentPage = position;
				settling = true;

				refreshButtonState();
			}

			@Override
			public final void onPageScrollStateChanged(int state) {
				LockerLog.debugWithTag("animation", "state=" + state);
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					settling = false;
				}
			}

			@Override
			public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				LockerLog.debugWithTag("animation", position + "," + positionOffset + ",mCurrPage=" + mPager.getCurrentItem());
				// An offset of 0 means the page is at rest, so only real drags drive the
				// animations.
				if (positionOffset <= 0 || positionOffset > 1) {
					return;
				}
				if (settling) {
					return;
				}
				int animProgress;
				// The current item is the page the drag started from. If it holds the stored
				// style, the button grows out of the checkmark. If the page being revealed holds
				// it, the button shrinks into one.
				boolean isFromSelectedStyle = (settings.getNotifyWidgetType() == mPager.getCurrentItem());
				// position is the left page of the visible pair, so a value below the current item
				// means the previous page is being revealed, and progress runs as 1 - offset. For
				// example, offset 0.25 gives 270 ms: the width is at 270 of 360 ms, the checkmark
				// fade is not advanced past 180, and the use label is at 90 of 180 ms.
				if (position < mPager.getCurrentItem()) {
					// slide from right to left
					animProgress = (int)((1 - positionOffset) * 360);
					if (isFromSelectedStyle) {   // expand button
						btnExpandAnimator.setCurrentPlayTime(animProgress);
						// The 360 ms range splits at 180. The first half fades one view out, and
						// the second half, shifted back to 0 to 180 ms, fades the other view in.
						// At exactly 180 both are set.
						if (animProgress <= 180) {
							checkFadeOutAnimator.setCurrentPlayTime(animProgress);
						}
						if (animProgress >= 180) {
							useFadeInAnimator.setCurrentPlayTime(animProgress - 180);
						}
					} else if (settings.getNotifyWidgetType() == position) {  // collapse button
						btnCollapseAnimator.setCurrentPlayTime(animProgress);
						if (animProgress <= 180) {
							useFadeOutAnimator.setCurrentPlayTime(animProgress);
						}
						if (animProgress >= 180) {
							checkFadeInAnimator.setCurrentPlayTime(animProgress - 180);
						}
					}
				} else {
					// slide from left to right
					animProgress = (int)(positionOffset * 360);
					// Progress runs with the offset itself. For example, offset 0.5 gives 180 ms,
					// the split point where both halves are set.
					if (isFromSelectedStyle) { // expand button
						btnExpandAnimator.setCurrentPlayTime(animProgress);
						if (animProgress <= 180) {
							checkFadeOutAnimator.setCurrentPlayTime(animProgress);
						}
						if (animProgress >= 180) {
							useFadeInAnimator.setCurrentPlayTime(animProgress - 180);
						}
					} else if (position + 1 < 3 && position + 1 == settings.getNotifyWidgetType()) { //collapse button
						btnCollapseAnimator.setCurrentPlayTime(animProgress);
						if (animProgress <= 180) {
							useFadeOutAnimator.setCurrentPlayTime(animProgress);
						}
						if (animProgress >= 180) {
							checkFadeInAnimator.setCurrentPlayTime(animProgress - 180);
						}
					}
				}
			}
		});
		mPager.setCurrentItem(selectedStyle);
		final int timeWidgetType = settings.getTimeWidgetType();
		if (timeWidgetType == 1) {
			mTimeImg.setBackgroundResource(R.drawable.time_widget_stype_2_big);
		}else if (timeWidgetType == 2) {
			mTimeImg.setBackgroundResource(R.drawable.time_widget_stype_3_big);
		}else if (timeWidgetType == 3) {
			mTimeImg.setBackgroundResource(R.drawable.time_widget_stype_4_big);
		}else{
			mTimeImg.setBackgroundResource(R.drawable.time_widget_stype_1_big);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {	// set immersive mode
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
					|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}

		initAnimators();
	}

	@OnClick({ R.id.use_time_widget_blank, R.id.use_time_widget })
	public void handleUseBtn() {
		// Page 0 is accepted without the accessibility service. For pages 1 and 2 without it, the
		// page is parked in pendingStyle and the dialog opens the system settings, leaving the
		// stored type unchanged until onResume.
		if (!NetworkUtils.isServiceEnabled(this, NotificationAccessibilityService.class.getName()) && currentPage != 0) {
			pendingStyle = currentPage;
			final CommonDialog dialog = new CommonDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(getString(R.string.smart_notify_permission_tip));
			dialog.showMidButton(getString(R.string.open_permission), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
					NetworkUtils.openAccessibilitySettings(SmartNotificationSlideActivity.this);
				}
			});
			dialog.setMidButtonBackground(getResources().getDrawable(R.drawable.common_btn_bg));
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} else {
			// The preference is written and then read back. If it reads back as this page, the
			// button collapses over 360 ms while the use label fades out, and the checkmark fades
			// in from 180 ms. Otherwise the use button stays shown.
			settings.setNotifyWidgetType(currentPage);
			if (settings.getNotifyWidgetType() == currentPage) {
				btnCollapseAnimator.start();
				checkFadeInAnimator.setStartDelay(180);
				checkFadeInAnimator.start();
				useFadeOutAnimator.start();
			} else {
				mCheck.setVisibility(View.GONE);
				mUseBtn.setVisibility(View.VISIBLE);
				mBtn.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Sets visibility from scratch for the current page. The checkmark shows when the page holds
	 * the stored style and is page 0 or has the service enabled; otherwise the use button shows.
	 * Alpha 1 and full width are then restored, undoing any partial scrub a drag left behind. On a
	 * return from settings, visibility is left as it was, and the message posted 300 ms later
	 * animates from this expanded width.
	 */
	private void refreshButtonState() {
		if (settings.getNotifyWidgetType() == currentPage) {
			if (currentPage == 0) {
				mCheck.setVisibility(View.VISIBLE);
				mUseBtn.setVisibility(View.GONE);
				mBtn.setVisibility(View.GONE);
			} else {
				if (NetworkUtils.isServiceEnabled(this, NotificationAccessibilityService.class.getName())) {
					if (awaitingPermissionReturn != -1) {	// animation pending
						awaitingPermissionReturn = -1;
						handler.sendEmptyMessageDelayed(1, 300);
					} else {
						mCheck.setVisibility(View.VISIBLE);
						mUseBtn.setVisibility(View.GONE);
						mBtn.setVisibility(View.GONE);
					}
				} else {
					mCheck.setVisibility(View.GONE);
					mUseBtn.setVisibility(View.VISIBLE);
					mBtn.setVisibility(View.VISIBLE);
				}
			}
		} else {
			mCheck.setVisibility(View.GONE);
			mUseBtn.setVisibility(View.VISIBLE);
			mBtn.setVisibility(View.VISIBLE);
		}

		ViewHelper.setAlpha(mUseBtn, 1.0f);
		ViewHelper.setAlpha(mCheck, 1.0f);

		ViewGroup.LayoutParams layoutParams = mBtn.getLayoutParams();
		layoutParams.width = expandedWidth;
		mBtn.setLayoutParams(layoutParams);
	}
	
	@Override
	protected void onResume() {
		// Back from the accessibility settings with the service on: the style asked for before is
		// stored now, and refreshButtonState plays the delayed collapse for it.
		if (pendingStyle != -1 && NetworkUtils.isServiceEnabled(this, NotificationAccessibilityService.class.getName())) {
			settings.setNotifyWidgetType(pendingStyle);
			awaitingPermissionReturn = pendingStyle;
			pendingStyle = -1;
		}
		// Runs on every resume, so a style saved while the user was away shows at once.
		refreshButtonState();
		super.onResume();
	}
	
	/**
	 * Builds all six animators once. btnExpandAnimator alone guards the block, so a repeat call
	 * changes nothing. Widths take 360 ms and fades take 180 ms, matching the split used when the
	 * pager listener scrubs them through setCurrentPlayTime.
	 */
	private void initAnimators() {
		if (btnExpandAnimator == null) {
			btnExpandAnimator = ValueAnimator.ofInt(collapsedWidth, expandedWidth);
			btnExpandAnimator.setDuration(360);
			btnExpandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public final void onAnimationUpdate(ValueAnimator updater) {
					// At play time 0, visibility is left as it was. Any later time makes the
					// button visible, including while it is scrubbed.
					if (updater.getCurrentPlayTime() > 0) {
						mBtn.setVisibility(View.VISIBLE);
					}
					int value = (Integer)updater.getAnimatedValue();
					ViewGroup.LayoutParams layoutParams = mBtn.getLayoutParams();
					layoutParams.width = value;
					mBtn.setLayoutParams(layoutParams);
				}
			});

			btnCollapseAnimator = ValueAnimator.ofInt(expandedWidth, collapsedWidth).setDuration(360);
			btnCollapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public final void onAnimationUpdate(ValueAnimator updater) {
					if (updater.getCurrentPlayTime() > 0) {
						mBtn.setVisibility(View.VISIBLE);
					}
					int value = (Integer)updater.getAnimatedValue();
					ViewGroup.LayoutParams layoutParams = mBtn.getLayoutParams();
					layoutParams.width = value;
					mBtn.setLayoutParams(layoutParams);

					// Scrubbing to exactly 360 ms hides the button. For a started run,
					// onAnimationEnd does the same.
					if (updater.getCurrentPlayTime() == 360) {
						mBtn.setVisibility(View.GONE);
					}
				}
			});

			btnCollapseAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public final void onAnimationStart(Animator animation) {
					mBtn.setVisibility(View.VISIBLE);
				}

				@Override
				public final void onAnimationRepeat(Animator animation) {}

				@Override
				public final void onAnimationEnd(Animator animation) {
					mBtn.setVisibility(View.GONE);
				}

				@Override
				public final void onAnimationCancel(Animator animation) {}
			});
			
			btnExpandAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public final void onAnimationStart(Animator animation) {
					mBtn.setVisibility(View.VISIBLE);
				}

				@Override
				public final void onAnimationRepeat(Animator animation) {}

				@Override
				public final void onAnimationEnd(Animator animation) {
				}

				@Override
				public final void onAnimationCancel(Animator animation) {}
			});

			// The update listener makes the checkmark visible once time passes 0, so a checkmark
			// that is gone reappears while it fades in.
			checkFadeInAnimator = ObjectAnimator.ofFloat(mCheck, "alpha", 0f, 1f).setDuration(180);
			checkFadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public final void onAnimationUpdate(ValueAnimator updater) {
					if (updater.getCurrentPlayTime() > 0) {
						mCheck.setVisibility(View.VISIBLE);
					}
				}
			});
			
			checkFadeOutAnimator = ObjectAnimator.ofFloat(mCheck, "alpha", 1f, 0f).setDuration(180);

			checkFadeOutAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public final void onAnimationStart(Animator animation) {}
				
				@Override
				public final void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public final void onAnimationEnd(Animator animation) {
					// Only a completed run ends here with GONE. A scrubbed fade-out leaves the
					// checkmark at alpha 0 until refreshButtonState resets it.
					mCheck.setVisibility(View.GONE);
				}
				
				@Override
				public final void onAnimationCancel(Animator animation) {}
			});
			
			useFadeInAnimator = ObjectAnimator.ofFloat(mUseBtn, "alpha", 0f, 1f).setDuration(180);
			useFadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public final void onAnimationUpdate(ValueAnimator updater) {
					if (updater.getCurrentPlayTime() > 0) {
						mUseBtn.setVisibility(View.VISIBLE);
					}
					if (updater.getCurrentPlayTime() == 180) {
						mUseBtn.setVisibility(View.GONE);
					}
				}
			});
			
			useFadeOutAnimator = ObjectAnimator.ofFloat(mUseBtn, "alpha", 1f, 0f).setDuration(180);
			useFadeOutAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public final void onAnimationStart(Animator animation) {
					mUseBtn.setVisibility(View.VISIBLE);
				}
				
				@Override
				public final void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public final void onAnimationEnd(Animator animation) {
					// A started fade-out removes the use label from the layout when it ends. The
					// label stays visible while it fades.
					mUseBtn.setVisibility(View.GONE);	
				}
				
				@Override
				public final void onAnimationCancel(Animator animation) {}
			});
		}
	}

	/**
	 * Creates one fragment per style index, for three pages. The count is also the bound checked
	 * in onPageScrolled.
	 */
	private final class StylePagerAdapter extends FragmentStatePagerAdapter {

		public StylePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(int position) {
			return NotifySlideFragment.newInstance(position);
		}

		@Override
		public final int getCount() {
			return 3;
		}
	}
}
