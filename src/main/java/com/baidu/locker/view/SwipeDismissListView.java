/*
 * A ListView whose rows can be swiped sideways away. DOWN records the touched row and starts a
 * VelocityTracker. MOVE becomes a swipe once the finger passes touch slop horizontally while
 * staying within it vertically, and then drags and fades the row. UP decides by distance or fling
 * speed whether to slide the row out, shrink its height to 0 and report it to the
 * OnDismissCallback, or slide it back. The fields set at DOWN are shared by the later events of
 * the gesture.
 */
package com.baidu.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.locker.util.LockerLog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * ListView支持滑动删除
 *
 * 需要配合OnDismissCallback回调
 */
public class SwipeDismissListView extends ListView {

	private float downX;
	private float downY;
	private int downViewWidth; // 当前拖动View的Width
	private int touchSlop;
	private int maxFlingVelocity;
	private int minFlingVelocity;
	private VelocityTracker velocityTracker;
	protected long animDuration = 150;
	private boolean swiping;
	/**
	 * 拖拽回调接口
	 */
	public interface OnDismissCallback {
		/**
		 * onDismiss Listener
		 * @param dismissPosition
		 * @param isDismissRight
		 */
		void onDismiss(int dismissPosition, boolean isDismissRight);
	}

	/**
	 * 设置DismissListener
	 * @param dismissListener
	 */
	public final void setDismissListener(OnDismissCallback dismissListener) {
		this.dismissListener = dismissListener;
	}

	OnDismissCallback dismissListener;
	/**
	 * 按下Touch下的View
	 */
	View downView;
	/**
	 * 按下Touch下的View的Position
	 */
	int position;

	public SwipeDismissListView(Context context) {
		this(context, null);
	}

	public SwipeDismissListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeDismissListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		ViewConfiguration vc = ViewConfiguration.get(context);
		this.touchSlop = vc.getScaledTouchSlop();
		this.minFlingVelocity = 8 * vc.getScaledMinimumFlingVelocity(); // 需要8倍初速度才能删除
		this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean isDismissRight = false;
		boolean dismiss = false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				this.downX = event.getX();
				this.downY = event.getY();

				// 通过position获取View
				this.position = pointToPosition((int) downX, (int) downY);

				if (this.position != AdapterView.INVALID_POSITION) {
					// Children are only the visible rows, so the adapter position is offset by the
					// first visible position.
					this.downView = getChildAt(this.position - getFirstVisiblePosition());

					if (downView != null) {
						this.downViewWidth = this.downView.getWidth();
					}

					// A tracker is only obtained when a row was hit.
					this.velocityTracker = VelocityTracker.obtain();
					this.velocityTracker.addMovement(event);
				}
				break;
			}
			case MotionEvent.ACTION_UP: {

				// Taps and vertical scrolls never set swiping, so they skip the swipe logic and
				// reach ListView unchanged.
				if ((this.velocityTracker == null) || (this.downView == null) || !this.swiping) {
					break;
				}

				float deltaX = event.getX() - this.downX;

				// 1000 gives velocities in pixels per second.
				this.velocityTracker.computeCurrentVelocity(1000);
				float velocityX = Math.abs(this.velocityTracker.getXVelocity());
				float velocityY = Math.abs(this.velocityTracker.getYVelocity());
				// Distance is checked first: on a 720 px row, |deltaX| must pass 360, and the
				// direction follows the sign of deltaX.
				if (Math.abs(deltaX) > this.downViewWidth / 2) {
					dismiss = true;
					isDismissRight = (deltaX > 0.0F);
				}
				// 判断快速滑动
				else if ((this.minFlingVelocity <= velocityX) && (velocityX <= this.maxFlingVelocity)
						&& (velocityY < velocityX)) {
					// Otherwise a mostly horizontal fling within the scaled limits dismisses, and
					// its direction comes from the signed X velocity.
					dismiss = true;
					isDismissRight = this.velocityTracker.getXVelocity() > 0.0F;
				}

				LockerLog.debug("dismissRight:" + isDismissRight);
				if (dismiss) {
					final boolean dismissRight = isDismissRight;
					// downView and position are copied into locals now. A new touch may change the
					// fields before the animations end.
					final View dismissView = this.downView;
					final int lastItemPosition = this.position;
					// Slides the row one full width toward the swipe side while fading it; only
					// after that is the height animated.
					ViewPropertyAnimator.animate(this.downView).translationX(dismissRight ? downViewWidth : -downViewWidth).alpha(0.0F)
							.setDuration(this.animDuration).setListener(new AnimatorListenerAdapter() {
						public final void onAnimationEnd(Animator animation) {
							final ViewGroup.LayoutParams layoutParams = dismissView.getLayoutParams();
							final int originalHeight = dismissView.getHeight();
							// The second stage shrinks the row's height to 0 over the same
							// duration, so the rows below close the gap.
							ValueAnimator collapse = ValueAnimator.ofInt(originalHeight, 0).setDuration(animDuration);

							collapse.start();
							collapse.addListener(new AnimatorListenerAdapter()
							{
								// The callback runs once the row is fully collapsed. Alpha,
								// translation and height are then restored because ListView may
								// reuse the view for another item.
								public final void onAnimationEnd(Animator animation) {
									if (SwipeDismissListView.this.dismissListener != null) {
										SwipeDismissListView.this.dismissListener.onDismiss(lastItemPosition, dismissRight);
									}
									ViewHelper.setAlpha(dismissView, 1.0F);
									ViewHelper.setTranslationX(dismissView, 0.0F);
									ViewGroup.LayoutParams layoutParams = dismissView.getLayoutParams();
									layoutParams.height = originalHeight;
									dismissView.setLayoutParams(layoutParams);
								}
							});
							collapse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								public final void onAnimationUpdate(ValueAnimator animation) {
									layoutParams.height = ((Integer) animation.getAnimatedValue()).intValue();
									dismissView.setLayoutParams(layoutParams);
								}
							});
						}
					});
				} else {
					ViewPropertyAnimator.animate(this.downView).translationX(0.0F).alpha(1.0F).setDuration(this.animDuration).setListener(null);
				}

				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				this.swiping = false;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if ((this.velocityTracker == null) || (this.downView == null)) {
					break;
				}
				this.velocityTracker.addMovement(event);
				float deltaX = event.getX() - this.downX;
				float deltaY = event.getY() - this.downY;
				// Horizontal intent means beyond slop in X while still inside it in Y. The
				// ACTION_CANCEL copy matches no case here, so it reaches ListView's own handling,
				// which drops its press and scroll.
				if ((Math.abs(deltaX) > this.touchSlop) && (Math.abs(deltaY) < this.touchSlop)) {
					this.swiping = true;

					MotionEvent cancelEvent = MotionEvent.obtain(event);
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
							(event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
					onTouchEvent(cancelEvent);
				}
				// The row follows the finger and fades twice as fast as it moves: deltaX 180 on a
				// 720 px row gives alpha 0.5, and alpha reaches 0 at the dismiss distance.
				// Returning true keeps ListView from scrolling.
				if (this.swiping) {
					ViewHelper.setTranslationX(this.downView, deltaX);
					ViewHelper.setAlpha(
							this.downView,
							Math.max(
									0.0F,
									Math.min(1.0F,
											1.0F - 2.0F * Math.abs(deltaX) / this.downViewWidth)));
					return true;
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

}
