/*
 * A ViewPager that leaves touch gestures to its children while disabled: it asks ViewPager whether
 * to intercept only when enabled.
 */
package com.baidu.locker.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LockerViewPager extends ViewPager {
	  public LockerViewPager(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public LockerViewPager(Context context) {
	        super(context);
	    }
	    
	    @Override
	    public boolean onInterceptTouchEvent(MotionEvent ev) {
	        if (this.isEnabled()) {
	            return super.onInterceptTouchEvent(ev);
	        }

	        return false;
	    }
}
