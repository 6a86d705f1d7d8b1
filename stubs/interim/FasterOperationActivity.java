package com.baidu.locker;

import android.app.Activity;

/**
 * Interim join, not a stand-in: the quick-operation screen (src/main/java/.../FasterOperationActivity.java,
 * another issue's) that the lock drawer starts, so the drawer compiles while the real screen does
 * not. Delete this file when FasterOperationActivity.java compiles.
 */
public class FasterOperationActivity extends Activity {
}
