/*
 * Lets the user pick a lock type and sends each choice through PIN confirmation. onResume reads
 * the stored type from LockerPreferences and marks the matching row, so a row's position in ROWS
 * is its type number. onClick turns the tapped row and the current type into a mode and a reset
 * flag. valid only starts ValidNumberPsw with them. This screen never writes the type itself;
 * onResume re-reads it each time the user comes back.
 */
package com.baidu.locker.unlock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.locker.R;
import com.baidu.locker.SplashBlurActivity;
import com.baidu.locker.util.LockerPreferences;

/**
 * The lock-type chooser (home screen's unlock circle). Every change is confirmed with the PIN in
 * ValidNumberPsw, whose mode says what to do; with no PIN yet, NumberLockSetting comes first.
 * The PIN row also closes the current gesture/voice/face type (back to the PIN).
 */
public class UnlockTypeActivity extends SplashBlurActivity implements View.OnClickListener {
    /**
     * Order matters: index i here is lock type i, which onResume uses to mark the selected row.
     */
    private static final int[] ROWS = { R.id.type_none, R.id.type_number, R.id.type_gesture,
            R.id.type_voice, R.id.type_face };
    private LockerPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlock_type);
        initTitleView();
        titleView.show();
        titleView.setTitleRes(R.string.lock_type_title);
        prefs = new LockerPreferences(this);
        for (int id : ROWS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored type indexes both lock_type_names and ROWS, so it must lie within both.
        int type = prefs.getLockType();
        String[] names = getResources().getStringArray(R.array.lock_type_names);
        ((TextView) findViewById(R.id.type_current)).setText(
                getString(R.string.lock_type_current, names[type]));
        for (int i = 0; i < ROWS.length; i++) {
            findViewById(ROWS[i]).setSelected(i == type);
        }
    }

    @Override
    public void onClick(View v) {
        int type = prefs.getLockType();
        int id = v.getId();
        // With no PIN stored, nothing is confirmed: any row but none opens PIN setup first, and
        // none does nothing.
        if (TextUtils.isEmpty(prefs.getNumberPsw())) {
            if (id != R.id.type_none) {
                startActivity(new Intent(this, NumberLockSetting.class));
            }
            return;
        }
        if (id == R.id.type_none) {
            // Picking none while the type is already 0 skips confirmation entirely.
            if (type != 0) {
                valid(1, false);
            }
        } else if (id == R.id.type_number) {
            // 0 change the PIN; 6/8/10 close gesture/voice/face
            valid(type == 2 ? 6 : type == 3 ? 8 : type == 4 ? 10 : 0, false);
        } else if (id == R.id.type_gesture) {
            // With no gesture saved, this is mode 2 without reset. With one saved, mode 2 with
            // reset true is used only when gesture is already current; any other current type
            // gives mode 7.
            if (TextUtils.isEmpty(prefs.getGesturePsw())) {
                valid(2, false);
            } else {
                valid(type == 2 ? 2 : 7, type == 2);
            }
        } else if (id == R.id.type_voice) {
            if (!prefs.isVoiceLockInited()) {
                valid(3, false);
            } else {
                // E.g. type 3 with the voice lock set up gives valid(3, true); type 0 gives
                // valid(9, false).
                valid(type == 3 ? 3 : 9, type == 3);
            }
        } else if (id == R.id.type_face) {
            if (!prefs.isFaceLockInited()) {
                valid(4, false);
            } else {
                valid(type == 4 ? 4 : 11, type == 4);
            }
        }
    }

    /**
     * Both extras are read under these exact keys by ValidNumberPsw.
     */
    private void valid(int mode, boolean reset) {
        Intent intent = new Intent(this, ValidNumberPsw.class);
        intent.putExtra("mValidFor", mode);
        intent.putExtra("reSetPsw", reset);
        startActivity(intent);
    }
}
