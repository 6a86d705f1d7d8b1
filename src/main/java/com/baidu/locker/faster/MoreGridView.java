/*
 * GridView that measures to its full content height, so it can sit inside a ScrollView without
 * scrolling itself.
 */
package com.baidu.locker.faster;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MoreGridView extends GridView {

	public MoreGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 重写该方法，达到使GridView适应ScrollView的效果
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// MAX_VALUE >> 2 fits in the 30 bits MeasureSpec keeps for a size.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
