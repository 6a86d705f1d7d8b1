/*
 * GridView that lets the user reorder items by long-pressing and dragging. dispatchTouchEvent
 * records the pressed cell, its offsets and a bitmap snapshot, then schedules the long press; the
 * long-press runnable hides the cell and shows the snapshot in a translucent WindowManager
 * overlay. While dragging, onTouchEvent moves the overlay and swaps data through the
 * DragSortAdapter whenever the finger enters another cell. It also animates the shifted cells into
 * place and auto-scrolls near the top or bottom fifth. On release it restores the cell, removes
 * the overlay and calls sortItems; dragPosition and swapEnabled are shared between the touch code
 * and the animation callbacks.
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
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class DragGridView extends GridView {
	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private long longPressDelay = 200;// 长按时间限制，按照实际需求改变
	private int moveX;
	private int moveY;
	private DragSortAdapter dragAdapter;
	private Vibrator vibrator;// 震动器
	private Bitmap dragBitmap; // 拖动item的图像
	/**
	 * After a swap, this is updated in the pre-draw callback, not at the moment of the swap.
	 */
	int dragPosition;// 拖动的位置
	private int rawOffsetX, rawOffsetY;// 当前点与原始点的差值
	private int touchOffsetX, touchOffsetY;// 点击位置与View左边缘边界的差值
	private boolean dragging = false;
	private View dragView = null;// 当前的拖动View
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams; // 用于设置拖动的item位置的参数
	private ImageView dragImage;// 用于创建窗口显示的imageView
	private int statusBarHeight;// 状态栏高度
	private int downX, downY;// 按下时的坐标
	/**
	 * False from a swap until its animation ends, so at most one swap is in progress.
	 */
	boolean swapEnabled = true;
	/**
	 * Bound to the looper of the thread that builds the view; both runnables are posted here.
	 */
	private Handler handler = new Handler();

	// 设置屏幕边缘滚动阈值
	private int scrollUpThreshold;
	private int scrollDownThreshold;

	// 处理长按事件，用于拖动
	private Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			// 这里的任务是实现拖动效果
			dragging = true;
			// 震动器，震动一段时间，给人触屏的感官
			vibrator.vibrate(50);
			// 让被拖动的item消失
			dragView.setVisibility(View.INVISIBLE);
			// 实现窗口部分------start
			windowParams = new WindowManager.LayoutParams();
			windowParams.format = PixelFormat.TRANSLUCENT;
			windowParams.gravity = Gravity.LEFT | Gravity.TOP;
			windowParams.x = downX - touchOffsetX + rawOffsetX;
			// The touch point minus the offset inside the cell gives the cell's top-left corner,
			// rawOffset moves that to screen coordinates, and the status bar height is then
			// subtracted. For example, downX 150, touchOffsetX 30 and rawOffsetX 40 give x = 160.
			windowParams.y = downY - touchOffsetY + rawOffsetY - statusBarHeight;
			windowParams.alpha = 0.55f;
			windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// Not focusable or touchable, so events keep reaching the grid underneath the overlay.
			windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

			dragImage = new ImageView(getContext());
			dragImage.setImageBitmap(dragBitmap);

			windowManager.addView(dragImage, windowParams);
			// 实现窗口部分------end
		}
	};

	// 处理滚动事件
	private Runnable autoScrollRunnable = new Runnable() {

		@Override
		public void run() {
			int speed = 0;
			if (getFirstVisiblePosition() == 0
					|| getLastVisiblePosition() == getCount() - 1) {
				// 移除滚动事件
				handler.removeCallbacks(autoScrollRunnable);
			}

			// moveY is the last drag point from onTouchEvent. Past the bottom or top threshold,
			// the grid scrolls 20 px over 10 ms and the runnable re-posts itself every 25 ms; in
			// between, the chain stops.
			if (moveY > scrollDownThreshold) {
				// 向下滚动
				speed = 20;
				handler.postDelayed(autoScrollRunnable, 25);
			} else if (moveY < scrollUpThreshold) {
				// 向上滚动
				speed = -20;
				handler.postDelayed(autoScrollRunnable, 25);
			} else {
				speed = 0;
				handler.removeCallbacks(autoScrollRunnable);
			}

			smoothScrollBy(speed, 10);
			// 这个方法中2个参数，第一个是每次滚动的距离，
			// 第2个参数是这个距离所花的时长，单位是毫秒
		}

	};

	// 获取状态栏高度
	private static int getStatusBarHeight(Context context) {
		// The cast requires an Activity context. rect.top is 0 when the window has no visible
		// frame yet; the status_bar_height dimension is then read by reflection, and if that fails
		// the height stays 0.
		Rect rect = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		if (statusBarHeight == 0) {
			try {
				Class<?> cls = Class.forName("com.android.internal.R$dimen");
				Object obj = cls.newInstance();
				Field field = cls.getField("status_bar_height");
				int id = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(
						id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		statusBarHeight = getStatusBarHeight(context);
		// 判断是否调用了setNumColumns方法
		if (!numColumnsSet) {
			// numColumnsSet and numColumns have no initializer, so a value stored by the
			// overridden setNumColumns during the superclass constructor survives. AUTO_FIT is
			// used only when no such value was stored.
			numColumns = AUTO_FIT;
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The superclass already holds the adapter when this check fails. Any adapter here must
		// implement DragSortAdapter, or an IllegalStateException is thrown.
		super.setAdapter(adapter);
		if (!(adapter instanceof DragSortAdapter)) {
			throw new IllegalStateException(
					"the adapter must be implements DragGridAdapter");
		}
		dragAdapter = (DragSortAdapter) adapter;
	}

	private int horizontalSpacing;
	private int columnWidth;
	private boolean numColumnsSet;
	int numColumns;

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		numColumnsSet = true;
		this.numColumns = numColumns;
	}

	@Override
	public void setColumnWidth(int columnWidth) {
		super.setColumnWidth(columnWidth);
		this.columnWidth = columnWidth;
	}

	@Override
	public void setHorizontalSpacing(int horizontalSpacing) {
		super.setHorizontalSpacing(horizontalSpacing);
		this.horizontalSpacing = horizontalSpacing;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Estimates the column count once, since numColumns is overwritten with the estimate and
		// later measures skip this block. The swap animation uses this count to detect row ends.
		if (numColumns == AUTO_FIT) {
			int estimatedColumnCount = 1;
			if (columnWidth > 0) {
				// 估算可放置的列数
				int gridWidth = Math.max(MeasureSpec.getSize(widthMeasureSpec)
						- getPaddingLeft() - getPaddingRight(), 0);
				int fitCount = gridWidth / columnWidth;
				if (fitCount > 0) {
					// Drops columns until the columns plus the gaps fit. With width 1000, column
					// width 200 and spacing 20: 5 columns need 1080, too wide; 4 need 860, so the
					// count is 4. A width under one column gives fitCount 0, and the estimate
					// stays 1.
					while (fitCount != 1) {
						if (columnWidth * fitCount
								+ ((fitCount - 1) * horizontalSpacing) > gridWidth) {
							--fitCount;
						} else {
							break;
						}
					}
					estimatedColumnCount = fitCount;
				}
			} else {
				// 异常设为2
				estimatedColumnCount = 2;
			}
			numColumns = estimatedColumnCount;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			// 按下位置对应的item
			dragPosition = pointToPosition(downX, downY);
			// A press outside every item schedules nothing and leaves dragView from the earlier
			// gesture. Otherwise the long press is posted before dragView is set, which works
			// because the runnable runs later on the same thread.
			if (dragPosition == AdapterView.INVALID_POSITION) {
				break;
			}
			// 使用Handler延迟提交长按事件
			handler.postDelayed(longPressRunnable, longPressDelay);
			// 在按下的位置获取item对象
			dragView = getChildAt(dragPosition - getFirstVisiblePosition());
			// 按下时的item对象与点击位置的边界的差值。之所以要求差值，就是为了在调整item位置时候保持点击位置不变
			touchOffsetY = downY - dragView.getTop();
			touchOffsetX = downX - dragView.getLeft();
			// 屏幕坐标与控件内坐标的差值
			rawOffsetY = (int) (ev.getRawY() - downY);
			rawOffsetX = (int) (ev.getRawX() - downX);
			// 设置滚动的阈值为高度的1/5
			scrollUpThreshold = getHeight() / 5;
			// A height of 1000 gives thresholds of 200 and 800 for autoScrollRunnable.
			scrollDownThreshold = getHeight() * 4 / 5;

			// The snapshot is taken at press time, so the overlay has an image as soon as the long
			// press fires.
			dragView.setDrawingCacheEnabled(true);
			dragBitmap = Bitmap.createBitmap(dragView.getDrawingCache());
			dragView.destroyDrawingCache();

			break;
		case MotionEvent.ACTION_MOVE:
			// 在这里简单将手指移动出子View移除longPressRunnable即可
			int x = (int) ev.getX();
			int y = (int) ev.getY();

			// Cell bounds are in grid coordinates, like x and y. Leaving them cancels a pending
			// long press but does not end a drag already in progress.
			boolean outside = dragView == null
					|| x < dragView.getLeft()
					|| x > dragView.getLeft() + dragView.getWidth()
					|| y < dragView.getTop()
					|| y > dragView.getTop() + dragView.getHeight();

			if (outside) {
				handler.removeCallbacks(longPressRunnable);
			}

			break;
		// A cancel (a parent took the gesture) ends the press like an up.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// 清楚掉Handler，避免长按事件发生
			handler.removeCallbacks(longPressRunnable);
			handler.removeCallbacks(autoScrollRunnable);

			break;

		}
		// Every event still goes through normal dispatch, so onTouchEvent sees the same stream.
		return super.dispatchTouchEvent(ev);
	}

	// 实现拖动效果 并且进行数据交换后的动画
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Once dragging, every event is consumed, so the GridView's own scrolling and clicks are
		// skipped.
		if (dragging && dragImage != null) {
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				// 不论手指移动到哪里，都需要更新窗口的位置
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();

				windowParams.x = moveX - touchOffsetX + rawOffsetX;
				windowParams.y = moveY - touchOffsetY + rawOffsetY
						- statusBarHeight;

				windowManager.updateViewLayout(dragImage, windowParams); // 时时移动

				// A swap needs this cell to be valid, to differ from dragPosition, and no earlier
				// swap may still be pending.
				int scrollPosition = pointToPosition(moveX, moveY);

				// 位置变化且不在动画过程中时，进行数据交换
				if (scrollPosition != dragPosition
						&& scrollPosition != AdapterView.INVALID_POSITION
						&& swapEnabled) {

					// 直接进行数据交换
					dragAdapter.moveItem(dragPosition, scrollPosition);
					// The new position goes to setHiddenPosition; on release it is reset to
					// INVALID_POSITION.
					dragAdapter.setHiddenPosition(scrollPosition);
					// No further swap until this one's animation ends and dragPosition is updated.
					swapEnabled = false;

					final ViewTreeObserver observer = getViewTreeObserver();
					// Runs once, after the adapter change is laid out but before drawing. Each
					// cell therefore already shows its new item and is animated from the slot that
					// item came from.
					observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							observer.removeOnPreDrawListener(this);
							int offset = getFirstVisiblePosition();
							int currentPosition = dragPosition;
							int itemPos = scrollPosition;
							boolean isFront = itemPos > currentPosition;
							List<Animator> animators = new LinkedList<Animator>();
							// Moving forward, each cell from dragPosition up to the target
							// received the item from one slot later, so it slides in from the
							// right. A last-column cell came from the next row's first column;
							// with 5 columns and a width of 100, position 4 starts at x -400 and y
							// +height.
							if (isFront) {
								for (int position = currentPosition; position < itemPos; position++) {
									View itemView = getChildAt(position
											- offset);

									if ((position + 1) % numColumns == 0) {
										// 项目位于行尾时
										animators.add(createTranslateAnimator(
												itemView, -itemView.getWidth()
														* (numColumns - 1), 0,
												itemView.getHeight(), 0));
									} else {
										// 项目不位于行尾时
										animators.add(createTranslateAnimator(
												itemView, itemView.getWidth(),
												0, 0, 0));
									}
								}
							} else {
								// Moving backward mirrors this: cells slide in from the left, and
								// a first-column cell comes from the previous row's last column,
								// one row up.
								for (int position = currentPosition; position > itemPos; position--) {
									View itemView = getChildAt(position
											- offset);
									if ((position + numColumns) % numColumns == 0) {
										animators.add(createTranslateAnimator(
												itemView, itemView.getWidth()
														* (numColumns - 1), 0,
												-itemView.getHeight(), 0));
									} else {
										animators.add(createTranslateAnimator(
												itemView, -itemView.getWidth(),
												0, 0, 0));
									}
								}

							}

							AnimatorSet animSet = new AnimatorSet();
							animSet.playTogether(animators);
							animSet.setDuration(300);
							animSet.setInterpolator(new AccelerateDecelerateInterpolator());
							// onAnimationStart clears swapEnabled again, and onAnimationEnd allows
							// the next swap once the 300 ms set finishes.
							animSet.addListener(new AnimatorListenerAdapter() {
								// 在动画启动时防止数据交换
								@Override
								public void onAnimationStart(Animator animation) {
									swapEnabled = false;
								}

								// 在动画结束时再允许进行数据交换
								@Override
								public void onAnimationEnd(Animator animation) {
									swapEnabled = true;
								}
							});
							animSet.start();
							// 更新当前拖动view的位置
							dragPosition = itemPos;

							return true;
						}
					});
				}

				// Restarted on every move, so only one chain runs. The runnable itself decides whether
				// to keep scrolling.
				handler.removeCallbacks(autoScrollRunnable);
				handler.post(autoScrollRunnable);

				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// dragPosition reflects the last applied swap, so this shows the cell where the
				// item now sits; a null child, such as a scrolled-off cell, is skipped.
				int pos = dragPosition - getFirstVisiblePosition();
				View moveView = getChildAt(pos);
				if (moveView != null) {
					moveView.setVisibility(View.VISIBLE);
				}
				dragAdapter.setHiddenPosition(AdapterView.INVALID_POSITION);
				// 解除窗口的锁定部分------start
				if (dragImage != null) {
					windowManager.removeView(dragImage);
					dragImage = null;
				}
				// 解除窗口的锁定部分------end
				dragAdapter.sortItems();
				// sortItems has already run with the overlay gone; clearing dragging returns later
				// events to normal GridView handling.
				dragging = false;

				break;

			default:
				break;
			}
			return true;

		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Builds, without starting it, a set that moves the view's translation from the given offsets
	 * to the targets on both axes. The duration and interpolator come from the enclosing set.
	 */
	static AnimatorSet createTranslateAnimator(View view, float fromXDelta,
			float toXDelta, float fromYDelta, float toYDelta) {
		AnimatorSet animSet = new AnimatorSet();
		ObjectAnimator translateX = ObjectAnimator.ofFloat(view,
				"translationX", fromXDelta, toXDelta);
		ObjectAnimator translateY = ObjectAnimator.ofFloat(view,
				"translationY", fromYDelta, toYDelta);
		animSet.playTogether(translateX, translateY);
		return animSet;

	}

}
