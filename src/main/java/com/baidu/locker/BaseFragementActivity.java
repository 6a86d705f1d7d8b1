/*
 * Does for support-library FragmentActivity subclasses what BaseActivity does for plain
 * activities: BatSDK calls around start, stop, pause and resume,
 * ActivityHelper.afterSetContentView after each layout, and an on-demand title view. It leaves
 * startActivity unchanged and has no intent-flag helper.
 */
package com.baidu.locker;

import android.support.v4.app.FragmentActivity;

import com.baidu.batsdk.BatSDK;
import com.baidu.locker.util.ActivityHelper;
import com.baidu.locker.view.LockerTitleView;

public class BaseFragementActivity extends FragmentActivity {

    protected LockerTitleView titleView;

    protected final void initTitleView() {
        titleView = new LockerTitleView(this);
    }

    
	@Override
	protected void onStart() {
		super.onStart();
		BatSDK.doActivityStart(this);
	};

	@Override
	protected void onStop() {
		super.onStop();
		BatSDK.doActivityStop(this);
	};
	
	@Override
	protected void onPause() {
		BatSDK.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BatSDK.onResume(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		ActivityHelper.afterSetContentView(this);
	}

}
