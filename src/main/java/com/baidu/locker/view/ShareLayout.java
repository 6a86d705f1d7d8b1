/*
 * Lays out a share panel that a drag on share_line or share_content pulls down, after which a
 * Handler steps it fully open or closed. The field state drives it: 0 collapsed, 2 dragging, 4 and
 * 3 opening and closing, 1 open. Each change re-runs onLayout, which places child 0 from pullDownY
 * and bottomOffset. The Handler, the child lookups and the touch listener are built on the first
 * layout, once the children are inflated and measured.
 */
package com.baidu.locker.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.locker.R;
import com.baidu.locker.event.OffsetEvent;
import com.baidu.locker.util.LockerLog;
import de.greenrobot.event.EventBus;

public class ShareLayout extends RelativeLayout {
	int state = 0;
	/**
	 * Set to 1 by setStatus; onLayout turns it into one expansion the next time the panel is
	 * collapsed.
	 */
	private int status = 0;
	private boolean initialized = false;
	Handler scrollHandler;
	boolean touchEnabled = true;

	/**
	 * Pull distance from the collapsed place, kept between 0 and getMeasuredHeight() -
	 * bottomOffset.
	 */
	public float pullDownY = 0f;
	float downY; // 按下时的原始Y坐标
	float lastY;
	int dragState;// 0 正常，-1 停止

	/**
	 * Each Handler tick moves pullDownY by scrollStep and posts the next tick after frameDelay ms.
	 * Opening over 260 px takes four ticks (80, 160, 240, then 320 clamped to 260), about 80 ms.
	 */
	int frameDelay = 20;
	int scrollStep = 80;
	private int contentOffset;
	private View shareContent;
	private View shareLine;
	private int contentHeight;
	int bottomOffset = 0; // pullDownY在实际底部位置时，实际的距屏幕底部的距离

	public ShareLayout(Context context) {
		super(context);
	}

