/*
 * Shows one page of a swipeable preview of message-style widgets. newInstance stores the page
 * index in the arguments, onCreate reads it back and creates the preferences helper, and
 * onCreateView picks the frame's look from the index. Tapping the page toggles between a bare
 * full-screen preview and one where the activity's use-time-widget controls come back, with
 * uiVisible tracking which state is showing. The controls are left alone when this page's index
 * equals the saved notify widget type.
 */
package com.baidu.locker.fragement;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.locker.R;
import com.baidu.locker.util.LockerPreferences;

/**
 * 消息型桌面插件
 */
public final class NotifySlideFragment extends BaseFragment {

	/**
	 * UI 是否可见
	 */
	private boolean uiVisible = true;
	/**
	 * 数据
	 */
	private int pageIndex;
	private LockerPreferences helper;

	/**
	 * The index travels in the argument Bundle under data_extra, so onCreate reads it back even
	 * when the system recreates the fragment.
	 */
	public static NotifySlideFragment newInstance(int pageIndex) {
		NotifySlideFragment f = new NotifySlideFragment();
		Bundle args = new Bundle();
		args.putInt("data_extra", pageIndex);
		f.setArguments(args);
		return f;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The activity is attached before onCreate runs, so the helper gets a real context; a
		// missing Bundle gives index -1.
		helper = new LockerPreferences(getActivity());
		pageIndex = getArguments() != null ? getArguments().getInt("data_extra")
				: -1;
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_notify_slide_page, container,
				false);
		FrameLayout frame = (FrameLayout) rootView
				.findViewById(R.id.msg_frame_style);
		// Indexes 1 and 2 pick a large message image, and index 0 hides the frame while keeping
		// its space; any other value, such as -1, keeps the layout's own background.
		if (pageIndex == 1) {
			frame.setBackgroundResource(R.drawable.message_1_big);
		} else if (pageIndex == 2) {
			frame.setBackgroundResource(R.drawable.message_2_big);
		} else if (pageIndex == 0) {
			frame.setVisibility(View.INVISIBLE);
		}
		// setSystemUiVisibility replaces the whole flag set. The first tap therefore keeps only
		// the status bar hidden, and the second restores immersive sticky mode with the navigation
		// bar hidden.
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
						// The controls are only toggled when this page is not the chosen widget
						// type; getActivity() may be null after detach.
						if (helper.getNotifyWidgetType() != pageIndex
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
						if (helper.getNotifyWidgetType() != pageIndex
								&& getActivity() != null) {
							getActivity().findViewById(R.id.use_time_widget).setVisibility(
									View.VISIBLE);
                            getActivity().findViewById(R.id.use_time_widget_ripple).setVisibility(
                                    View.VISIBLE);
						}
						uiVisible = true;
					}
				} catch (Exception e) {
					// Any exception, for example from a null activity on the KitKat path, is
					// printed, and uiVisible keeps its old value.
					e.printStackTrace();
				}
			}
		});
		return rootView;
	}
}
