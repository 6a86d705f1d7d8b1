/*
 * Runs the lock screen's pull-up drawer and the two quick-launch buttons beside the unlock slider,
 * as one process-wide instance. bindViews must run first: it looks up every view, loads quick
 * switches and apps from FasterDatabase, wires listeners and builds the fade animators that the
 * drawer callbacks later scrub. While the drawer is dragged, onDrawerScroll drives those animators
 * by hand; onDrawerOpened and onDrawerClosed then swap which lock screen parts are shown and post
 * CodeEvent and AnimationEvent codes on the default EventBus. Switch taps run system toggles on a
 * worker thread and refresh the grid through uiHandler. App taps, the settings entry and upward
 * swipes on the side buttons close the drawer and launch their target, with a 200 ms delay in most
 * paths.
 */
package com.baidu.locker.drawer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.locker.FasterOperationActivity;
import com.baidu.locker.R;
import com.baidu.locker.TimeWidgetManager;
import com.baidu.locker.event.AnimationEvent;
import com.baidu.locker.event.CodeEvent;
import com.baidu.locker.faster.AppInfo;
import com.baidu.locker.faster.FasterDatabase;
import com.baidu.locker.faster.SwitchItem;
import com.baidu.locker.notification.NotificationInfo;
import com.baidu.locker.notification.NotificationPanel;
import com.baidu.locker.util.BitmapGrayUtils;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.view.LockSliderView;
import com.baidu.locker.view.LockWallpaperManager;
import com.baidu.locker.view.SlidingDrawer;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Acts as its own click, grid item and drawer state listener, so each callback branches on the
 * view id or on the panel state.
 */
public final class LockerDrawer implements View.OnClickListener, AdapterView.OnItemClickListener, SlidingDrawer.OnDrawerStateListener {

	/**
	 * Created lazily by getInstance and never cleared, so every caller shares the views bound by
	 * the latest bindViews call.
	 */
	private static LockerDrawer sInstance = null;

	private ImageView handleImage;
	/** 手电筒SurfaceView */
	private TorchSurfaceView torchSurface;
	private SlidingDrawer bottomPanel;
	private LockSliderView slider;
	/** 解锁屏 */
	private View rootView = null;

	/** 手电筒是否打开 */
	public static boolean torchOn = false;

	/** 通知数据列表 */
	List<NotificationInfo> notifications = null;
	/**
	 * Shows the blurred wallpaper from LockWallpaperManager and fades in together with blackMask
	 * as the drawer rises.
	 */
	private ImageView blurMask;
	private View blackMask;
	private Bitmap wallpaper;

	/** 快捷开关开关GridView */
	private GridView switchGrid;
	/** app GridView */
	private GridView appGrid;
	/** 设置 */
	private TextView switchSettings;
	private View switchSettingsLayout;

	private ImageView leftEntry;
	private RelativeLayout leftBtn;
	private ImageView rightEntry;
	private RelativeLayout rightBtn;
	private View leftViewBlank;
	private View rightViewBlank;

	/** 左右入口应用list */
	private List<AppInfo> recentApps;
	/** 快速开关列表 */
	private List<SwitchItem> switchItems;
	/** 快速开关适配器 */
	private SwitchGridAdapter switchAdapter;

	/** apps */
	private List<AppInfo> appItems;
	/** app适配器 */
	private AppGridAdapter appAdapter;

	/** 底部左右按钮所在布局 */
	private View bottomLayout;

	private LockerPreferences lockerPrefs;
	
	/**
	 * When false, the next onDrawerClosed skips posting CodeEvent(2) and resets this flag to true.
	 * The password-lock paths clear it before closing the drawer because they post their own
	 * events after 200 ms.
	 */
	private boolean animateOnOpen = true;
	
	/**
	 * Built lazily by prepareSliderAnimator once the slider has a measured height, and set back to
	 * null by bindViews so a new root view gets a new animator.
	 */
	private ObjectAnimator sliderAnimator;

	private View timeWidget;
	private View listDel;
	private View clearNotify;
	private View screenLightLayout;

	/**
	 * These six fade-outs and the fades below are never run freely by the drawer: onDrawerScroll
	 * seeks them with setCurrentPlayTime, and onDrawerClosed seeks the fade-outs back to 0 to
	 * restore full alpha.
	 */
	private ObjectAnimator fadeOutTimeWidget;
	private ObjectAnimator fadeOutListDel;
	private ObjectAnimator fadeOutClearNotify;
	private ObjectAnimator fadeOutLeftBtn;
	private ObjectAnimator fadeOutRightBtn;
	private ObjectAnimator fadeOutBottomLayout;

	private ObjectAnimator fadeInAppGrid;
	private ObjectAnimator fadeInScreenLight;

