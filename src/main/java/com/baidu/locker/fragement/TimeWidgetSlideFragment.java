/*
 * Shows one page of a swipeable preview of time-widget styles, picking the style image from the
 * page index that newInstance stores and onCreate reads. Tapping the page toggles between
 * full-screen preview mode and normal mode, with uiVisible tracking the state. On each tap it
 * hides or shows the activity's use-time-widget controls, unless this page's index is the time
 * widget type saved in the preferences.
 */
package com.baidu.locker.fragement;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.locker.R;
import com.baidu.locker.util.LockerPreferences;

public final class TimeWidgetSlideFragment extends BaseFragment {

	/**
	 * UI 是否可见
	 */
	private boolean uiVisible = true;
	/**
	 * 数据
	 */
	private int pageIndex;
	private LockerPreferences helper;

	public static TimeWidgetSlideFragment newInstance(int pageIndex) {
		TimeWidgetSlideFragment f = new TimeWidgetSlideFragment();
		Bundle args = new Bundle();
		args.putInt("data_extra", pageIndex);
		f.setArguments(args);
		return f;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The activity is attached before onCreate, so the helper gets a real context; missing
		// arguments give index -1.
		helper = new LockerPreferences(getActivity());
		pageIndex = getArguments() != null ? getArguments().getInt("data_extra")
				: -1;
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_time_widget_slide_page, container, false);
		ImageView imageView = (ImageView) rootView
				.findViewById(R.id.widget_time_style);
		// Indexes 1 to 3 pick styles 2 to 4; 0, -1 and any other value fall back to style 1, so
		// index n from 0 to 3 shows style n + 1.
		if (pageIndex == 1) {
			imageView.setBackgroundResource(R.drawable.time_widget_stype_2_big);
		} else if (pageIndex == 2) {
			imageView.setBackgroundResource(R.drawable.time_widget_stype_3_big);
		} else if (pageIndex == 3) {
			imageView.setBackgroundResource(R.drawable.time_widget_stype_4_big);
		} else {
			imageView.setBackgroundResource(R.drawable.time_widget_stype_1_big);
		}
		// The first tap sets only the fullscreen flag, which replaces the immersive and
		// hide-navigation flags; the second tap restores them all. The comparison uses
		// getTimeWidgetType, so the page of the current choice never touches the controls.
		rootView.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				try {
					if (uiVisible) {
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							getActivity().getWindow()
									.getDecorView()
									.setSystemUiVisibility(
											View.SYSTEM_UI_FLAG_FULLSCREEN);
						}
						// If the fragment is detached, the window call above already throws; the
						// catch prints the exception and uiVisible keeps its value.
						if (helper.getTimeWidgetType() != pageIndex
								&& getActivity() != null) {
							getActivity().findViewById(R.id.use_time_widget).setVisibility(
									View.GONE);
                            getActivity().findViewById(R.id.use_time_widget_ripple).setVisibility(
                                    View.GONE);
						}
						uiVisible = false;
					} else {
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							getActivity().getWindow()
									.getDecorView()
									.setSystemUiVisibility(
											View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
													| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
													| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
													| View.SYSTEM_UI_FLAG_FULLSCREEN
                                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
													| View.SYSTEM_UI_FLAG_LOW_PROFILE);
						}
						if (helper.getTimeWidgetType() != pageIndex
								&& getActivity() != null) {
							getActivity().findViewById(R.id.use_time_widget).setVisibility(
									View.VISIBLE);
                            getActivity().findViewById(R.id.use_time_widget_ripple).setVisibility(
                                    View.VISIBLE);
						}
						uiVisible = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return rootView;
	}
}
