/*
 * Lets the user long-press one child of this layout and drag a translucent copy of it across the
 * screen. A down on a child whose index matches some item's postion snapshots that child into a
 * bitmap and schedules longPressRunnable. When the runnable fires, it hides the child and adds the
 * copy as a separate window through WindowManager. Move events reposition that window and, over
 * child 0 or 1, animate horizontal swaps; canSwap blocks new swaps while one runs. Up or cancel
 * removes the copy and shows the child again. The caller must fill items before touches, or no
 * drag can start.
 */
package com.baidu.locker.faster;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.LinkedList;
import java.util.List;

public class DragView extends RelativeLayout {

	/**
	 * Milliseconds a press must last before dragging begins.
	 */
	private long longPressDelay = 200;
	private boolean dragging = false;
	private View dragChild = null;

	private Context context;
	private Bitmap dragBitmap;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private ImageView dragImage;
	private Vibrator vibrator;
	private Handler handler = new Handler();

	private int statusBarHeight;
	/**
	 * Screen position minus local position at the down event; adding it converts layout
	 * coordinates to screen coordinates.
	 */
	private int dragOffsetX;
	private int dragOffsetY;
	/**
	 * Where the finger sits inside the pressed child.
	 */
	private int touchOffsetX;
	private int touchOffsetY;

	private int downX;
	private int downY;
	private int moveX;
	private int moveY;
	/**
	 * Press duration plus tap timeout, used only on release to tell a short tap from a longer
	 * press.
	 */
	private int longPressTimeout;
	private int dragPosition;

	List<AppInfo> items = null;
	List<View> childViews = null;
	private DragListener callback;
	/**
	 * Cleared while a swap animation set runs.
	 */
	boolean canSwap = true;

	public interface DragListener {
	}

	public DragView(Context context) {
		super(context);
		init(context);
	}

	public DragView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		statusBarHeight = getStatusBarHeight(context);
		longPressTimeout = ViewConfiguration.getPressedStateDuration()
				+ ViewConfiguration.getTapTimeout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			downY = (int) event.getY();
			dragPosition = findChildAt(downX, downY);
			if (dragPosition == -1) {
				return super.onTouchEvent(event);
			}
            
			int position = dragPosition;
			boolean isEnable = true;
			// The loop breaks on the first match, so isEnable ends true only if some item's
			// postion equals the touched index. With postion values 0 to 3, touching child 5
			// leaves it false.
			if(items == null || items.size() == 0){
				isEnable = false;
			}else{
				for (AppInfo appInfo : items) {
					if(appInfo != null &&
							appInfo.postion == position){
						isEnable = true;
						break;
					}else{
						isEnable = false;
					}
				}
			}
			//占位符不能拖拽
			if(!isEnable){
				return super.onTouchEvent(event);
			}

			// Dragging starts only if the finger stays down for longPressDelay without leaving the
			// child.
			handler.postDelayed(longPressRunnable, longPressDelay);
			dragChild = getChildAt(dragPosition);
			// Example: a child at left 100, top 50, with a down at (130, 70) and raw (230, 370),
			// gives touch offset (30, 20) and drag offset (100, 300). The copy's x is then 130 -
			// 30 + 100 = 200, the child's left edge on screen.
			touchOffsetY = downY - dragChild.getTop();
			touchOffsetX = downX - dragChild.getLeft();
			dragOffsetY = (int) (event.getRawY() - downY);
			dragOffsetX = (int) (event.getRawX() - downX);

			dragChild.setDrawingCacheEnabled(true);
			// Copies the cache bitmap so it stays valid after destroyDrawingCache.
			dragBitmap = Bitmap.createBitmap(dragChild.getDrawingCache());
			dragChild.destroyDrawingCache();
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = (int) event.getX();
			moveY = (int) event.getY();
			// True only after longPressRunnable has run.
			if (dragging && dragImage != null) {
				
				int x = moveX;
				int y = moveY;
				layoutParams.x = x - touchOffsetX + dragOffsetX;
				layoutParams.y = y - touchOffsetY + dragOffsetY - statusBarHeight;
				windowManager.updateViewLayout(dragImage, layoutParams);
				
				List<Animator> animatorList = new LinkedList<Animator>();

				// The dragged child is INVISIBLE by now and findChildAt skips it, so this finds
				// the other child under the finger.
				int tempPosition = findChildAt(x, y);
				if (tempPosition != dragPosition && tempPosition != -1) {
					// 防止鬼畜现象
					if (!canSwap) {

					} else {
						System.out.println("tempPosition = " + tempPosition);
						View tmpChild = getChildAt(tempPosition);

						int tmpLel = tmpChild.getLeft();
						int dragLeft = dragChild.getLeft();
						System.out.println("tmpLef = " + tmpLel + ":dragLeft = "
								+ dragLeft);
						// Only targets at index 0 or 1 get animations; for any other index the set
						// below starts empty.
						if (tempPosition == 0) {
							animatorList.add(createTranslateAnimator(tmpChild,
									tmpChild.getLeft(), dragChild.getLeft(), 0,
									0));

							animatorList.add(createTranslateAnimator(
									dragChild, 0, -dragChild.getLeft(), 0, 0));

						} else if (tempPosition == 1) {
							animatorList.add(createTranslateAnimator(tmpChild, 0,
									-tmpChild.getLeft(), 0, 0));
							animatorList.add(createTranslateAnimator(dragChild,
									0, tmpChild.getLeft(), 0, 0));
						}
					}
				}

				// A set is built and started on every move during a drag. Its listener clears
				// canSwap on start and sets it again on end.
				final AnimatorSet setAnimation = new AnimatorSet();
				setAnimation.playTogether(animatorList);
				setAnimation.setDuration(300);
				setAnimation
						.setInterpolator(new AccelerateDecelerateInterpolator());
				setAnimation.addListener(new AnimatorListenerAdapter() {
					
					@Override
					public void onAnimationStart(Animator animation) {
						canSwap = false;

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						canSwap = true;

					}
				});

				setAnimation.start();
				
			}