	/**
	 * Both mask fade-ins run from alpha 0 to 1 over 500 ms, the same span onDrawerScroll maps drag
	 * distance onto.
	 */
	private ObjectAnimator fadeInBlurMask;
	private ObjectAnimator fadeInBlackMask;

	/**
	 * Bound to the looper of the thread that creates the instance. The toggle worker thread sends
	 * what 1 here so notifyDataSetChanged runs on that looper rather than on the worker.
	 */
	private Handler uiHandler = new Handler() {
		public final void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (switchAdapter != null) {
					switchAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	SeekBar brightnessBar;
	TextView autoBrightnessText;
	/**
	 * Always the application context, so startActivity calls below need FLAG_ACTIVITY_NEW_TASK.
	 */
	Context context;

	/**
	 * Keeps only the application context, so the singleton does not hold a reference to the
	 * Activity or Service that first asked for it.
	 */
	private LockerDrawer(Context context) {
		this.context = context.getApplicationContext();
		lockerPrefs = new LockerPreferences(this.context);
	}

	/**
	 * The first caller's context wins; later calls ignore their argument and return the existing
	 * instance.
	 */
	public static LockerDrawer getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LockerDrawer(context);
		}
		return sInstance;
	}

	/**
	 * Must run before the drawer, touch and click callbacks, which use these fields without null
	 * checks; only isPanelOpen and closePanel guard against an unbound drawer.
	 */
	public final void bindViews(View rootView) {
		this.rootView = rootView;
		// 手电筒摄像头
		torchSurface = (TorchSurfaceView) this.rootView
				.findViewById(R.id.surfaceview);
		// 底部拉动按钮
		bottomPanel = (SlidingDrawer) this.rootView
				.findViewById(R.id.bottomPanel);
		// 滑屏按钮
		slider = (LockSliderView) this.rootView.findViewById(R.id.my_lock_view);
		// 拉动按钮集合点
		handleImage = (ImageView) this.rootView.findViewById(R.id.handleimage);

		// 如果底部按钮处于拉起状态，那么箭头方向向上
		if (bottomPanel.isOpened()) {
			// Sets the handle arrow to match a drawer that may already be open when the views are
			// rebound; onDrawerOpened and onDrawerClosed keep it in step from then on.
			handleImage.setImageResource(R.drawable.ico_arrow);
		} else {
			handleImage.setImageResource(R.drawable.ico_quick_arrow);
		}

		// 快捷开关
		switchGrid = (GridView) this.rootView
				.findViewById(R.id.usergridView_switch);
		// Transparent selectors stop the grids from drawing the default highlight behind a pressed
		// cell.
		switchGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 所有应用列表
		appGrid = (GridView) this.rootView.findViewById(R.id.usergridView_app);
		appGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 快速开关设置
		switchSettings = (TextView) this.rootView
				.findViewById(R.id.switch_settings);
		switchSettingsLayout = this.rootView
				.findViewById(R.id.switch_settings_layout);
		// 左右快捷入口按钮布局
		rightBtn = (RelativeLayout) this.rootView
				.findViewById(R.id.bottom_right_view);
		leftBtn = (RelativeLayout) this.rootView
				.findViewById(R.id.bottom_left_view);

		rightViewBlank = this.rootView.findViewById(R.id.right_view_blank);
		leftViewBlank = this.rootView.findViewById(R.id.left_view_blank);

		// 左右快捷入口按钮图标
		leftEntry = (ImageView) this.rootView
				.findViewById(R.id.app_entery_left);
		rightEntry = (ImageView) this.rootView
				.findViewById(R.id.app_entery_right);

		// 高斯模糊层
		blurMask = (ImageView) this.rootView.findViewById(R.id.blur_mask);
		// 阴影层
		blackMask = this.rootView.findViewById(R.id.black_mask);

		// 背景图模糊处理
		LockWallpaperManager.getInstance(context);
		// The blurred bitmap may be null, in which case blurMask keeps whatever image the layout
		// gave it.
		wallpaper = LockWallpaperManager.getBlurredScreenBitmap();

		// 底部左右按钮所在的最底层布局
		bottomLayout = this.rootView.findViewById(R.id.bottom_layout);

		// 亮度调节
		brightnessBar = (SeekBar) this.rootView
				.findViewById(R.id.screen_light_progress);
		// 自动调节
		autoBrightnessText = (TextView) this.rootView
				.findViewById(R.id.auto_light_view);
		// 亮度调节布局
		screenLightLayout = this.rootView.findViewById(R.id.screen_light_layout);

		// 锁屏时间部件
		timeWidget = this.rootView.findViewById(R.id.time_widget_style);
		// 通知列表删除按钮
		listDel = this.rootView.findViewById(R.id.list_del);
		// 时间部件清除通知按钮
		clearNotify = this.rootView.findViewById(R.id.clear_notify);

		// 设置高斯模糊
		if (wallpaper != null) {
			blurMask.setImageBitmap(wallpaper);
		}

		/************* 注册事件 ************/
		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);