	public ShareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void disableTouch(boolean disable) {
		this.touchEnabled = false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (!this.initialized) {
			this.scrollHandler = new Handler() { // 滚动Handler
				@Override
				public final void handleMessage(Message msg) {
					// Each message moves one step and reposts itself until the end is reached,
					// where setState stops the loop.
					if (ShareLayout.this.state == 4) { // 展开动画
						ShareLayout.this.pullDownY += ShareLayout.this.scrollStep;
						if (ShareLayout.this.pullDownY > getMeasuredHeight()
								- bottomOffset) {
							ShareLayout.this.pullDownY = getMeasuredHeight()
									- bottomOffset;
							ShareLayout.this.setState(1);
						} else
							ShareLayout.this.scrollHandler.sendEmptyMessageDelayed(0,
									ShareLayout.this.frameDelay);
					} else if (ShareLayout.this.state == 3) { // 收起动画
						ShareLayout.this.pullDownY -= ShareLayout.this.scrollStep;
						if (ShareLayout.this.pullDownY <= 0.0F) {
							ShareLayout.this.pullDownY = 0.0F;
							ShareLayout.this.setState(0);
						} else
							ShareLayout.this.scrollHandler.sendEmptyMessageDelayed(0,
									ShareLayout.this.frameDelay);
					}
					requestLayout();
				}
			};
			contentOffset = getResources().getDimensionPixelSize(R.dimen.dimen_xxh_16d);
			shareContent = findViewById(R.id.share_content);
			shareLine = findViewById(R.id.share_line);
			contentHeight = shareContent.getMeasuredHeight();
			OnTouchListener touchListener = new OnTouchListener() {

				@Override
				public final boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// A drag only starts from rest, and pullDownY is reset to that rest
						// position. Returning false leaves the gesture unconsumed.
						if (touchEnabled
								&& (ShareLayout.this.state == 0 || ShareLayout.this.state == 1)) {
							ShareLayout.this.downY = event.getRawY();
							ShareLayout.this.lastY = ShareLayout.this.downY;
							dragState = 0;
							if (ShareLayout.this.state == 1)
								ShareLayout.this.pullDownY = getMeasuredHeight()
										- bottomOffset;
							else
								ShareLayout.this.pullDownY = 0.0F;
						} else {
							return false;
						}
						break;
					case MotionEvent.ACTION_UP:
						// Release is decided by a third of the height: with a measured height of
						// 900, pullDownY 350 opens (state 4) and 250 closes (state 3).
						if (ShareLayout.this.pullDownY > getMeasuredHeight() / 3.0f)
							ShareLayout.this.state = 4;
						else
							ShareLayout.this.state = 3;
						ShareLayout.this.scrollHandler.sendEmptyMessageDelayed(0,
								ShareLayout.this.frameDelay);
						dragState = -1;
						break;
					case MotionEvent.ACTION_MOVE:
						if (dragState == 0) {
							float deltaY = event.getRawY() - lastY;
							ShareLayout.this.pullDownY += deltaY;
							if (ShareLayout.this.pullDownY < 0.0F)
								ShareLayout.this.pullDownY = 0.0F;
							if (ShareLayout.this.pullDownY > getMeasuredHeight()
									- bottomOffset)
								ShareLayout.this.pullDownY = getMeasuredHeight()
										- bottomOffset;
							// Any real movement enters state 2, which relayouts around pullDownY,
							// and hides share_bg.
							if (deltaY != 0) {
								event.setAction(MotionEvent.ACTION_CANCEL);
								ShareLayout.this.setState(2);
								findViewById(R.id.share_bg).setVisibility(View.GONE);
							}
						}
						lastY = event.getRawY();
					default:
						return true;
					}
					return true;
				}

			};
			shareLine.setOnTouchListener(touchListener);
			shareContent.setOnTouchListener(touchListener);
			this.initialized = true;
		}

		View contentView = this.getChildAt(0);
		if (this.state == 0) { // 初始只露出分享按钮
			LockerLog.debugWithTag("lzf", "t="+top+",b="+bottom+",h="+getMeasuredHeight());
			// When collapsed, child 0 ends at bottomOffset. A height of 1000, contentHeight 300
			// and contentOffset 40 give 740, and so a drag limit getMeasuredHeight() -
			// bottomOffset of 260. Only state 0 recomputes it.
			bottomOffset = bottom - top+ contentOffset - contentHeight ;
			contentView.layout(left, bottomOffset - getMeasuredHeight(), right,
					bottomOffset);
		} else if (this.state == 2 || this.state == 4 || this.state == 3) {
			// 拖动或动画中，以底部为基准布局ContentView
			// 当前底部 = bottomOffset + pullDownY
			LockerLog.debugWithTag("lzf", "pullDownY="+pullDownY+",getMeasuredHeight="+getMeasuredHeight());

			// At pullDownY 260 in that example, child 0's bottom is 740 + 260 = 1000.
			contentView.layout(left,
					(int) (bottomOffset + this.pullDownY - getMeasuredHeight()),
					right, (int) (bottomOffset + this.pullDownY));
		} else {
			contentView.layout(left, top, right, bottom);
		}
		// A pending setStatus(1) starts expanding only from the collapsed layout, then is cleared.
		if (status == 1 && state == 0) {
			status = 0;
			state = 4;
			scrollHandler.sendEmptyMessageDelayed(0, frameDelay);
		}
	}

	/**
	 * Only the two rest states post an OffsetEvent on the default EventBus, change the background
	 * colour and toggle share_bg; any other state just relayouts.
	 */
	public final void setState(int state) {
		this.state = state;
		requestLayout();
		if (this.state == 1) {
			EventBus.getDefault().post(new OffsetEvent(2));
			// 展开的时候，隐藏分享图标
			setBackgroundColor(Color.parseColor("#7F000000"));
			findViewById(R.id.share_bg).setVisibility(View.GONE);
		} else if (this.state == 0){
			EventBus.getDefault().post(new OffsetEvent(7));
			setBackgroundColor(Color.parseColor("#00000000"));
			findViewById(R.id.share_bg).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 1: the page is offered open (it expands once laid out); 0: only its strip shows.
	 */
	public final void setStatus(int status) {
		this.status = status;
		requestLayout();
	}

	/** Back on the share page: an expanded panel collapses, a collapsed one goes away. */
	public final void hide() {
		if (state == 1) {
			startCollapse();
		} else {
			setVisibility(View.GONE);
		}
	}

	public final void startCollapse() {
		if (state == 1) {
			// Collapse starts from the fully open offset; the Handler then walks it down to 0 and
			// ends in setState(0).
			pullDownY = getMeasuredHeight() - bottomOffset;
			state = 3;
			scrollHandler.sendEmptyMessageDelayed(0, frameDelay);
		}
	}

	/**
	 * Page type 1 (the "about" page) shows the share panel open at once, without the pull-down.
	 */
	public final void setPageType(int pageType) {
		// This skips the animation and the setState side effects; the next onLayout lays child 0
		// over the full bounds.
		if (pageType == 1) {
			state = 1;
			requestLayout();
		}
	}

	/** Shows or hides the pull-down share button (share_bg) of the collapsed panel. */
	public final void setButtonsVisible(boolean visible) {
		findViewById(R.id.share_bg).setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
