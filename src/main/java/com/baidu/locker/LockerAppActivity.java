/*
 * Holds the two slots as a list of AppInfo objects shown in a grid, while a background task fills
 * a letter-grouped list of installed apps built from a copy of the slots. A click in either view
 * moves an app between the list and a slot, keeping both adapters in step, and the title shows how
 * many slots are filled. Only the save button writes to the database; cancel just finishes.
 */
package com.baidu.locker;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.locker.faster.AppAdapter;
import com.baidu.locker.faster.AppInfo;
import com.baidu.locker.faster.FasterDatabase;
import com.baidu.locker.faster.InstalledAppLoader;
import com.baidu.locker.faster.LetterSectionAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Editor of the lock screen's two side entry apps (slot 0 left, slot 1 right), kept in
 * FasterDatabase's locker_app table that the lock-screen drawer reads. Tap a slot to empty it, tap
 * an app in the letter list to put it in the first empty slot; save writes the filled slots.
 */
public class LockerAppActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Always exactly two entries, where the index is the slot; an empty slot holds a fresh
     * AppInfo.
     */
    private final List<AppInfo> slots = new ArrayList<AppInfo>();
    private AppAdapter slotAdapter;
    private LetterSectionAdapter moreAppAdapter;
    private ListView moreAppList;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faster_app);
        // Both slots start empty so set() below can address index 0 and 1; stored entries with any
        // other position are skipped.
        slots.add(new AppInfo());
        slots.add(new AppInfo());
        for (AppInfo app : FasterDatabase.getInstance(this).getLockerApps()) {
            if (app.postion == 0 || app.postion == 1) {
                slots.set(app.postion, app);
            }
        }
        titleText = (TextView) findViewById(R.id.title_text_view);
        moreAppList = (ListView) findViewById(R.id.more_app_listview);
        GridView slotGrid = (GridView) findViewById(R.id.userGridView);
        slotAdapter = new AppAdapter(this, slots);
        slotGrid.setAdapter(slotAdapter);
        slotGrid.setOnItemClickListener(this);
        findViewById(R.id.save_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                finish();
            }
        });
        findViewById(R.id.cancel_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        updateTitle();
        // The app list loads off the main thread and gets a snapshot list of the slots, so later
        // slot edits do not change the list it reads.
        new AsyncTask<Void, Void, Map<String, List<AppInfo>>>() {
            @Override
            protected Map<String, List<AppInfo>> doInBackground(Void... params) {
                return InstalledAppLoader.groupByInitial(getApplicationContext(), new ArrayList<AppInfo>(slots));
            }

            @Override
            protected void onPostExecute(Map<String, List<AppInfo>> groups) {
                // The task is not tied to the lifecycle, so a result arriving after finish is
                // dropped; until it arrives moreAppAdapter stays null, which onItemClick checks.
                if (groups != null && !isFinishing()) {
                    moreAppAdapter = new LetterSectionAdapter(groups, LockerAppActivity.this, LockerAppActivity.this);
                    moreAppList.setAdapter(moreAppAdapter);
                }
            }
        }.execute();
    }

    /** Only filled slots are stored: the drawer hides both entries when an app fails to load. */
    private void save() {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        for (int i = 0; i < slots.size(); i++) {
            AppInfo app = slots.get(i);
            if (!app.isPlaceholder()) {
                // The stored position is the slot index, which is how onCreate reads it back; with
                // only the right slot filled, one app is stored with postion 1.
                app.postion = i;
                apps.add(app);
            }
        }
        FasterDatabase database = FasterDatabase.getInstance(this);
        // Clearing first replaces all old rows, so an emptied slot leaves no row behind.
        database.clearLockerApps();
        database.saveLockerApps(apps);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both adapters' rows carry their AppInfo under tag_second; a row without one is ignored.
        AppInfo app = (AppInfo) view.getTag(R.id.tag_second);
        if (app == null) {
            return;
        }
        if (parent.getId() == R.id.userGridView) {
            if (app.isPlaceholder()) {
                return;
            }
            // indexOf finds the slot through AppInfo.equals; the removed app returns to the letter
            // list.
            slots.set(slots.indexOf(app), new AppInfo());
            if (moreAppAdapter != null) moreAppAdapter.addApp(app);
        } else {
            for (AppInfo slot : slots) {
                // An app whose package already sits in a slot is refused; a null package never
                // matches.
                if (app.pkg != null && app.pkg.equals(slot.pkg)) {
                    Toast.makeText(this, R.string.faster_app_already_exists, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // A result of slots.size() or more means no slot is empty, e.g. 2 with both filled,
            // which shows the toast.
            int index = slotAdapter.getFirstPlaceholderIndex();
            if (index >= slots.size()) {
                Toast.makeText(this, R.string.faster_app_not_add_text, Toast.LENGTH_SHORT).show();
                return;
            }
            slots.set(index, app);
            if (moreAppAdapter != null) moreAppAdapter.removeApp(app);
        }
        // Both branches end here to redraw the grid and recount the title.
        slotAdapter.notifyDataSetChanged();
        updateTitle();
    }

    private void updateTitle() {
        int count = 0;
        for (AppInfo app : slots) {
            if (!app.isPlaceholder()) count++;
        }
        // The count, 0 to 2, fills the format argument of my_locker_app.
        titleText.setText(getString(R.string.my_locker_app, count));
    }
}
