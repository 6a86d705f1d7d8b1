/*
 * Runs the full-screen lock overlay as a single shared instance: showLockView inflates the layout,
 * binds the time, notification, drawer and unlock singletons to it, builds the fade and scale
 * animators, registers on the EventBus and adds two system windows, while disableLockView removes
 * them again. Events from other components arrive through the three onEventMainThread overloads
 * and the Handler. They scrub or play the animators to move between the slider, the unlock panel
 * and the frozen countdown frame. SlideTouchListener turns a leftward drag on the lock view into
 * progress on the same 0 to 500 time scale that the events use.
 */
package com.baidu.locker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.locker.drawer.LockerDrawer;
import com.baidu.locker.event.AnimationEvent;
import com.baidu.locker.event.CodeEvent;
import com.baidu.locker.event.SwitchEvent;
import com.baidu.locker.notification.NotificationPanel;
import com.baidu.locker.notification.NotificationStore;
import com.baidu.locker.unlock.UnlockPanel;
import com.baidu.locker.util.AppInitializer;
import com.baidu.locker.util.FrozenCountDown;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.NetworkUtils;
import com.baidu.locker.view.LockSliderView;
import com.baidu.locker.view.LockWallpaperManager;
import com.baidu.locker.view.PermissionTipView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * This class represents lock screen layout including all logic, exposes some interfaces and from outer class,
 * it is an singleton class. 
 */
public final class LockScreenManager {

    private static LockScreenManager sInstance = null;