		rightViewBlank.setOnClickListener(this);
		leftViewBlank.setOnClickListener(this);

		switchSettings.setOnClickListener(this);

		/************ 默认值设置 ***********/
		// 设置界面不要显示
		switchSettings.setVisibility(View.GONE);
		switchSettingsLayout.setVisibility(View.GONE);

		// The drawer's listener is this instance, so its state callbacks below assume every view
		// above has already been looked up.
		bottomPanel.setOnDrawerStateListener(this);
		switchGrid.setOnItemClickListener(this);
		appGrid.setOnItemClickListener(this);

		// 快速开关列表
		switchItems = FasterDatabase.getInstance(context).getInactiveSwitches();
		switchAdapter = new SwitchGridAdapter(context, switchItems);
		switchGrid.setAdapter(switchAdapter);

		// 应用
		appItems = FasterDatabase.getInstance(context).getFasterApps();
		appAdapter = new AppGridAdapter(context, appItems);
		appGrid.setAdapter(appAdapter);

		// 入口按钮刷新
		refreshAppEntries();

		// 如果自动调节开启，显示白色按钮
		if (SystemToggles.isAutoBrightness(context)) {
			// The button style mirrors the current system brightness mode: light background and
			// white text when automatic, plain background and setting-colored text when manual.
			autoBrightnessText
					.setBackgroundResource(R.drawable.lock_switch_btn_bg_light);
			autoBrightnessText.setTextColor(context.getResources().getColor(
					R.color.white));
		} else {
			autoBrightnessText
					.setBackgroundResource(R.drawable.lock_switch_btn_bg);
            autoBrightnessText.setTextColor(context.getResources().getColor(
                    R.color.lock_btn_setting_color));
		}
		// 自动调节点击事件
		autoBrightnessText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the current mode and writes its opposite, then reads it back so the button
				// style follows the stored setting rather than the intended one.
				Settings.System
						.putInt(context.getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS_MODE,
								SystemToggles.isAutoBrightness(context) ? Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
										: Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				if (SystemToggles.isAutoBrightness(context)) {
					autoBrightnessText
							.setBackgroundResource(R.drawable.lock_switch_btn_bg_light);
					autoBrightnessText.setTextColor(context.getResources()
							.getColor(R.color.white));
					// Once automatic mode is on, the bar is resynced from the system value so it
					// shows the brightness the device is using.
					brightnessBar.setProgress(SystemToggles.getBrightnessProgress(context));
				} else {
					autoBrightnessText
							.setBackgroundResource(R.drawable.lock_switch_btn_bg);
                    autoBrightnessText.setTextColor(context.getResources().getColor(
                            R.color.lock_btn_setting_color));
				}
			}
		});

		// 亮度条事件
		brightnessBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						LockerLog.debugWithTag("lpf", "onStartTrackingTouch");
						// Dragging the bar first forces manual mode, because writes to
						// SCREEN_BRIGHTNESS are not what the screen uses while automatic mode is
						// on.
						Settings.System.putInt(context.getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
						autoBrightnessText
								.setBackgroundResource(R.drawable.lock_switch_btn_bg);
						autoBrightnessText.setTextColor(context.getResources()
								.getColor(R.color.lock_btn_setting_color));
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Scales progress by 2.55 and truncates: progress 100 writes 255 and
						// progress 50 writes 127. It writes for every change, including
						// setProgress calls from code, since fromUser is not checked.
						Settings.System
								.putInt(context.getContentResolver(),
										Settings.System.SCREEN_BRIGHTNESS,
										(int) (progress * 2.55f));
					}
				});
		// The seek bar listener is already attached here, so if this initial setProgress changes
		// the value it also writes SCREEN_BRIGHTNESS once.
		int lightness = SystemToggles.getBrightnessProgress(context);
		brightnessBar.setProgress(lightness);

		/** 通知左右快捷入口按钮事件 */
		leftBtn.setOnTouchListener(slideTouchListener);
		rightBtn.setOnTouchListener(slideTouchListener);

		// All fades last 500 ms, so a play time of 0 is their start and 500 their end when
		// onDrawerScroll seeks them.
		fadeInBlurMask = ObjectAnimator.ofFloat(blurMask, "alpha", 0, 1)
				.setDuration(500);
		fadeInBlackMask = ObjectAnimator.ofFloat(blackMask, "alpha", 0, 1)
				.setDuration(500);

		fadeOutLeftBtn = ObjectAnimator.ofFloat(leftBtn, "alpha", 1, 0)
				.setDuration(500);
		fadeOutRightBtn = ObjectAnimator.ofFloat(rightBtn, "alpha", 1, 0)
				.setDuration(500);
		fadeOutTimeWidget = ObjectAnimator.ofFloat(timeWidget, "alpha", 1, 0)
				.setDuration(500);
		fadeOutListDel = ObjectAnimator.ofFloat(listDel, "alpha", 1, 0)
				.setDuration(500);
		fadeOutClearNotify = ObjectAnimator.ofFloat(clearNotify, "alpha", 1, 0)
				.setDuration(500);
		fadeOutBottomLayout = ObjectAnimator.ofFloat(bottomLayout, "alpha", 1,
				0).setDuration(500);

		fadeInAppGrid = ObjectAnimator.ofFloat(appGrid, "alpha", 0, 1)
				.setDuration(500);
		fadeInScreenLight = ObjectAnimator.ofFloat(screenLightLayout, "alpha",
				0, 1).setDuration(500);
		// Cleared so prepareSliderAnimator rebuilds the slider animation against the newly bound
		// slider and its height.
		sliderAnimator = null;
	}

	/**
	 * Creates the animator only once per binding and only when first needed from a touch, by which
	 * time the slider has been laid out and getHeight is non-zero.
	 */
	private void prepareSliderAnimator() {
		if (sliderAnimator == null) {
			LockerLog.debugWithTag("animation", "mRightBtnUp create");
			LockerLog.debug("curry="
					+ ViewHelper.getY(slider)
					+ ","
					+ slider.getHeight());
			// Moves the slider from y 0 up to minus its height, with a duration in milliseconds
			// equal to that height. Each pixel of pull therefore maps to one millisecond of play
			// time: with height 300, a 120-pixel pull seeks to 120 of 300 ms.
			sliderAnimator = ObjectAnimator.ofFloat(slider, "y", 0f,
					-slider.getHeight()).setDuration(slider.getHeight());
			sliderAnimator
					.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(
								Animator animation) {

						}

						@Override
						public void onAnimationRepeat(
								Animator animation) {

						}

						@Override
						public void onAnimationEnd(
								Animator animation) {

							// Seeks back to the start after the launch swipe finishes, so the
							// slider returns to y 0 for the next time the lock screen shows.
							sliderAnimator.setCurrentPlayTime(0);
						}

						@Override
						public void onAnimationCancel(
								Animator animation) {

						}
					});
		}
	}

	/**
	 * Returns false before bindViews has supplied the drawer.
	 */
	public final boolean isPanelOpen() {
		if (bottomPanel != null) {
			return bottomPanel.isOpened();
		} else {
			return false;
		}
	}

	/**
	 * Closes the drawer with its animation.
	 */
	public final void closePanel() {
		if (bottomPanel != null) {
			bottomPanel.close(true);
		}
	}

	/**
	 * Mirrors refreshAppEntries' choice of sides without reloading icons. An app whose postion is
	 * 1 sits on the right and any other value puts it on the left. With two apps both sides show,
	 * and with none or more than two both hide.
	 */
	private void updateSideButtons(boolean visible) {
		bottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			if (recentApps != null && recentApps.size() == 1) {
				if (recentApps.get(0).postion == 1) {
					rightBtn.setVisibility(View.VISIBLE);
					leftBtn.setVisibility(View.GONE);
					rightViewBlank.setVisibility(View.VISIBLE);
					leftViewBlank.setVisibility(View.GONE);
				} else {
					rightBtn.setVisibility(View.GONE);
					leftBtn.setVisibility(View.VISIBLE);

					rightViewBlank.setVisibility(View.GONE);
					leftViewBlank.setVisibility(View.VISIBLE);
				}
			} else if (recentApps != null && recentApps.size() == 2) {
				rightBtn.setVisibility(View.VISIBLE);
				leftBtn.setVisibility(View.VISIBLE);

				rightViewBlank.setVisibility(View.VISIBLE);
				leftViewBlank.setVisibility(View.VISIBLE);
			} else {
				rightBtn.setVisibility(View.GONE);
				leftBtn.setVisibility(View.GONE);

				rightViewBlank.setVisibility(View.GONE);
				leftViewBlank.setVisibility(View.GONE);
			}
		} else {
			rightBtn.setVisibility(View.GONE);
			leftBtn.setVisibility(View.GONE);
			rightViewBlank.setVisibility(View.GONE);
			leftViewBlank.setVisibility(View.GONE);
		}
	}

	/**
	 * 入口按钮刷新
	 */
	private void refreshAppEntries() {
		// The grayscale icon is assigned to the view named by each app's postion. If loading or
		// drawing an icon fails, the exception is caught and both buttons are hidden. Each icon,
		// whatever Drawable loadIcon returns, is drawn into a Bitmap first (iconBitmap).
		recentApps = FasterDatabase.getInstance(context).getLockerApps();
		// Only one or two entries produce buttons; a list of any other length reaches the early
		// return inside the try with no button changed.
		if (recentApps != null && recentApps.size() > 0) {
			try {
				if (recentApps.size() == 1) {
					Drawable drawable = recentApps.get(0).loadIcon(context);
					Bitmap bmp = iconBitmap(drawable);
					Bitmap entryBmp = BitmapGrayUtils.toGrayscale(bmp);
					if (recentApps.get(0).postion == 1) {
						rightBtn.setVisibility(View.VISIBLE);
						leftBtn.setVisibility(View.GONE);
						rightEntry.setImageBitmap(entryBmp);
					} else {
						leftBtn.setVisibility(View.VISIBLE);
						rightBtn.setVisibility(View.GONE);
						leftEntry.setImageBitmap(entryBmp);
					}
				} else if (recentApps.size() == 2) {
					leftBtn.setVisibility(View.VISIBLE);
					rightBtn.setVisibility(View.VISIBLE);
					Drawable leftDrawable = recentApps.get(0).loadIcon(context);
					Bitmap leftBmp = iconBitmap(leftDrawable);
					Bitmap leftEntryBmp = BitmapGrayUtils.toGrayscale(leftBmp);

					Drawable rightDrawable = recentApps.get(1)
							.loadIcon(context);
					Bitmap rightBmp = iconBitmap(rightDrawable);
					Bitmap rightEntryBmp = BitmapGrayUtils.toGrayscale(rightBmp);

					if (recentApps.get(0).postion == 1) {
						rightEntry.setImageBitmap(leftEntryBmp);
					} else {
						leftEntry.setImageBitmap(leftEntryBmp);
					}

					if (recentApps.get(1).postion == 1) {
						rightEntry.setImageBitmap(rightEntryBmp);
					} else {
						leftEntry.setImageBitmap(rightEntryBmp);
					}
				}
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached for a null or empty list, or when loading or drawing an icon throws.
		rightBtn.setVisibility(View.GONE);
		leftBtn.setVisibility(View.GONE);
	}

	/** Draws an app icon (a BitmapDrawable, an AdaptiveIconDrawable, ...) into a Bitmap of its size. */
	private static Bitmap iconBitmap(Drawable drawable) {
		// Uses the drawable's intrinsic size, so a 96 by 96 icon yields a 96 by 96 bitmap. A
		// drawable with no intrinsic size reports -1, which makes createBitmap throw.
		Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		// Bounds must be set before draw or the drawable paints into its default empty bounds and
		// the bitmap stays blank.
		drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
		drawable.draw(new Canvas(bmp));
		return bmp;
	}

	/**
	 * 抽屉关闭回调
	 */
	@Override
	public final void onDrawerClosed() {
		// Rechecks the drawer state because the callback is acted on only while the drawer really
		// reports closed.
		if (!bottomPanel.isOpened()) {
			switchSettings.setVisibility(View.GONE);
			switchSettingsLayout.setVisibility(View.GONE);
			handleImage.setImageResource(R.drawable.ico_quick_arrow);

			NotificationPanel.getInstance(context).setVisible(true);
			updateSideButtons(true);
			TimeWidgetManager.getInstance(context).setWidgetVisible(true);
			slider.setSlidable(true);

			// This event is posted only when the close came from a plain drag or tap. The
			// password-lock paths have already cleared the flag and send their own events after
			// 200 ms.
			if (animateOnOpen) {
				EventBus.getDefault().post(new CodeEvent(2));
			}
			animateOnOpen = true;

			// Resets both masks to full alpha and then, via setViewAlphaCompat, makes them fully
			// transparent on API levels below 11, where ViewHelper alpha replaces View.setAlpha.
			ViewHelper.setAlpha(blackMask, 1.0f);
			ViewHelper.setAlpha(blurMask, 1.0f);
			setViewAlphaCompat(false, blackMask);
			setViewAlphaCompat(false, blurMask);

			// Seeking every fade-out to 0 restores the buttons, time widget, delete and clear
			// buttons and bottom layout to alpha 1 for the closed state.
			fadeOutLeftBtn.setCurrentPlayTime(0);
			fadeOutRightBtn.setCurrentPlayTime(0);
			fadeOutTimeWidget.setCurrentPlayTime(0);
			fadeOutListDel.setCurrentPlayTime(0);
			fadeOutClearNotify.setCurrentPlayTime(0);
			fadeOutBottomLayout.setCurrentPlayTime(0);
		}
	}

	@Override
	public final void onDrawerOpened() {
		LockerLog.debugWithTag("lzf", "onPanelOpened");
		// Applies the open state: shows the switch settings row, hides notifications, side buttons
		// and time widget, and locks the slider so a swipe cannot unlock behind the drawer.
		if (bottomPanel.isOpened()) {
			switchSettings.setVisibility(View.VISIBLE);
			switchSettingsLayout.setVisibility(View.VISIBLE);
			NotificationPanel.getInstance(context).setVisible(false);

			handleImage.setImageResource(R.drawable.ico_arrow);
			updateSideButtons(false);
			TimeWidgetManager.getInstance(context).setWidgetVisible(false);
			slider.setSlidable(false);

			EventBus.getDefault().post(new CodeEvent(1));
		}
	}

	@Override
	public final void onDrawerScroll(float percentage, int dragHandleHeight) {
		// The masks are made visible first because onDrawerClosed may have left them transparent
		// or hidden.
		blackMask.setVisibility(View.VISIBLE);
		blurMask.setVisibility(View.VISIBLE);
		
		// Maps the drawer offset onto the 500 ms fades with float division. An offset of 100 with
		// a handle height of 400 gives 500 × 0.75 = 375. At 0 the play time is 500, the fade-outs'
		// end; at full height it is 0, their start.
		int playTime = (int) (500 * (1f - percentage / dragHandleHeight));
		LockerLog.debugWithTag("animation", "playTime=" + playTime);

		fadeOutLeftBtn.setCurrentPlayTime(playTime);
		fadeOutRightBtn.setCurrentPlayTime(playTime);
		fadeOutTimeWidget.setCurrentPlayTime(playTime);
		fadeOutListDel.setCurrentPlayTime(playTime);
		fadeOutClearNotify.setCurrentPlayTime(playTime);
		fadeOutBottomLayout.setCurrentPlayTime(playTime);
		fadeInBlackMask.setCurrentPlayTime(playTime);
		fadeInBlurMask.setCurrentPlayTime(playTime);
		
		// The threshold uses integer division: a height of 400 gives 133, so the app grid and
		// brightness row appear once the offset passes 133.
		if (percentage > dragHandleHeight / 3) {
			screenLightLayout.setVisibility(View.VISIBLE);
			appGrid.setVisibility(View.VISIBLE);
			
			// Called on every scroll event past the threshold, so both fade-ins restart from alpha
			// 0 on each such event.
			fadeInAppGrid.start();
			fadeInScreenLight.start();
		}
	}

	/**
	 * 快速开关单击点击事件
	 */
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Both grids share this listener, so the parent's id decides between running a quick
		// switch and launching an app.
		if (parent.getId() == R.id.usergridView_switch) {
			if (switchItems != null && switchItems.size() > 0) {
				final SwitchItem item = switchItems.get(position);
				// The torch is handled here on the UI thread and flips the shared torchOn flag.
				// Item id 4 has no case in the worker's switch, which for it only refreshes the
				// grid.
				if (item.id == 4) {
					torchOn = !torchOn;
					if (torchOn) {
						torchSurface.turnOnTorch();
					} else {
						torchSurface.turnOffTorch();
					}
				}

				// Toggles run on a new thread each tap, and each path ends by sending what 1 to
				// uiHandler so the grid redraws with the new state.
				new Thread() {
					public void run() {
						final Context context = LockerDrawer.this.context;
						switch (item.id) {
						case 0:
							SystemToggles.toggleWifi(context);
							break;
						case 1:
							SystemToggles.toggleMobileData(context);
							break;
						case 2: {
							final AudioManager audioManager = (AudioManager) context
									.getSystemService(Context.AUDIO_SERVICE);
							// Cycles the ringer mode silent to normal to vibrate to silent. Each
							// branch sends its own refresh and returns, so the refresh after the
							// switch is not sent twice.
							switch (audioManager.getRingerMode()) {
							case AudioManager.RINGER_MODE_SILENT:
								audioManager
										.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
								uiHandler.sendMessage(uiHandler
										.obtainMessage(1));
								return;

							case AudioManager.RINGER_MODE_NORMAL:
								audioManager
										.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
								uiHandler.sendMessage(uiHandler
										.obtainMessage(1));
								return;

							case AudioManager.RINGER_MODE_VIBRATE:
								audioManager
										.setRingerMode(AudioManager.RINGER_MODE_SILENT);
								uiHandler.sendMessage(uiHandler
										.obtainMessage(1));
								return;

							default:
								uiHandler.sendMessage(uiHandler
										.obtainMessage(1));
								return;
							}
						}
						case 6:
							SystemToggles.toggleBluetooth();
							break;
						case 3:
							final Uri ROTATION_URI = Settings.System
									.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
							// Writes 1 when auto-rotation is currently off and 0 when it is on,
							// then notifies the setting's URI so observers of
							// ACCELEROMETER_ROTATION see the change.
							final int rotationMode = !SystemToggles
									.isAutoRotationOn(context) ? 1 : 0;
							Settings.System.putInt(context.getContentResolver(),
									Settings.System.ACCELEROMETER_ROTATION, rotationMode);
							context.getContentResolver().notifyChange(
									ROTATION_URI, null);
							break;
						case 5:
							// From API 17 an app may not switch airplane mode: its settings open
							// instead, as for location. Before that the radios follow the
							// setting only on the broadcast.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
								context.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS)
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
								break;
							}
							// SystemToggles decides the new airplane state, and the broadcast
							// carries the same value in its state extra.
							final boolean airplaneOn = SystemToggles.shouldEnableAirplaneMode(context);
							Settings.System.putInt(
									context.getContentResolver(),
									Settings.System.AIRPLANE_MODE_ON,
									airplaneOn ? 1 : 0);
							context.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED)
									.putExtra("state", airplaneOn));
							break;
						case 9:
							SystemToggles.openLocationSettings(context);
							break;
						default:
							break;
						}

						// Reached by every id except 2, which returned inside its own switch.
						uiHandler.sendMessage(uiHandler.obtainMessage(1));
					}
				}.start();
			}
		} else if (parent.getId() == R.id.usergridView_app) {
			if (appItems != null && appItems.size() > 0) {
				final AppInfo appInfo = appItems.get(position);
				// A lock type other than 0 with the locker enabled is treated as a password lock,
				// matching the same test in onClick and launchAppAt.
				final boolean lockerEnabled = lockerPrefs.isLockerEnabled();
				if (lockerEnabled && lockerPrefs.getLockType() != 0) {// 密码锁打开
					// Suppresses CodeEvent(2) in onDrawerClosed because the delayed runnable posts
					// CodeEvent(1) and AnimationEvent(10) instead.
					animateOnOpen = false;
					if (bottomPanel.isOpened()) {
						bottomPanel.close(true);
					}
					
					// The 200 ms delay lets the animated close of the drawer run before the events
					// are posted and the app starts.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							EventBus.getDefault().post(new CodeEvent(1));
							AnimationEvent evt = new AnimationEvent(10);
							evt.count = 50;
							evt.enabled = true;
							EventBus.getDefault().post(evt);
							SystemToggles.launchApp(context,
									appInfo);
						}
					}, 200);
				} else {// 密码锁关闭
					// Without a password lock the drawer closes without animation and the app
					// starts right away, after AnimationEvent(1) is posted.
					if (bottomPanel.isOpened()) {
						bottomPanel.close(false);
					}
					EventBus.getDefault().post(new AnimationEvent(1));
					SystemToggles.launchApp(context,
							appInfo);
				}

			}
		}
	}

	/**
	 * Turns the light off before releasing the camera. torchOn is left unchanged here.
	 */
	public final void releaseTorch() {
		torchSurface.turnOffTorch();
		torchSurface.releaseCamera();
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		// Only switch_settings is handled here; the side buttons and blank views registered for
		// clicks fall into default.
		case R.id.switch_settings:
			final boolean lockerEnabled = lockerPrefs.isLockerEnabled();
			if (lockerEnabled && lockerPrefs.getLockType() != 0) {// 密码锁打开
				// Same password-lock test as for app taps: the flag is cleared so onDrawerClosed
				// does not post CodeEvent(2), and the delayed runnable posts the events instead.
				animateOnOpen = false;
				closePanel();
				
				// Unlike app taps, the settings activity is started at once below, and the
				// animation events follow 200 ms later in either branch.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						EventBus.getDefault().post(new CodeEvent(1));
						AnimationEvent evt = new AnimationEvent(10);
						evt.count = 50;
						evt.enabled = true;
						EventBus.getDefault().post(evt);
					}
				}, 200);
			} else {// 密码锁关闭
				closePanel();
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						EventBus.getDefault().post(new AnimationEvent(1));
					}
				}, 200);
			}
			Intent intent = new Intent(context,
					FasterOperationActivity.class);
			// Required because the context is the application context and not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
			
		default:
			break;
		}
	}

	/**
	 * app启动
	 */
	private void launchAppAt(final int index) {
		// Both branches close the drawer and launch after 200 ms; only the branch without a
		// password lock posts AnimationEvent(1) before launching. The index is read from
		// recentApps when the runnable runs.
		final boolean lockerEnabled = lockerPrefs.isLockerEnabled();
		if (lockerEnabled && lockerPrefs.getLockType() != 0) {// 密码锁打开
			closePanel();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					SystemToggles.launchApp(context,
							recentApps.get(index));
				}
			}, 200);
		} else {// 密码锁关闭
			closePanel();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					EventBus.getDefault().post(new AnimationEvent(1));
					SystemToggles.launchApp(context,
							recentApps.get(index));
				}
			}, 200);
		}
	}

	/**
	 * On API levels below 11 this makes the view fully transparent through ViewHelper; on later
	 * levels it leaves the view unchanged.
	 */
	private static void setViewAlphaCompat(boolean alpha, View view) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ViewHelper.setAlpha(view, 0.0f);
		}
	}

	/**
	 * 左右快捷入口滑动监听事件
	 */
	private View.OnTouchListener slideTouchListener = new View.OnTouchListener() {

		// downY and lastY hold the raw Y of ACTION_DOWN. lastY is not updated on moves, so every
		// move measures from the touch start.
		private float downY, lastY;
		// The upward distance that the slider position, the ratio and the launch threshold are all
		// taken from.
		public float pullUpY = 0;
		// A single event object reused for every move; only its ratio changes before each post.
		private AnimationEvent animEvent = new AnimationEvent(11);

		@Override
		public final boolean onTouch(View v, MotionEvent event) {

			LockerLog.debugWithTag("animation", "onTouch");

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen Y is used so the distance stays correct even though the slider moves
				// while the finger is down.
				downY = event.getRawY();
				lastY = downY;
				LockerLog.debug("lastY:" + lastY + ",mSlideView.getHeight():"
						+ slider.getHeight());

				pullUpY = 0;
				animEvent.ratio = 0;

				break;
			case MotionEvent.ACTION_MOVE:
				LockerLog.debug("lastY:" + lastY + ",ev.getRawY():"
						+ event.getRawY());
				// Positive when the finger is above its starting point, because screen Y grows
				// downward.
				float dy = lastY - event.getRawY();

				LockerLog.debug("dy:" + dy);

				// Only upward travel is stored: moving back below the start keeps the last
				// positive value instead of dropping to 0.
				if (dy > 0) {
					pullUpY = dy;
				}
				LockerLog.debug("pullUpY=" + pullUpY);
				
				if (pullUpY < 0) {
					pullUpY = 0;
				}

				// The first move may come before any animator exists, so it is created here before
				// seeking.
				prepareSliderAnimator();
				sliderAnimator.setCurrentPlayTime((int) pullUpY);

				// Fraction of the slider height pulled: 120 pixels on a 300-pixel slider gives
				// 0.4, which listeners receive as the event's ratio.
				float percent = (pullUpY / slider.getHeight());
				LockerLog.debug("percent=" + (percent));

				animEvent.ratio = percent;
				LockerLog.debug("mEvent.fastAppUpDy:" + animEvent.ratio);
				EventBus.getDefault().post(animEvent);

				break;

			case MotionEvent.ACTION_UP:
				
				prepareSliderAnimator();
				
				// Integer division sets the launch threshold: for a 300-pixel slider it is 100, so
				// a 120-pixel pull launches and an 80-pixel pull springs back.
				if (pullUpY >= slider.getHeight() / 3) {
					// Starting and then seeking to the pulled distance makes the animation
					// continue from where the finger left the slider rather than from y 0.
					sliderAnimator.start();
					sliderAnimator.setCurrentPlayTime((int) pullUpY);

					// A fresh event with code 13 carries the final ratio, so the reused move event
					// is not changed by listeners of this one.
					AnimationEvent evt = new AnimationEvent(13);
					evt.ratio = animEvent.ratio;
					LockerLog.debug("mEvent.fastAppUpDy:" + animEvent.ratio);
					EventBus.getDefault().post(evt);
					
					// The touched view picks the side: the right button launches the entry whose
					// postion is 1 and the left button the entry whose postion is 0, the same
					// mapping refreshAppEntries used.
					if (v.getId() == R.id.bottom_right_view) {// 右边按钮
						if (recentApps.size() == 1) {
							if (recentApps.get(0).postion == 1) {
								launchAppAt(0);
							}
						} else if (recentApps.size() == 2) {
							if (recentApps.get(0).postion == 1) {
								launchAppAt(0);
							} else if (recentApps.get(1).postion == 1) {
								launchAppAt(1);
							}
						}
					} else if (v.getId() == R.id.bottom_left_view) {// 左边按钮
						if (recentApps.size() == 1) {
							if (recentApps.get(0).postion == 0) {
								launchAppAt(0);
							}
						} else if (recentApps.size() == 2) {
							if (recentApps.get(0).postion == 0) {
								launchAppAt(0);
							} else if (recentApps.get(1).postion == 0) {
								launchAppAt(1);
							}
						}
					}
					
				} else { // 直接弹回
					// Seeking to 0 snaps the slider back to y 0, and AnimationEvent(12) signals
					// that the swipe was cancelled.
					sliderAnimator.setCurrentPlayTime(0);

					EventBus.getDefault().post(new AnimationEvent(12));
				}
				break;
			default:
				break;
			}

			// Consumes every event so the button keeps receiving the move and up events of the
			// gesture.
			return true;
		}

	};
}
