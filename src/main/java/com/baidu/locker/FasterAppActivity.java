/*
 * Lets the user edit a list of up to ten quick-launch apps. onCreate reads the saved apps from
 * FasterDatabase, pads them to ten slots with placeholder AppInfo objects and shows them in a drag
 * grid. It also starts a background task that groups installed apps by initial for the lower list.
 * onItemClick moves apps between the two views, changing selectedApps in place and mirroring each
 * move in the letter adapter once that adapter exists. Save and back both rewrite the stored list
 * from selectedApps; cancel finishes without writing.
 */
package com.baidu.locker;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.locker.faster.AppAdapter;
import com.baidu.locker.faster.AppInfo;
import com.baidu.locker.faster.DragGridView;
import com.baidu.locker.faster.FasterDatabase;
import com.baidu.locker.faster.InstalledAppLoader;
import com.baidu.locker.faster.LetterSectionAdapter;
import com.baidu.locker.view.LockWallpaperManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FasterAppActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @Bind(R.id.save_text_view)
    TextView mSaveTextView;
    @Bind(R.id.cancel_text_view)
    TextView mCancleTextView;
    @Bind(R.id.title_text_view)
    TextView mTitleTextView;
    @Bind(R.id.userGridView) DragGridView mDrugGridViews;
    @Bind(R.id.more_app_listview) ListView mMoreAppListViews;
    @Bind(R.id.userGridView_bg) ImageView mUserGridBg;

    /**
     * Holds ten entries after onCreate. A removal appends one placeholder for the app taken out,
     * and an addition overwrites a placeholder slot in place.
     */
    private List<AppInfo> selectedApps;
    private Map<String, List<AppInfo>> moreAppGroups;
    private AppAdapter quickAppAdapter;
    /**
     * Null until AppLoadTask finishes with a non-empty result; until then, moves in the quick grid
     * are not mirrored in the lower list.
     */
    private LetterSectionAdapter moreAppAdapter;

    boolean editing = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faster_app);
        ButterKnife.bind(this);

        selectedApps = FasterDatabase.getInstance(this).getFasterApps();
        // pad the quick app grid with placeholders up to 10 slots
        for (int i = selectedApps.size(); i < 10; i++) {
            selectedApps.add(new AppInfo());
        }

        updateTitle();

        AppLoadTask loadTask = new AppLoadTask();
        // A copy, so clicks on the UI thread do not change the list the loader reads.
        loadTask.execute(new ArrayList<AppInfo>(selectedApps));

        quickAppAdapter = new AppAdapter(this, selectedApps);
        mDrugGridViews.setAdapter(quickAppAdapter);
        mDrugGridViews.setOnItemClickListener(this);
        
        // getInstance is called with this context before the static blurred bitmap is read. A null
        // bitmap leaves the grid background as the layout sets it.
        LockWallpaperManager.getInstance(this);
        Bitmap bm = LockWallpaperManager.getBlurredScreenBitmap();
        if (bm != null) mUserGridBg.setImageBitmap(bm);
    }

    @OnClick(R.id.save_text_view)
    void save() {
        // The stored list is cleared and then rewritten whole from selectedApps, with placeholders
        // included in what is passed.
        FasterDatabase.getInstance(this).clearFasterApps();
        FasterDatabase.getInstance(this).saveFasterApps(selectedApps);
        finish();
    }

    @OnClick(R.id.cancel_text_view)
    void cancle() {
        finish();
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        int id = parent.getId();
        switch (id) {
            case R.id.userGridView: //用户拖拽区域
                // The AppInfo comes from the cell's tag_second tag; a missing tag or a placeholder
                // cell does nothing.
                AppInfo info = (AppInfo) view.getTag(R.id.tag_second);
                if (info == null || info.isPlaceholder()) break;
                // Removing B from [A, B, C, then placeholders] gives [A, C, ...] plus a new
                // placeholder at the end, so later apps shift left by one and the list is back to
                // ten.
                selectedApps.remove(info);
                selectedApps.add(new AppInfo());
                quickAppAdapter.notifyDataSetChanged();
                if (moreAppAdapter != null) moreAppAdapter.addApp(info);
                updateTitle();
                break;

            case R.id.more_app_gridview:
                AppInfo appInfo = (AppInfo) view.getTag(R.id.tag_second);
                if (appInfo == null) break;
                // The duplicate check runs only when the tapped app has a non-empty name, and it
                // matches on package. A hit shows a toast and returns before any slot changes.
                if (!TextUtils.isEmpty(appInfo.name)) {
                    for (int i = 0; i < selectedApps.size(); i++) {
                        AppInfo temp = selectedApps.get(i);
                        if (!TextUtils.isEmpty(temp.pkg) && temp.pkg.equals(appInfo.pkg)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.faster_app_already_exists),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // An index below 10 is treated as a free placeholder slot and overwritten in
                // place; any other value counts as a full grid, and only a toast is shown.
                int index = quickAppAdapter.getFirstPlaceholderIndex();
                if (index < 10) {
                    selectedApps.set(index, appInfo);
                    quickAppAdapter.notifyDataSetChanged();
                    updateTitle();
                    if (moreAppAdapter != null) moreAppAdapter.removeApp(appInfo);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.faster_app_not_add_text),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    
    private void updateTitle() {
        // Counts the entries that are non-null and not placeholders; with 3 apps and 7
        // placeholders, the title is formatted with 3.
        int count = 0;
        if (selectedApps != null && selectedApps.size() > 0) {
            for (int i = 0; i < selectedApps.size(); i++) {
                AppInfo info = selectedApps.get(i);
                if (info != null && !info.isPlaceholder()) {
                    count++;
                }
            }
        }
        mTitleTextView.setText(getString(R.string.my_quick_app, count));
    }

    private final class AppLoadTask extends AsyncTask {
        private AppLoadTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // A copy of selectedApps taken on the UI thread; clicks may still edit the original.
            return InstalledAppLoader.groupByInitial(getApplicationContext(), (List<AppInfo>) params[0]);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Runs on the UI thread. A null or empty map leaves the lower list without an adapter
            // and moreAppAdapter null.
            Map<String, List<AppInfo>> appList = (Map<String, List<AppInfo>>) result;
            if (appList != null && appList.size() > 0) {
                moreAppGroups = appList;
                moreAppAdapter = new LetterSectionAdapter(moreAppGroups, FasterAppActivity.this, FasterAppActivity.this);
                mMoreAppListViews.setAdapter(moreAppAdapter);
            }
            super.onPostExecute(appList);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Back saves the same way save() does, so only the cancel button leaves without writing.
     */
    @Override public void onBackPressed() {
        FasterDatabase.getInstance(this).clearFasterApps();
        FasterDatabase.getInstance(this).saveFasterApps(selectedApps);
        super.onBackPressed();
    }
}