    /**
     * Lazily creates the one instance under the class lock, so concurrent first calls still share
     * a single manager; later calls ignore their context argument.
     */
    public synchronized static LockScreenManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LockScreenManager(context);
        }

        return sInstance;
    }

    /**
     * Keeps the application context rather than the caller's, because the singleton outlives any
     * single activity or service that first asks for it.
     */
    private LockScreenManager(Context context) {
        mAppContext = context.getApplicationContext();
        mPreferences = new LockerPreferences(context);
        mWindowManager = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
        mStatusBarHeight = NetworkUtils.getStatusBarHeight(mAppContext);
    }

    /**
     * Handler messages are posted from the event callbacks so that view changes run on the looper
     * this handler was created on. Message 3 refreshes the frozen countdown text, and message 2
     * hides the unlock panel and takes the whole overlay down after an unlock.
     */
    private Handler mHandler = new Handler() {

        @SuppressLint("NewApi")
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // The preference holds the remaining frozen time in seconds; a fresh
                    // LockerPreferences is read on each tick.
                    final int time = new LockerPreferences(mAppContext).getScreenFrozenTime();
                    LockerLog.debug("getFrozenTime time:" + time);
                    final String sFrozenTime;
                    if (time <= 0) {
                        sFrozenTime = "00:00";
                    } else {
                        SimpleDateFormat format = new SimpleDateFormat(
                                "mm:ss");
                        // format a duration, so the device time zone must not shift it
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // Seconds become milliseconds and are formatted as minutes and seconds,
                        // e.g. 75 gives 75000 ms and shows "01:15". Durations of an hour or more
                        // wrap, since there is no hour field.
                        sFrozenTime = format.format(time * 1000);
                    }
                    mFrozenTimeText.setText(sFrozenTime);
                    break;
                case 2:
                    mUnlockMain.setVisibility(View.GONE);
                    disableLockView();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private Context mAppContext;

    private WindowManager mWindowManager;

    /**
     * Lock view.
     */
    private View mLockView;

    /**
     * Status-bar-high window added alongside the lock view, tracked by mHasFocusLayer so it is
     * added once and removed in disableLockView.
     */
    private FrameLayout mFocusLayout;

    private boolean mHasFocusLayer = false;

    /**
     * Read once in the constructor and used as the height of the focus layer window.
     */
    private int mStatusBarHeight = 0;

    /**
     * Lock view, contains time and date.
     */
    private TimeWidgetManager mTimeWidgetManager;

    /**
     * Drawer.
     */
    LockerDrawer mDrawerManager;

    /**
     * Notification bar.
     */
    NotificationPanel mNotificationPanel;

    /**
     * Lock slider view.
     */
    LockSliderView mSlider;

    /**
     * Main unlock panel.
     */
    View mUnlockMain;

    /**
     * Source of the lock type and the remaining frozen time, both of which steer most branches
     * below.
     */
    LockerPreferences mPreferences;

    /**
     * Unlock controller.
     */
    UnlockPanel mUnlockController;

    /**
     * Shows the blurred screen bitmap behind the unlock panel; hidden together with mBlackMask
     * when there are no notifications.
     */
    ImageView mBlurMask;

    View mBlackMask;

    private ImageView mWallpaper;

    private Bitmap mBlurBitmap;

    private Bitmap mWallpaperBitmap;

    /**
     * Countdown frame shown instead of the unlock panel while the frozen time is above zero.
     */
    View mFrozenFrame;

    private TextView mFrozenTimeText;

    /**
     * True if permission refuse tip has shown.
     */
    private boolean mHasPermissionTip = false;

    /**
     * Permission tip view.
     */
    private PermissionTipView mPermissionTip;

    /**
     * True once the unlock has finished.
     */
    private boolean mUnlocked = false;

    /**
     * Created by updateFrozenState when a freeze begins and cleared when the countdown reports its
     * end, so at most one countdown is created per freeze.
     */
    private FrozenCountDown mFrozenHelper;

    public final boolean isLockViewShown() {
        // Set only after showLockView has run its setup and cleared by disableLockView; it guards
        // both against running twice.
        return mIsShown;
    }

    public final boolean isSliderHidden() {
        // A slider that was never inflated counts as hidden, so this can be called before the
        // first showLockView.
        return mSlider == null
                || mSlider.getVisibility() == View.GONE;
    }

    public final boolean isUnlocked() {
        return mUnlocked;
    }

    private boolean mIsShown = false;

    /**
     * Builds a fresh view tree on every show, so views, animators and bitmaps from an earlier show
     * are replaced. Singletons such as the time widget and the unlock panel are rebound to the new
     * views each time.
     */
    public synchronized final void showLockView() {
        LockerLog.debug("showLockView:" + mIsShown);
        if (!mIsShown) {
            mUnlocked = false;
            // The instance call comes before the static bitmap getters, which rely on that
            // instance having been created.
            LockWallpaperManager.getInstance(mAppContext);
            mBlurBitmap = LockWallpaperManager
                    .getBlurredScreenBitmap();
            mWallpaperBitmap = LockWallpaperManager
                    .getScreenBitmap();
            // API levels below 11 get a separate layout; the alpha helpers further down treat
            // those levels specially too.
            if (Build.VERSION.SDK_INT < 11) {
                mLockView = LayoutInflater.from(mAppContext).inflate(
                        R.layout.locker_view_10, null);
            } else {
                mLockView = LayoutInflater.from(mAppContext).inflate(
                        R.layout.locker_view, null);
            }
            mLockView.setFocusable(true);
            mLockView.setFocusableInTouchMode(true);
            mLockView.setOnTouchListener(new SlideTouchListener());
            mTimeWidgetManager = TimeWidgetManager.getInstance(mAppContext);
            mTimeWidgetManager.bindView(mLockView);
            mNotificationPanel = NotificationPanel
                    .getInstance(mAppContext);
            mNotificationPanel.bind(mLockView);
            mDrawerManager = LockerDrawer.getInstance(mAppContext);
            mDrawerManager.bindViews(mLockView);
            mSlider = (LockSliderView) mLockView
                    .findViewById(R.id.my_lock_view);
            mWallpaper = (ImageView) mLockView.findViewById(R.id.wallpaper);
            mBlackMask = mLockView.findViewById(R.id.black_mask);
            mBlurMask = (ImageView) mLockView.findViewById(R.id.blur_mask);
            mFrozenFrame = mLockView.findViewById(R.id.frozen_frame);
            mFrozenFrame.setVisibility(View.GONE);
            mFrozenTimeText = (TextView) mLockView
                    .findViewById(R.id.error_pswd_input_revert);
            if (mBlurBitmap != null) {
                mBlurMask.setImageBitmap(mBlurBitmap);
            }
            mSlider.setSliderListener(new SliderListener(this));
            mUnlockMain = mLockView.findViewById(R.id.unlock_main);
            if (mWallpaperBitmap != null) {
                mWallpaper.setImageBitmap(mWallpaperBitmap);
            }

            mUnlockController = UnlockPanel.getInstance(mAppContext);
            mUnlockController.bindView(mUnlockMain);

            // Decides the starting screen: the countdown frame if a freeze is still running,
            // otherwise the slider with masks that depend on notifications.
            updateFrozenState(false);

            {
                // Every animator lasts 500 ms, equal to mProgressSpan, so a progress value from 0
                // to 500 can be passed straight to setCurrentPlayTime. The "In" animators run from
                // the start values (alpha 0, scale 0.8) up to 1, while the slider fades out.
                mUnlockAlphaIn = ObjectAnimator.ofFloat(mUnlockMain, "alpha", mStartAlpha, 1.0f).setDuration(500);
                mUnlockScaleXIn = ObjectAnimator.ofFloat(mUnlockMain, "scaleX", mStartScale, 1.0f).setDuration(500);
                mUnlockScaleYIn = ObjectAnimator.ofFloat(mUnlockMain, "scaleY", mStartScale, 1.0f).setDuration(500);

                mBlurAlphaIn = ObjectAnimator.ofFloat(mBlurMask, "alpha", mStartAlpha, 1.0f).setDuration(500);
                mBlackAlphaIn = ObjectAnimator.ofFloat(mBlackMask, "alpha", mStartAlpha, 1.0f).setDuration(500);

                mSliderAlphaOut = ObjectAnimator.ofFloat(mSlider, "alpha", 1.0f, mStartAlpha).setDuration(500);

                // The "Left" animators run the opposite way and are played by a leftward drag to
                // bring back the slider over the unlock panel.
                mLeftScaleXOut = ObjectAnimator.ofFloat(mUnlockMain, "scaleX", 1.0f, mStartScale).setDuration(500);
                mLeftScaleYOut = ObjectAnimator.ofFloat(mUnlockMain, "scaleY", 1.0f, mStartScale).setDuration(500);
                mLeftAlphaOut = ObjectAnimator.ofFloat(mUnlockMain, "alpha", 1.0f, mStartAlpha).setDuration(500);
                mLeftSliderAlphaIn = ObjectAnimator.ofFloat(mSlider, "alpha", mStartAlpha, 1.0f).setDuration(500);
                mLeftBlurAlphaOut = ObjectAnimator.ofFloat(mBlurMask, "alpha", 1.0f, mStartAlpha).setDuration(500);
                mLeftBlackAlphaOut = ObjectAnimator.ofFloat(mBlackMask, "alpha", 1.0f, mStartAlpha).setDuration(500);
            }


            mLockView.setOnKeyListener(new BackKeyListener(this));
            // Registration makes the onEventMainThread methods receive events; disableLockView
            // unregisters, so events only arrive while the overlay is shown.
            EventBus.getDefault().register(this);
            LockerLog.debug("mLockViewIsShow:" + mIsShown);
            try {
                WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
                // An alert-type system window filling the screen in portrait, laid out over the
                // status bar area and in full-screen mode.
                wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                wmParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                wmParams.dimAmount = 0.0f;
                wmParams.format = PixelFormat.RGBA_8888;
                // Immersive sticky and the other system UI flags exist only from API 19, so older
                // devices keep only the window flags set above.
                if (Build.VERSION.SDK_INT >= 19) {
                    wmParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                mWindowManager.addView(mLockView, wmParams);
                mLockView.bringToFront();

                // A second, transparent system error window as high as the status bar. It is
                // added only once until removed, guarded by mHasFocusLayer, so repeated shows do
                // not stack layers.
                if (!mHasFocusLayer) {
                    mFocusLayout = new FrameLayout(mAppContext);
                    mFocusLayout.setFocusable(true);
                    mFocusLayout.setFocusableInTouchMode(true);
                    mFocusLayout.requestFocus();
                    WindowManager.LayoutParams focus_wmParams = new WindowManager.LayoutParams();
                    focus_wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                    focus_wmParams.dimAmount = 0.0f;
                    focus_wmParams.format = PixelFormat.RGBA_8888;
                    focus_wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    focus_wmParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    focus_wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    // FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL let input pass through except
                    // inside this strip at the top of the screen.
                    focus_wmParams.height = mStatusBarHeight;
                    focus_wmParams.gravity = Gravity.TOP;
                    mWindowManager.addView(mFocusLayout, focus_wmParams);
                    mHasFocusLayer = true;
                }
            } catch (Exception e) {
                // A failed addView is only logged, and mIsShown is still set below.
                e.printStackTrace();
            }
            mIsShown = true;
            AppInitializer.recordUsage();
        }
    }

    /**
     * Only acts while shown, so a repeated call is a no-op. Removing the focus layer sits in its
     * own try so that a failure there does not skip releasing the torch.
     */
    public synchronized final void disableLockView() {
        LockerLog.debug("disableLockView");
        if (mIsShown && mLockView != null) {
            LockerLog.debug("mLockViewIsShow:" + mIsShown);
            try {
                mWindowManager.removeView(mLockView);
                try {
                    if (mFocusLayout != null) {
                        mWindowManager.removeView(mFocusLayout);
                        mHasFocusLayer = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mDrawerManager.releaseTorch();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mIsShown = false;
            // Unregistering here pairs with the registration in showLockView; after this no
            // lock-screen events reach the instance until the next show.
            EventBus.getDefault().unregister(this);

            NotificationStore messageManager = NotificationStore
                    .getInstance(mAppContext);
            if (messageManager != null) {
                // Stored notifications are dropped on every dismissal, so the next show starts
                // without them.
                messageManager.clear();
            }
        }
    }

    /**
     * Starting alpha of every fade-in and ending alpha of every fade-out.
     */
    private float mStartAlpha = 0.0f;

    /**
     * Starting scale of the unlock panel; at half progress it stands at 0.9.
     */
    private float mStartScale = 0.8f;

    //动画部分
    List<ObjectAnimator> mUnlockAnimators = new ArrayList<ObjectAnimator>();

    ObjectAnimator mUnlockAlphaIn = null;

    ObjectAnimator mBlurAlphaIn = null;
    ObjectAnimator mBlackAlphaIn = null;

    ObjectAnimator mUnlockScaleXIn = null;
    ObjectAnimator mUnlockScaleYIn = null;

    ObjectAnimator mSliderAlphaOut = null;

    /**
     * Filled by buildAnimators and scrubbed by events 11, 12 and 13 according to the reported drag
     * ratio.
     */
    private List<ObjectAnimator> mScrollAnimators = new ArrayList<ObjectAnimator>();

    /**
     * Moves every unlock animator to the given play time.
     */
    static void setUnlockPlayTime(LockScreenManager manager, int playTime) {
        // Scrubs each collected animator to the same position, e.g. 250 puts the panel at alpha
        // 0.5 and scale 0.9.
        for (ObjectAnimator anim : manager.mUnlockAnimators) {
            anim.setCurrentPlayTime(playTime);
        }
    }

    /**
     * Collects the animators that fade the unlock panel in.
     */
    static void collectUnlockAnimators(LockScreenManager manager) {
        // Refills the list each time, because the mask animators depend on whether notifications
        // exist when the call is made. With notifications the masks are already visible, so only
        // the panel and slider animators are collected.
        if (manager.mUnlockAnimators != null) {
            manager.mUnlockAnimators.clear();
        }
        if (manager.mNotificationPanel != null && manager.mNotificationPanel.hasNotifications()) {
            manager.mUnlockAnimators.add(manager.mUnlockAlphaIn);
            manager.mUnlockAnimators.add(manager.mUnlockScaleXIn);
            manager.mUnlockAnimators.add(manager.mUnlockScaleYIn);
            manager.mUnlockAnimators.add(manager.mSliderAlphaOut);
        } else {
            manager.mUnlockAnimators.add(manager.mUnlockAlphaIn);
            manager.mUnlockAnimators.add(manager.mUnlockScaleXIn);
            manager.mUnlockAnimators.add(manager.mUnlockScaleYIn);
            manager.mUnlockAnimators.add(manager.mBlurAlphaIn);
            manager.mUnlockAnimators.add(manager.mBlackAlphaIn);
            manager.mUnlockAnimators.add(manager.mSliderAlphaOut);
        }
        // Only one end listener is kept on the panel fade-in, so repeated collection does not
        // stack handlers.
        manager.mUnlockAlphaIn.removeAllListeners();
        manager.mUnlockAlphaIn.addListener(new SliderHideListener(manager));
    }

    /**
     * Collects the animators driven by the scroll progress.
     */
    final void buildAnimators() {
        // Same choice as collectUnlockAnimators but for mScrollAnimators: mask fades are added
        // only when no notifications keep the masks shown.
        if (mScrollAnimators != null) {
            mScrollAnimators.clear();
        }
        if (mNotificationPanel != null && mNotificationPanel.hasNotifications()) {
            mScrollAnimators.add(mUnlockAlphaIn);
            mScrollAnimators.add(mUnlockScaleXIn);
            mScrollAnimators.add(mUnlockScaleYIn);
            mScrollAnimators.add(mSliderAlphaOut);
        } else {
            mScrollAnimators.add(mUnlockAlphaIn);
            mScrollAnimators.add(mUnlockScaleXIn);
            mScrollAnimators.add(mUnlockScaleYIn);
            mScrollAnimators.add(mSliderAlphaOut);

            mScrollAnimators.add(mBlurAlphaIn);
            mScrollAnimators.add(mBlackAlphaIn);
        }
        mUnlockAlphaIn.removeAllListeners();
        mUnlockAlphaIn.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animation) {
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
            }

            // Once the panel has fully faded in, the slider is hidden and its fade-out rewound to
            // 0, so the slider is at full alpha when it is shown again.
            @Override
            public final void onAnimationEnd(Animator animation) {
                mSlider.setVisibility(View.GONE);
                mSliderAlphaOut.setCurrentPlayTime(0);
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * Each animator is moved to the given time without being started, which sets its property
     * directly for that point of the drag.
     */
    private void setScrollProgress(int currProgress) {
        for (ObjectAnimator anim : mScrollAnimators) {
            anim.setCurrentPlayTime(currProgress);
        }
    }

    /**
     * Dispatches on event.code. Code 1 is a finished unlock, 4 a freeze, 6 and 7 missing voice or
     * camera permission, 10 shows the panel at once, 11 follows a drag, 12 goes back to the
     * slider, and 13 completes a drag.
     */
    public final void onEventMainThread(AnimationEvent event) {
        if (event.code == 1) {
            // The overlay is removed through the handler instead of directly.
            mHandler.sendEmptyMessage(2);
            if (mUnlockController != null) {
                mUnlockController.onPause();
            }

            // For lock type 4 a follow-up event 8 is posted from a new thread, so it is delivered
            // after this handler returns rather than inside it.
            if (mPreferences.getLockType() == 4) {
                new Thread() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new AnimationEvent(8));
                    }
                }.start();
            }
            mUnlocked = true;
        } else if (event.code == 2) {
            LockerLog.debug("MESSAGE_BACK_TO_SCREEN");
        } else if (event.code == 4) {
            // Passing true fades the countdown frame in from 0.3 alpha over 800 ms.
            updateFrozenState(true);
            LockerLog.debug("MESSAGE_FROZEN_SCREEN");
            if (mUnlockController != null) {
                mUnlockController.onPause();
            }
        } else if (event.code == 6) {
            LockerLog.debugWithTag("jdoe", "MESSAGE_VOICE_LOCK_PERM_NONE");
            // The argument selects the message: 3 asks for the recording permission, anything else
            // asks for the camera.
            showPermissionTip(3);
        } else if (event.code == 7) {
            LockerLog.debugWithTag("jdoe", "MESSAGE_CAMERA_LOCK_PERM_NONE");
            showPermissionTip(4);
        } else if (event.code == 10) {
            LockerLog.debug("MESSAGE_UNLOCK_SHOW");

            // Forces the masks to full alpha first, since an earlier fade-out may have left them
            // at 0 while still visible.
            mSlider.setVisibility(View.GONE);
            mBlackMask.setVisibility(View.VISIBLE);
            mBlurMask.setVisibility(View.VISIBLE);

            ViewHelper.setAlpha(mBlackMask, 1);
            ViewHelper.setAlpha(mBlurMask, 1);

            // The unlock controller is resumed only when the panel actually becomes visible, which
            // keeps onResume and onPause paired.
            if (mUnlockMain.getVisibility() != View.VISIBLE) {
                mUnlockMain.setVisibility(View.VISIBLE);
                mUnlockController.onResume();
            }

            LockerLog.debug("clickEnterUnLockShow");

            // Plays only the panel fade and scale in real time; the masks were already set to full
            // above.
            AnimatorSet set = new AnimatorSet();
            set.playTogether(mUnlockAlphaIn, mUnlockScaleXIn,
                    mUnlockScaleYIn);
            set.start();
        } else if (event.code == 11) {
            // Lock type 0 ignores all drag events 11 to 13.
            if (mPreferences.getLockType() == 0) {
                return;
            }
            mBlackMask.setVisibility(View.VISIBLE);
            mBlurMask.setVisibility(View.VISIBLE);

            // The ratio of the drag maps to play time, e.g. a ratio of 0.4 gives 200 ms, so the
            // panel is at alpha 0.4 and scale 0.88.
            int currProgress = (int) (mProgressSpan * event.ratio);
            LockerLog.debug("currProgress:" + currProgress + ",");
            if (mUnlockMain.getVisibility() != View.VISIBLE) {
                mUnlockMain.setVisibility(View.VISIBLE);
                mUnlockController.onResume();
                // Animators are collected only on the first drag event that reveals the panel;
                // later events reuse the list.
                buildAnimators();
            }
            setScrollProgress(currProgress);
        } else if (event.code == 12) {
            if (mPreferences.getLockType() == 0) {
                return;
            }
            LockerLog.debug("MESSAGE_UNLOCK_FASTAPP_BACK ");
            mUnlockController.onPause();
            // Rewinding to 0 puts the panel at its start values, and the explicit alphas below
            // then return the masks and panel to 1 before they are hidden.
            setScrollProgress(0);

            mUnlockMain.setVisibility(View.GONE);

            ViewHelper.setAlpha(mBlurMask, 1);
            ViewHelper.setAlpha(mBlackMask, 1);
            ViewHelper.setAlpha(mUnlockMain, 1);
            // These calls act only below API 11.
            setViewVisibleAlpha(false, mBlurMask);
            setViewVisibleAlpha(false, mBlackMask);
            setViewVisibleAlpha(false, mUnlockMain);
            if (mNotificationPanel != null && mNotificationPanel.hasNotifications()) {
                mBlurMask.setVisibility(View.VISIBLE);
                mBlackMask.setVisibility(View.VISIBLE);
            } else {
                mBlurMask.setVisibility(View.GONE);
                mBlackMask.setVisibility(View.GONE);
            }
        } else if (event.code == 13) {
            if (mPreferences.getLockType() == 0) {
                return;
            }
            int currProgress = (int) (mProgressSpan * event.ratio);

            // Negative ratios are clamped here so the animators never get a negative play time.
            if (currProgress < 0) {
                currProgress = 0;
            }
            mSlider.setVisibility(View.GONE);
            mBlurMask.setVisibility(View.VISIBLE);
            mBlackMask.setVisibility(View.VISIBLE);
            if (mUnlockMain.getVisibility() != View.VISIBLE) {
                mUnlockMain.setVisibility(View.VISIBLE);
                mUnlockController.onResume();
            }

            LockerLog.debug("currProgress:" + currProgress);

            // On API 11 and above each scroll animator is started and jumped to the clamped
            // position, so it plays from that point to its end.
            if(Build.VERSION.SDK_INT > 10) {
                for (ObjectAnimator anim : mScrollAnimators) {
                    anim.start();
                    anim.setCurrentPlayTime(currProgress);
                }
            }
            // Below API 11 this zeroes the slider alpha; on newer levels it does nothing.
            setViewVisibleAlpha(false, mSlider);
        }
    }

    /**
     * Closes the drawer only if one was bound and its panel is open.
     */
    public final void dismissDrawer() {
        if (mDrawerManager != null && mDrawerManager.isPanelOpen()) {
            mDrawerManager.closePanel();
        }
    }

    /**
     * Code 1 is a countdown tick and refreshes the text through the handler, 2 ends the freeze,
     * and 3 reloads the blurred wallpaper.
     */
    public final void onEventMainThread(SwitchEvent event) {
        if (event.code == 1) {
            LockerLog.debug("MSG_REVERT_TIME_ING");
            mHandler.sendEmptyMessage(3);
        } else if (event.code == 2) {
            LockerLog.debug("MSG_REVERT_TIME_FINISH");

            // After a freeze the panel is shown directly rather than the slider, and the countdown
            // reference is dropped so the next freeze creates a new one.
            mFrozenFrame.setVisibility(View.GONE);
            mUnlockMain.setVisibility(View.VISIBLE);
            mSlider.setVisibility(View.GONE);
            setViewVisibleAlpha(false, mFrozenFrame);
            setViewVisibleAlpha(true, mUnlockMain);
            mFrozenHelper = null;
            mUnlockController.onResume();
        } else if (event.code == 3) {
            // The instance call comes first, as in showLockView, before reading the static blurred
            // bitmap.
            LockWallpaperManager.getInstance(mAppContext);
            mBlurBitmap = LockWallpaperManager.getBlurredScreenBitmap();
            if (mBlurBitmap != null) {
                mBlurMask.setImageBitmap(mBlurBitmap);
            }
        }
    }

    /**
     * Derives the screen from the stored frozen time: any value above zero counts as frozen. The
     * frozen branch hides the panel and slider but keeps both masks visible behind the countdown
     * frame.
     */
    private void updateFrozenState(boolean withAni) {
        final boolean frozen = mPreferences.getScreenFrozenTime() > 0;
        if (frozen) {
            mFrozenFrame.setVisibility(View.VISIBLE);
            mUnlockMain.setVisibility(View.GONE);
            setViewVisibleAlpha(false, mUnlockMain);
            mSlider.setVisibility(View.GONE);
            mBlurMask.setVisibility(View.VISIBLE);
            mBlackMask.setVisibility(View.VISIBLE);
            if (withAni) {
                ViewHelper.setAlpha(mFrozenFrame, 0.3f);
                // Starts the fade only when withAni is true; the initial call from showLockView
                // passes false.
                ViewPropertyAnimator.animate(mFrozenFrame).alpha(1.0f).setDuration(800);
            }
            if (mFrozenHelper == null) {
                mFrozenHelper = new FrozenCountDown(mAppContext);
            }
        } else {
            // a countdown that ended while the lock view was hidden has posted its end to nobody
            mFrozenHelper = null;
            mFrozenFrame.setVisibility(View.GONE);
            mUnlockMain.setVisibility(View.GONE);
            // In the unfrozen state the slider is the visible surface and the unlock panel stays
            // hidden until a drag or event reveals it.
            mSlider.setVisibility(View.VISIBLE);

            if (mNotificationPanel != null && mNotificationPanel.hasNotifications()) {
                mBlurMask.setVisibility(View.VISIBLE);
                mBlackMask.setVisibility(View.VISIBLE);
            } else {
                mBlurMask.setVisibility(View.GONE);
                mBlackMask.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Code 1 shows both masks unconditionally, while code 2 leaves them visible only if
     * notifications exist.
     */
    public final void onEventMainThread(CodeEvent event) {
        if (event.code == 1) {
            mBlurMask.setVisibility(View.VISIBLE);
            mBlackMask.setVisibility(View.VISIBLE);
        } else if (event.code == 2) {
            if (mNotificationPanel != null && mNotificationPanel.hasNotifications()) {
                mBlurMask.setVisibility(View.VISIBLE);
                mBlackMask.setVisibility(View.VISIBLE);
            } else {
                mBlurMask.setVisibility(View.GONE);
                mBlackMask.setVisibility(View.GONE);
            }
        }
    }

    /**
     * At most one tip is shown at a time: the flag is set after addView and cleared when the tip
     * is dismissed.
     */
    private synchronized void showPermissionTip(int type) {
        if (mHasPermissionTip) {
            return;
        }
        LockerLog.debugWithTag("jdoe", "showPermRefuzeTip");
        mPermissionTip = new PermissionTipView(mAppContext);
        mPermissionTip.setFocusable(true);
        mPermissionTip.setFocusableInTouchMode(true);
        mPermissionTip.requestFocus();
        if (type == 3) {  // voice
            mPermissionTip.setMessage(mAppContext.getString(R.string.voice_need_record));
        } else {          // face
            mPermissionTip.setMessage(mAppContext.getString(R.string.face_need_camera));
        }
        mPermissionTip.showMidButton(mAppContext.getString(R.string.permission_tip), new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                dismissPermissionTip();
            }
        });
        // The tip is 75% of the display width, e.g. 810 px on a 1080 px wide screen, with its
        // height taken from its content.
        int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        wmParams.width = (int) (screenWidth * 0.75);
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowManager.addView(mPermissionTip, wmParams);
        mHasPermissionTip = true;
    }

    /**
     * The unlock panel is switched to the number pad even when no tip view exists, since that call
     * sits outside the null check.
     */
    private synchronized void dismissPermissionTip() {
        try {
            LockerLog.debugWithTag("jdoe", "dismissPermNoneTip");
            if (mPermissionTip != null) {
                LockerLog.debugWithTag("jdoe", "remove");
                mWindowManager.removeView(mPermissionTip);
                mHasPermissionTip = false;
            }
            mUnlockController.switchToNumberPad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same test as updateFrozenState, read fresh from preferences on each call.
     */
    public final boolean isFrozen() {
        return mPreferences.getScreenFrozenTime() > 0;
    }

    /**
     * Acts only below API 11, setting alpha to 1 or 0; on API 11 and above it does nothing and
     * visibility alone decides.
     */
    public static void setViewVisibleAlpha(boolean visible, View target) {
        if (Build.VERSION.SDK_INT < 11) {
            if (visible) {
                ViewHelper.setAlpha(target, 1f);
            } else {
                ViewHelper.setAlpha(target, 0f);
            }
        }
    }

    /**
     * Touch handler on the whole lock view. A leftward drag of up to a quarter of the view width
     * scrubs the "Left" animators from 0 to 500 ms, and the release either completes that return
     * to the slider or snaps back to the unlock panel.
     */
    final class SlideTouchListener implements View.OnTouchListener {

        private int mDownX = 0;

        private int mCurrentX = 0;

        private int mDiffX = 0;

        /**
         * Replaced on each ACTION_DOWN by a quarter of the view width; the initial value only
         * lasts until the first touch.
         */
        private float mMaxScroll = 1080.0f;

        private VelocityTracker mVelocityTracker;

        private int mCurProgress = 0;

        private int mStartOffset = 0;

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            // While frozen every touch is consumed and ignored, so no drag can reveal or hide the
            // panel.
            if (isFrozen()) {
                return true;
            }

            int act = event.getAction();
            float eventX = event.getX();
            switch (act) {
                case MotionEvent.ACTION_DOWN:
                    LockerLog.debug("buildLeftScrollAnimatjion");

                    // The list is rebuilt on every press, because whether the masks are animated
                    // depends on the notifications present at that moment.
                    if (mLeftScrollAnimators != null) {
                        mLeftScrollAnimators.clear();
                    }

                    if (mNotificationPanel != null && mNotificationPanel.hasNotifications()) {
                        mLeftScrollAnimators.add(mLeftScaleXOut);
                        mLeftScrollAnimators.add(mLeftScaleYOut);
                        mLeftScrollAnimators.add(mLeftAlphaOut);
                        mLeftScrollAnimators.add(mLeftSliderAlphaIn);
                    } else {
                        mLeftScrollAnimators.add(mLeftScaleXOut);
                        mLeftScrollAnimators.add(mLeftScaleYOut);
                        mLeftScrollAnimators.add(mLeftAlphaOut);
                        mLeftScrollAnimators.add(mLeftSliderAlphaIn);
                        mLeftScrollAnimators.add(mLeftBlackAlphaOut);
                        mLeftScrollAnimators.add(mLeftBlurAlphaOut);
                    }

                    // Only one end listener stays on the leading animator, so repeated presses do
                    // not stack handlers.
                    mLeftScaleXOut.removeAllListeners();
                    mLeftScaleXOut.addListener(new AnimatorEndListener(LockScreenManager.this));
                    mDownX = (int) event.getX();
                    // e.g. a 1080 px wide view gives a threshold of 270 px.
                    mMaxScroll = view.getWidth() / 4.0f;
                    // Truncating getX toward zero makes this 0 for any non-negative x.
                    mStartOffset = (int) (mDownX - eventX);
                    LockerLog.debug("ACTION_DOWN mMaxScroll:" + mMaxScroll + ",view.getWidth():" + view.getWidth());

                    // A tracker is obtained only when none is held; ACTION_UP recycles it and sets
                    // it back to null.
                    if (mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(event);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    mCurrentX = (int) event.getX();

                    mDiffX = mCurrentX - mDownX;

                    LockerLog.debug("mDiffX：" + mDiffX);
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                    }
                    // Only leftward drags shorter than the threshold are scrubbed, e.g. -135 px of
                    // 270 gives 0.5 and a play time of 250, leaving the panel at scale 0.9 and
                    // alpha 0.5.
                    if (mDiffX > -mMaxScroll && mDiffX < 0) {
                        mSlider.setVisibility(View.VISIBLE);

                        ViewHelper.setAlpha(mSlider, 1);
                        //向左滑时，取mDiffX绝对值，与mMaxScroll相比得出进度
                        float percent = Math.abs(mDiffX) / mMaxScroll;

                        LockerLog.debug("percent：" + percent);
                        mCurProgress = (int) (percent * mProgressSpan);
                        LockerLog.debug("curProgress：" + mCurProgress);

                        LockerLog.debug("startLeftScrollAnimation");
                        for (ObjectAnimator anim : mLeftScrollAnimators) {
                            anim.setCurrentPlayTime(mCurProgress);
                        }
                    }
                    // Offset of the slider content: the leftward distance minus half the view
                    // width, e.g. a 300 px drag on a 1080 px view gives -240.
                    int delta = (int) (mDownX - eventX - view
                            .getWidth() / 2);
                    LockerLog.debug("*******delta：" + delta + ",delta-mDelta:" + (mStartOffset - delta));
                    // With mStartOffset at 0 this scrolls the slider only while delta is zero or
                    // below, which means the drag has not yet passed half the view width.
                    if (mStartOffset - delta >= 0) {
                        mSlider.scrollTo(delta, 0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mCurrentX = (int) event.getX();
                    mDiffX = mCurrentX - mDownX;
                    float velocity = 0.0f;
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                        // Units of 1000 give pixels per second, and a negative X velocity means a
                        // leftward fling.
                        mVelocityTracker.computeCurrentVelocity(1000);
                        velocity = mVelocityTracker.getXVelocity();
                    }
                    LockerLog.debug("velocity:" + velocity + ",Math.abs(mDiffX):" + Math.abs(mDiffX));
                    // A leftward release commits when it covered the full threshold or was flung
                    // faster than 3000 px per second.
                    if (mDiffX < 0 && (Math.abs(mDiffX) >= mMaxScroll || velocity <= -3000)) {
                        mSlider.setVisibility(View.VISIBLE);
                        mUnlockMain.setVisibility(View.GONE);
                        mUnlockController.onPause();
                        LockerLog.debug("doLeftScrollAnimation");

                        // Each animator is started and jumped to 500, its full duration, so it
                        // finishes at once at the slider state.
                        for (ObjectAnimator anim : mLeftScrollAnimators) {
                            anim.start();
                            anim.setCurrentPlayTime(500);
                        }
                        // Reset to the slider state only when no freeze is running; while frozen
                        // the countdown frame keeps control.
                        if (mPreferences.getScreenFrozenTime() <= 0) {
                            mFrozenFrame.setVisibility(View.GONE);
                            mUnlockMain.setVisibility(View.GONE);
                            setViewVisibleAlpha(false, mUnlockMain);

                            //设置lockview可见
                            mSlider.setVisibility(View.VISIBLE);
                            if (mNotificationPanel != null && mNotificationPanel.hasNotifications()) {
                                mBlurMask.setVisibility(View.VISIBLE);
                                mBlackMask.setVisibility(View.VISIBLE);
                            } else {
                                mBlurMask.setVisibility(View.GONE);
                                mBlackMask.setVisibility(View.GONE);
                            }
                            //复原手势解锁界面
                            mSlider.settle();
                            if (mUnlockController != null) {
                                mUnlockController.onPause();
                            }
                        }
                    } else if (mDiffX < 0 && Math.abs(mDiffX) < mMaxScroll) {
                        LockerLog.debug("go to org");
                        for (ObjectAnimator anim : mLeftScrollAnimators) {
                            anim.setCurrentPlayTime(0);
                        }

                        if (mUnlockMain.getVisibility() != View.VISIBLE) {
                            mUnlockMain.setVisibility(View.VISIBLE);
                            mUnlockController.onResume();
                        }
                        ViewHelper.setAlpha(mSlider, 1);
                        ViewHelper.setScaleX(mUnlockMain, 1);
                        ViewHelper.setScaleY(mUnlockMain, 1);
                        ViewHelper.setAlpha(mUnlockMain, 1);
                        mSlider.smoothScrollBy(-view.getWidth());
                        mSlider.setVisibility(View.GONE);
                        mBlurMask.setVisibility(View.VISIBLE);
                        mBlackMask.setVisibility(View.VISIBLE);
                    }
                    // Cleared and recycled on every release so the next press starts with a new
                    // tracker.
                    if (mVelocityTracker != null) {
                        mVelocityTracker.clear();
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Progress range in milliseconds, equal to the 500 ms duration of every animator, so any ratio
     * times this span is a valid play time.
     */
    private float mProgressSpan = 500;

    private ObjectAnimator mLeftScaleXOut = null;

    private ObjectAnimator mLeftScaleYOut = null;

    private ObjectAnimator mLeftAlphaOut = null;

    private ObjectAnimator mLeftSliderAlphaIn = null;

    private ObjectAnimator mLeftBlurAlphaOut = null;

    private ObjectAnimator mLeftBlackAlphaOut = null;

    /**
     * Filled on each ACTION_DOWN from the "Left" animators, with the mask fades only when no
     * notifications exist.
     */
    private List<ObjectAnimator> mLeftScrollAnimators = new ArrayList<ObjectAnimator>();
}
