/*
 * Shows three notification widget styles, framing the one saved in preferences, and on a tap
 * frames the tapped style and opens the slide screen with that index in the "style" extra. Views
 * are looked up and the frame is redrawn in onResume rather than onCreate, so coming back from the
 * slide screen shows any style saved there. A stored type other than 0, 1 or 2 leaves every frame
 * and checkbox as the layout defines them.
 */
package com.baidu.locker.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.locker.R;
import com.baidu.locker.SplashBlurActivity;
import com.baidu.locker.util.LockerPreferences;

public class SmartNotificationSelectActivity extends SplashBlurActivity implements View.OnClickListener  {

	/**
	 * Raw pixels, not dp. It is reapplied right after each highlight background is set, so the
	 * framed style keeps the same inset.
	 */
	private int padding = 2;
	View styleOneBg;
	View styleTwoBg;
	View styleThreeBg;
	ImageView checkbox1;
	ImageView checkbox2;
	ImageView checkbox3;
	private LockerPreferences settings;

	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.smart_notification_select);
		
		settings = new LockerPreferences(this);
		initTitleView();
		titleView.setTitleRes(R.string.smart_notify);
	}
	
	@Override
	protected void onResume() {
		styleOneBg = findViewById(R.id.widget_sel_bg1);
		styleTwoBg = findViewById(R.id.widget_sel_bg2);
		styleThreeBg = findViewById(R.id.widget_sel_bg3);
		styleOneBg.setOnClickListener(this);
		styleTwoBg.setOnClickListener(this);
		styleThreeBg.setOnClickListener(this);
		
		checkbox1 = (ImageView) findViewById(R.id.widget_checkbox1);
		checkbox2 = (ImageView) findViewById(R.id.widget_checkbox2);
		checkbox3 = (ImageView) findViewById(R.id.widget_checkbox3);
		
		// Stored types 0, 1 and 2 map to the first, second and third frame. Only the chosen frame
		// gets the highlight and a visible checkbox, and the other two are reset to transparent
		// with hidden checkboxes. The preference is read again in each branch test.
		if (settings.getNotifyWidgetType() == 1) {
			styleTwoBg.setBackgroundResource(R.drawable.widget_bg);
			styleTwoBg.setPadding(padding, padding, padding, padding);
			checkbox2.setVisibility(View.VISIBLE);
			styleOneBg.setBackgroundResource(R.color.transparency);
			styleThreeBg.setBackgroundResource(R.color.transparency);
			checkbox1.setVisibility(View.INVISIBLE);
			checkbox3.setVisibility(View.INVISIBLE);
		} else if (settings.getNotifyWidgetType() == 2) {
			styleThreeBg.setBackgroundResource(R.drawable.widget_bg);
			styleThreeBg.setPadding(padding, padding, padding, padding);
			checkbox3.setVisibility(View.VISIBLE);
			styleOneBg.setBackgroundResource(R.color.transparency);
			styleTwoBg.setBackgroundResource(R.color.transparency);
			checkbox1.setVisibility(View.INVISIBLE);
			checkbox2.setVisibility(View.INVISIBLE);
		} else if (settings.getNotifyWidgetType() == 0) {
			styleOneBg.setBackgroundResource(R.drawable.widget_bg);
			styleOneBg.setPadding(padding, padding, padding, padding);
			checkbox1.setVisibility(View.VISIBLE);
			styleTwoBg.setBackgroundResource(R.color.transparency);
			styleThreeBg.setBackgroundResource(R.color.transparency);
			checkbox2.setVisibility(View.INVISIBLE);
			checkbox3.setVisibility(View.INVISIBLE);
		}
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// A tap only moves the frame and opens the slide screen. Neither the stored type nor the
		// checkboxes change here, so the checkboxes keep marking the saved style until the next
		// onResume redraws them.
		switch (v.getId()) {
		case R.id.widget_sel_bg1:
			styleOneBg.setBackgroundResource(R.drawable.widget_bg);
			styleOneBg.setPadding(padding, padding, padding, padding);
			styleTwoBg.setBackgroundResource(R.color.transparency);
			styleThreeBg.setBackgroundResource(R.color.transparency);
			
			// The extra decides which page the slide screen opens on. The values 0, 1 and 2 match
			// that screen's page indexes.
			startActivity(new Intent(this, SmartNotificationSlideActivity.class).putExtra("style", 0));
			break;
		case R.id.widget_sel_bg2:
			styleTwoBg.setBackgroundResource(R.drawable.widget_bg);
			styleTwoBg.setPadding(padding, padding, padding, padding);
			styleOneBg.setBackgroundResource(R.color.transparency);
			styleThreeBg.setBackgroundResource(R.color.transparency);
			
			startActivity(new Intent(this, SmartNotificationSlideActivity.class).putExtra("style", 1));
			break;
		case R.id.widget_sel_bg3:
			styleThreeBg.setBackgroundResource(R.drawable.widget_bg);
			styleThreeBg.setPadding(padding, padding, padding, padding);
			styleOneBg.setBackgroundResource(R.color.transparency);
			styleTwoBg.setBackgroundResource(R.color.transparency);
			
			startActivity(new Intent(this, SmartNotificationSlideActivity.class).putExtra("style", 2));
			break;
		default:
			break;
		}
	}
}
