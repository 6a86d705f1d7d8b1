package com.baidu.locker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * A small floating guide shown over a system settings screen that the app has just opened. Extra
 * "type": 0 the app's permissions, 1 the accessibility service, 2 the system screen lock. A tap
 * closes it.
 */
public class UserGuideFloatWindow extends Activity {

    /**
     * The order must match the "type" values 0, 1, 2.
     */
    private static final int[] GUIDES = {
            R.string.user_guide_permission, R.string.user_guide_accessibility, R.string.user_guide_security };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_guide_float_window);
        TextView guide = (TextView) findViewById(R.id.guide_text);
        // The "type" extra indexes GUIDES directly; with no extra the permission guide is shown.
        guide.setText(GUIDES[getIntent().getIntExtra("type", 0)]);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
