/*
 * Gives the app's activities a shared base. It reports start, stop, pause and resume to BatSDK and
 * runs ActivityHelper.afterSetContentView after each layout is set. It also offers a title view
 * created on demand and makes startActivity drop launch failures. Subclasses that use titleView
 * must call initTitleView first, as AppSettingActivity does in onCreate.
 */
package com.baidu.locker;

import android.app.Activity;
import android.content.Intent;

import com.baidu.batsdk.BatSDK;
import com.baidu.locker.util.ActivityHelper;
import com.baidu.locker.view.LockerTitleView;

public class BaseActivity extends Activity {

    protected LockerTitleView titleView;

    protected final void initTitleView() {
        titleView = new LockerTitleView(this);
    }

    @Override
    public void startActivity(Intent intent) {
        // Any exception from launching, such as no activity matching the intent, is printed and
        // dropped, so callers get no signal that nothing opened.
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A missing extra or a missing intent gives defaultValue.
     */
    protected final boolean getIntentFlag(String extraName, boolean defaultValue){
        Intent data = getIntent();
        if (data != null){
            return data.getBooleanExtra(extraName, defaultValue);
        }
        return defaultValue;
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
		// BatSDK hears of a pause before the platform pause, and of a resume after the platform
		// resume.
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
