/*
 * Records a 4-digit PIN entered twice on a keypad, with one lit LED per digit typed. Key clicks
 * build currentInput. When the fourth digit arrives, a short delay passes before onPinEntered
 * checks the entry. That method compares it with firstInput, either saving the hash or starting
 * over. The PIN is kept as text only while the screen is open; only the hash is saved.
 */
package com.baidu.locker.unlock;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.locker.R;
import com.baidu.locker.SplashBlurActivity;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.Md5Util;
import com.baidu.locker.util.VibratorHelper;
import com.baidu.locker.view.NumberLockLed;

/**
 * Sets the 4-digit PIN: entered twice, then stored as its Md5Util hash. On first setup (no
 * "reSetPsw") the lock type becomes 1 (PIN).
 */
public class NumberLockSetting extends SplashBlurActivity implements View.OnClickListener {
    /**
     * The index in this array is the digit that key enters.
     */
    private static final int[] KEYS = { R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4,
            R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9 };
    private final NumberLockLed[] pswLeds = new NumberLockLed[4];
    private final Handler handler = new Handler();
    private TextView typeDesc;
    private TextView typeResult;
    /**
     * Never null. It holds 0 to 4 digits of the entry in progress.
     */
    private String currentInput = "";
    /**
     * Null until the first entry is complete; it is reset to null after a mismatch.
     */
    private String firstInput;
    private boolean isReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.number_lock_setting);
        isReset = getIntentFlag("reSetPsw", false);
        initTitleView();
        titleView.show();
        titleView.setTitleRes(isReset ? R.string.reconfig_number_psw : R.string.set_number_psw);
        typeDesc = (TextView) findViewById(R.id.type_desc);
        typeResult = (TextView) findViewById(R.id.type_result);
        typeDesc.setText(R.string.new_number_psw);
        pswLeds[0] = (NumberLockLed) findViewById(R.id.psw1);
        pswLeds[1] = (NumberLockLed) findViewById(R.id.psw2);
        pswLeds[2] = (NumberLockLed) findViewById(R.id.psw3);
        pswLeds[3] = (NumberLockLed) findViewById(R.id.psw4);
        for (int i = 0; i < KEYS.length; i++) {
            View key = findViewById(KEYS[i]);
            // The tag holds the key's digit as an Integer, which onClick appends to the entry.
            key.setTag(i);
            key.setOnClickListener(this);
        }
        findViewById(R.id.num_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.num_back) {
            // Backspace drops the last digit and turns off the LED for it: "57" becomes "5", and
            // LED 1 goes dark.
            if (!TextUtils.isEmpty(currentInput)) {
                currentInput = currentInput.substring(0, currentInput.length() - 1);
                pswLeds[currentInput.length()].turnOff();
            }
            return;
        }
        // Ignores extra digits during the 180 ms wait after a fourth digit.
        if (currentInput.length() >= 4) {
            return;
        }
        VibratorHelper.getInstance(this).vibrateShort();
        typeResult.setVisibility(View.INVISIBLE);
        // Appending the Integer tag to the String adds its digit, so "5" plus tag 7 gives "57".
        currentInput += v.getTag();
        pswLeds[currentInput.length() - 1].turnOn();
        if (currentInput.length() == 4) {
            // The finished entry is captured before currentInput is cleared in onPinEntered.
            final String pin = currentInput;
            // Like the unlock pad, the fourth dot shows lit for 180 ms before the step ends.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPinEntered(pin);
                }
            }, 180);
        }
    }

    private void onPinEntered(String pin) {
        // Clears the entry and every LED first, so the next round starts empty whatever the
        // outcome.
        currentInput = "";
        for (NumberLockLed led : pswLeds) {
            led.turnOff();
        }
        if (firstInput == null) {
            firstInput = pin;
            typeDesc.setText(R.string.again_number_psw);
        } else if (firstInput.equals(pin)) {
            LockerPreferences prefs = new LockerPreferences(this);
            prefs.setNumberPsw(Md5Util.md5String(pin));
            // On a reset the lock type already in use is kept.
            if (!isReset) {
                prefs.setLockType(1);
            }
            LockerLog.debug("number psw set, reset=" + isReset);
            finish();
        } else {
            // A mismatch drops the first entry, so both entries must be made again.
            firstInput = null;
            typeDesc.setText(R.string.new_number_psw);
            typeResult.setText(R.string.psw_not_match);
            typeResult.setVisibility(View.VISIBLE);
        }
    }
}
