/*
 * Shows online wallpapers as a three-column grid that grows a page at a time and opens a detail
 * activity for a tapped item. Each load goes through loadWallpapers. Online, it runs
 * LoadWallpapersTask, which fetches the current page in the background and appends the results on
 * the UI thread. Offline with an empty list, it falls back to wallpapers cached in
 * WallpaperDatabase or shows the no-network layout. The task, onScroll and loadWallpapers share
 * page, lastLoadedPage and loading to decide when another page may be requested, and the selected
 * wallpaper is marked on load and re-marked in onResume.
 */
package com.baidu.locker.fragement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.locker.R;
import com.baidu.locker.remote.WallpaperFetcher;
import com.baidu.locker.util.AppConfig;
import com.baidu.locker.util.ImageOptions;
import com.baidu.locker.util.NetworkUtils;
import com.baidu.locker.view.LoadingDialog;
import com.baidu.locker.wallpaper.WallpaperDatabase;
import com.baidu.locker.wallpaper.WallpaperInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

public class OnlineWallPaperFragment extends BaseFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Set in onAttach; the fetcher, adapter, database calls and the task all use it as their
	 * context.
	 */
	private Activity activity;

	/**
	 * Next page to request. It advances only after a full page arrives, or once after the list is
	 * filled from the database.
	 */
	private int page = 0;
	/**
	 * Last page whose results were appended; onScroll asks for more only while it trails page.
	 * Example: 18 items for page 0 leave lastLoadedPage 0 and page 1, so reaching the end fetches
	 * page 1; if that returns 10 items, both end at 1 and paging stops.
	 */
	private int lastLoadedPage = 0;
	/**
	 * Size of a full page; a shorter result does not advance page, so it is treated as the last
	 * one.
	 */
	private int pageSize = 18;
	private ArrayList<WallpaperInfo> wallpapers = new ArrayList<WallpaperInfo>();
	private WallpaperAdapter adapter;
	private WallpaperFetcher wallpaperFetcher;

	LoadingDialog progressDialog;

	@Bind(R.id.gridView)
	GridView mGridView;

	@Bind(R.id.no_network_layout)
	LinearLayout mNoNetwork;

	/**
	 * True from the moment loadWallpapers starts a task until that task's onPostExecute, so
	 * onCreateView and onScroll never start a second fetch meanwhile.
	 */
	private boolean loading = false;

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_online_wallpaper, null);
		ButterKnife.bind(this, rootView);

		// Created here rather than in the constructor because activity is only set once
		// onAttach(Activity) has run.
		wallpaperFetcher = new WallpaperFetcher(activity, null);
		adapter = new WallpaperAdapter(activity);
		mGridView.setAdapter(adapter);
		mGridView.setOnScrollListener(this);
		mGridView.setOnItemClickListener(this);
		// The first load runs on the first view creation, so the no-network and database fallback
		// is decided here; a view created again for the kept list (or while its load runs) keeps
		// the pages already fetched, and onScroll asks for the next one.
		if (wallpapers.isEmpty() && !loading)
			loadWallpapers();
		return rootView;
	}

	private void loadWallpapers() {

		// Offline with items already listed, nothing changes, so reaching the end of the grid
		// offline does no work.
		if (NetworkUtils.isNetworkAvailable(activity)) {
			loading = true;
			new LoadWallpapersTask().execute();
			mNoNetwork.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		} else {
			// if wallpaper list is empty read from db
			if (wallpapers.size() <= 0) {
				List<WallpaperInfo> onlineWallpapers = WallpaperDatabase.getInstance(
						activity).getOnlineWallpapers();
				if (onlineWallpapers != null && onlineWallpapers.size() > 0) { // 本地数据库里有壁纸数据，优先显示

					wallpapers.addAll(onlineWallpapers);
					adapter.notifyDataSetChanged();
					// Counts the cached list as a loaded page 0 and advances page. A later scroll
					// to the end can then call loadWallpapers again and, once online, fetch page
					// 1.
					lastLoadedPage = page;
					++page;
					mNoNetwork.setVisibility(View.GONE);
					mGridView.setVisibility(View.VISIBLE);
				} else {
					mNoNetwork.setVisibility(View.VISIBLE);
					mGridView.setVisibility(View.GONE);
				}

			}
		}

	}

	private final class LoadWallpapersTask extends
			AsyncTask<Object, Object, List<WallpaperInfo>> {

		@Override
		protected List<WallpaperInfo> doInBackground(Object... params) {
			// page is read on the background thread; the loading flag keeps onScroll from changing
			// it until onPostExecute runs.
			List<WallpaperInfo> wallpaperInfos = wallpaperFetcher
					.fetchWallpapers(page);
			// Only page 0 replaces the database contents, so the cache always holds the first page
			// as the offline fallback; a failed fetch (null) leaves it as it is.
			if (page == 0 && wallpaperInfos != null) {
				WallpaperDatabase.getInstance(activity).deleteLocalWallpapers(); // clean
																					// local
																					// wallpapers
																					// for
																					// online
				WallpaperDatabase.getInstance(activity).insertOnlineWallpapers(
						wallpaperInfos);
			}
			return wallpaperInfos;
		}

		@Override
		protected void onPostExecute(List<WallpaperInfo> result) {
			super.onPostExecute(result);

			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			loading = false;

			// Takes the selected wallpaper's name from the last slash on, keeping the slash. A
			// path ending in /dir/a.jpg gives /a.jpg, which is then matched against each imagePath
			// with contains.
			String selectedImageName = null;
			List<String> selectedImages = WallpaperDatabase.getInstance(
					activity.getApplicationContext()).getSelectedPaths();
			if (selectedImages != null && selectedImages.size() > 0) {
				String tmp = selectedImages.get(0);
				if (!TextUtils.isEmpty(tmp))
					selectedImageName = tmp.substring(tmp.lastIndexOf("/"),
							tmp.length());
			}

			// A null or empty result leaves the list, page and lastLoadedPage unchanged; only the
			// first item matching the selected name gets marked.
			if (result != null && result.size() > 0) {
				lastLoadedPage = page;
				if (!TextUtils.isEmpty(selectedImageName)) {
					for (WallpaperInfo info : result) {
						if (info.imagePath.contains(selectedImageName)) {
							info.isSelected = true;
							break;
						}
					}
				}

				wallpapers.addAll(result);
				adapter.notifyDataSetChanged();
				// Only a full page of pageSize items advances page, which lets onScroll request
				// the next one.
				if (result.size() >= pageSize)
					++page;
			}
		}

		@Override
		protected void onPreExecute() {

			// getActivity() can be null when the fragment is detached; then no dialog is shown.
			if (getActivity() != null) {
				if (progressDialog == null)
					progressDialog = new LoadingDialog(getActivity());
				// The dialog is created once and reused by later tasks. The finishing check uses
				// the activity field saved in onAttach.
				if (!activity.isFinishing() && !progressDialog.isShowing())
					progressDialog.show();
			}

			super.onPreExecute();
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This runs on every scroll callback, so the lastLoadedPage and loading checks are what
		// limit it to one request per page.
		if (view.getLastVisiblePosition() == view.getCount() - 1
				&& lastLoadedPage < page && !loading) {
			loadWallpapers();
		}
	}

	/**
	 * Holds a grid cell's views in the cell's tag, so recycled cells skip findViewById in getView.
	 */
	final class ViewHolder {

		ImageView image;
		ImageView selectedMark;
		ImageView imageBackground;
		RelativeLayout itemLayout;
	}

	private final class WallpaperAdapter extends BaseAdapter {

		private final Context context;
		private DisplayImageOptions displayOptions;
		private AbsListView.LayoutParams itemParams;

		/**
		 * Cell width is a third of the screen width after padding, and height keeps a 16:9
		 * portrait ratio. If dpToPx gives 6, padding is 12; on a 1080-pixel screen, each cell is
		 * (1080 - 12) / 3 = 356 wide and 356 * 16 / 9 = 632 tall, with integer division
		 * truncating.
		 */
		public WallpaperAdapter(Context context) {
			this.context = context;
			displayOptions = ImageOptions.createWallpaperOptions();
			Display display = activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			int padding = NetworkUtils.dpToPx(context, 2.0F) * 2;

			/********** Set Image Item Size to adapter ********************/
			int imageItemWidth = (outMetrics.widthPixels - padding) / 3;
			int imageItemHeight = imageItemWidth * 16 / 9;
			itemParams = new AbsListView.LayoutParams(imageItemWidth, imageItemHeight);

		}

		@Override
		public int getCount() {
			return wallpapers.size();
		}

		@Override
		public Object getItem(int position) {
			return wallpapers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, and onItemClick sends it on as extra_image.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.image_grid_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.selectedMark = (ImageView) convertView
						.findViewById(R.id.isselected);
				holder.imageBackground = (ImageView) convertView
						.findViewById(R.id.image_bg);
				holder.itemLayout = (RelativeLayout) convertView
						.findViewById(R.id.item_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every cell shares the one itemParams object, so all cells take the size computed in
			// the constructor.
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			/********** Set Image Item Size to holder ********************/
			holder.itemLayout.setLayoutParams(itemParams);

			WallpaperInfo wallpaperInfo = wallpapers.get(position);
			if (wallpaperInfo != null
					&& !TextUtils.isEmpty(wallpaperInfo.miniUrl)) {
				// Both branches set the mark and background because a recycled cell still shows
				// the previous item's state.
				if (wallpaperInfo.isSelected) {
					holder.selectedMark.setVisibility(View.VISIBLE);
					holder.imageBackground
							.setBackgroundResource(R.drawable.wallpaper_item_focus_bg);
				} else {
					holder.selectedMark.setVisibility(View.GONE);
					holder.imageBackground
							.setBackgroundResource(R.drawable.wallpaper_item_selector);
				}
				// Decodes at the AppConfig thumbnail size rather than the cell size; the two nulls
				// are the loading listener and the progress listener.
				ImageSize imageSize = new ImageSize(AppConfig.thumbWidth, AppConfig.thumbHeight);
				ImageLoader.getInstance().displayImage(wallpaperInfo.miniUrl,
						new ImageViewAware(holder.image), displayOptions,
						imageSize, null, null);
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The detail activity receives where the tapped cell sits on screen and its size, along
		// with its index and the whole list.
		int[] screenLocation = new int[2];
		view.getLocationOnScreen(screenLocation);

		// get the hold view location info
		Bundle bundle = new Bundle();
		bundle.putInt("locationX",
				screenLocation[0]);
		bundle.putInt("locationY",
				screenLocation[1]);
		bundle.putInt("width", view.getWidth());
		bundle.putInt("height", view.getHeight());

		Intent intent = new Intent(activity, ImageDetailActivity.class);
		intent.putExtra("extra_image", (int) id);
		intent.putExtras(bundle);
		intent.putExtra("extra_image_list", wallpapers);
		startActivity(intent);
		// 0 gives the incoming activity no enter animation, while this one leaves with
		// wallpaper_out_to_top.
		getActivity().overridePendingTransition(0,
				R.anim.wallpaper_out_to_top);

	}

	@Override
	public final void onResume() {
		super.onResume();
		// Unlike onPostExecute, which only sets flags, this clears every item that does not match,
		// so just the current selection stays marked. With no selected path the flags stay as they
		// are, but the grid still refreshes.
		if (WallpaperDatabase.getInstance(activity.getApplicationContext())
				.isDataChanged()) {
			String selectedImageName = null;
			List<String> selectedImages = WallpaperDatabase.getInstance(
					activity.getApplicationContext()).getSelectedPaths();
			if (selectedImages != null && selectedImages.size() > 0) {
				String tmp = selectedImages.get(0);
				if (!TextUtils.isEmpty(tmp))
					selectedImageName = tmp.substring(tmp.lastIndexOf("/"),
							tmp.length());
			}
			if (wallpapers != null && wallpapers.size() > 0) {
				if (!TextUtils.isEmpty(selectedImageName)) {
					for (WallpaperInfo info : wallpapers) {
						if (info.imagePath.contains(selectedImageName)) {
							info.isSelected = true;
						} else {
							info.isSelected = false;
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public final void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser) {
			// The hint can arrive before onCreateView binds mGridView, hence the null check;
			// leaving the page scrolls the grid back to the top.
			if (mGridView != null) {
				mGridView.setSelection(0);
			}
		}
	}

	@Override
	public final void onDestroy() {
		// Dismissing here keeps the dialog from outliving the window it was shown in.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
