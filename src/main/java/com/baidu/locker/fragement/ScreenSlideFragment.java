/*
 * Shows a placeholder slide page whose text is its page index counted from one.
 */
package com.baidu.locker.fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.locker.R;

public final class ScreenSlideFragment extends BaseFragment {

	private int pageIndex;

	/**
	 * Keeps the index in the arguments so it survives fragment recreation.
	 */
	public static ScreenSlideFragment newInstance(int pageIndex) {
		ScreenSlideFragment f = new ScreenSlideFragment();
		Bundle args = new Bundle();
		args.putInt("data_extra", pageIndex);
		f.setArguments(args);
		return f;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Without arguments the index is -1 and the text reads 0; index 0 shows 1.
		pageIndex = getArguments() != null ? getArguments().getInt("data_extra")
				: -1;
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_screen_slide_page, container,
				false);
		((TextView)rootView.findViewById(R.id.text1)).setText(""+(pageIndex + 1));
		return rootView;
	}

}