			// Leaving the pressed child before the delay cancels the pending long press.
			if (!pointInView(dragChild, moveX, moveY)) {
				handler.removeCallbacks(longPressRunnable);
			}
			break;
		// A cancel (a parent took the gesture) ends the press like an up.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			if (dragging && dragImage != null) {
                 
				View child = getChildAt(dragPosition);
				if (child != null) {
					child.setVisibility(View.VISIBLE);

				}
				if(dragChild != null){
					dragChild.setVisibility(View.VISIBLE);
				}

				if (dragImage != null) {
					windowManager.removeView(dragImage);
					dragImage = null;
				}
				dragging = false;
			}
			// Releasing before longPressDelay removes the pending runnable, so no copy is ever
			// added.
			handler.removeCallbacks(longPressRunnable);
			float time = event.getEventTime() - event.getDownTime();
			if (time < longPressTimeout && dragPosition != -1 && callback != null) {
				// short tap: DragListener has nothing to be told
			}
			break;
		default:

			break;
		}
		// Consumes every event that reaches here, so later moves and the up keep arriving. Only a
		// down that misses a draggable child goes to the superclass.
		return true;
	}

	/**
	 * Animates translationX from fromX to toX while translationY stays at 0. The caller sets the
	 * duration and starts the set.
	 */
	private static AnimatorSet createTranslateAnimator(View target,
			float fromX, float toX, float fromY, float toY) {
		ObjectAnimator animX = ObjectAnimator.ofFloat(target, "translationX",
				fromX, toX);
		ObjectAnimator animY = ObjectAnimator.ofFloat(target, "translationY",
				0f, 0f);
		// the temp set
		final AnimatorSet temp = new AnimatorSet();
		temp.playTogether(animX, animY);
		return temp;
	}

	private Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			dragging = true;
			vibrator.vibrate(50);
			dragChild.setVisibility(View.INVISIBLE);
			// Top-left gravity makes x and y absolute offsets. Because the copy is not touchable,
			// touches keep going to this view instead of the copy.
			layoutParams = new WindowManager.LayoutParams();
			layoutParams.format = PixelFormat.TRANSLUCENT;
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			layoutParams.x = downX - touchOffsetX + dragOffsetX;
			layoutParams.y = downY - touchOffsetY + dragOffsetY - statusBarHeight;

			layoutParams.alpha = .55f;
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			dragImage = new ImageView(getContext());
			dragImage.setImageBitmap(dragBitmap);
			windowManager.addView(dragImage, layoutParams);
		}
	};

	/**
	 * Scans from the last child down so the child drawn on top wins. Hit rects are in this
	 * layout's coordinates, like MotionEvent.getX/getY, and -1 means no visible child was hit.
	 */
	private int findChildAt(int x, int y) {

		Rect rect = new Rect();
		int childCount = getChildCount();

		for (int i = childCount - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				child.getHitRect(rect);
				if (rect.contains(x, y)) {
					return i;
				}
			}

		}
		return -1;
	}

	/**
	 * Edges are inclusive and in parent coordinates; a null view gives false.
	 */
	private boolean pointInView(View view, int targetX, int targetY) {
		if (view == null) {
			return false;
		}
		int x = view.getLeft();
		int y = view.getTop();
		int targetWidth = view.getWidth();
		int targetHeight = view.getHeight();
		return targetX >= x && targetX <= x + targetWidth && targetY >= y
				&& targetY <= y + targetHeight;
	}

	/**
	 * Takes the top of the visible display frame. When that is 0, it reads the status_bar_height
	 * dimension by reflection, and it returns 0 if that fails. The context must be an Activity.
	 */
	private static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		Rect rect = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);
		statusBarHeight = rect.top;
		if (statusBarHeight == 0) {
			try {
				Class<?> localClass = Class.forName("com.android.internal.R$dimen");
				Object localObject = localClass.newInstance();
				int dimenId = Integer.parseInt(localClass
						.getField("status_bar_height")
						.get(localObject).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(dimenId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

}
