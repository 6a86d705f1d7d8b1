/*
 * Asks for the four-digit number password and, once it matches, carries out the action chosen by
 * the "mValidFor" intent extra. Each keypad press appends one digit and lights one LED, and the
 * fourth digit triggers an MD5 comparison with the stored number password. A wrong entry clears
 * the input, plays a shake and shows an error that the handler hides 3 s later. A correct entry
 * posts a delayed handler message that runs the validFor action and finishes the activity.
 */
package com.baidu.locker.unlock;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.locker.R;
import com.baidu.locker.SplashBlurActivity;
import com.baidu.locker.event.AnimationEvent;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.Md5Util;
import com.baidu.locker.util.VibratorHelper;
import com.baidu.locker.view.NumberLockLed;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 数字密码输入验证
 */
public class ValidNumberPsw extends SplashBlurActivity {
	/**
	 * These ten views are filled by ButterKnife.bind in onCreate and nulled only by the binder's
	 * unbind.
	 */
	@Bind(R.id.psw1)
	protected NumberLockLed mPsw1;
	@Bind(R.id.psw2)
	protected NumberLockLed mPsw2;
	@Bind(R.id.psw3)
	protected NumberLockLed mPsw3;
	@Bind(R.id.psw4)
	protected NumberLockLed mPsw4;
	@Bind(R.id.type_desc)
	protected TextView mTypeDesc;
	@Bind(R.id.type_result)
	protected TextView mTypeRes;
	@Bind(R.id.set_psw)
	protected View mSetPsw;
	@Bind(R.id.led_list)
	protected View mLedList;
	@Bind(R.id.input_pad)
	protected View mInputPad;
	@Bind(R.id.number_led)
	protected View mNumberLed;
	/**
	 * Holds 0 to 4 digit characters; it is reset to empty after a wrong entry.
	 */
	private String currentInput = "";
	/**
	 * Values 3 to 11 are also handled: 3 and 4 open voice and face setup, 5 turns the locker off,
	 * and 6 to 11 switch the lock type.
	 */
	private int validFor = 0; // 0 数字锁 1 普通 2 手势
	private LockerPreferences pswStore;
	/**
	 * Filled right after binding; the LED at index i is lit once i+1 digits have been typed.
	 */
	private NumberLockLed[] pswLeds = new NumberLockLed[4];
	private AnimatorSet animatorSet = new AnimatorSet();
	private boolean isReset;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.number_lock_setting);
    Intent extras = getIntent();
    // A null intent or a missing extra both give validFor 0.
    validFor = extras != null ? extras.getIntExtra("mValidFor", 0) : 0;
    isReset = getIntentFlag("reSetPsw", false);
    LockerLog.debugWithTag("lzf", "valid resetPsw=" + isReset);
    // Binding happens before the mTypeDesc, mSetPsw and LED fields are read further down.
    ButterKnife.bind(this);
    initTitleView();
    titleView.show();
    // A validFor outside the listed values leaves the title unset, but the rest of the flow still
    // runs.
    if (validFor == 0) {
      titleView.setTitleRes(R.string.reconfig_number_psw);
    } else if (validFor == 2) {
      if (isReset) {
        titleView.setTitleRes(R.string.reconfig_gesture_psw);
      } else {
        titleView.setTitleRes(R.string.open_lock_type_gesture);
      }
    } else if (validFor == 3) {
      if (isReset) {
        titleView.setTitleRes(R.string.reconfig_voice_psw);
      } else {
        titleView.setTitleRes(R.string.open_lock_type_voice);
      }
    } else if (validFor == 4) {
      if (isReset) {
        titleView.setTitleRes(R.string.reconfig_face_psw);
      } else {
        titleView.setTitleRes(R.string.open_lock_type_face);
      }
    } else if (validFor == 5) {
      titleView.setTitleRes(R.string.turn_off_lock_app);
    } else if (validFor == 1) {
      titleView.setTitleRes(R.string.turn_off_lock);
    } else if (validFor == 10) {
      titleView.setTitleRes(R.string.close_face_secret);
    } else if (validFor == 11) {
      titleView.setTitleRes(R.string.use_face_secret);
    } else if (validFor == 8) {
      titleView.setTitleRes(R.string.close_voice_secret);
    } else if (validFor == 9) {
      titleView.setTitleRes(R.string.use_voice_secret);
    } else if (validFor == 6) {
      titleView.setTitleRes(R.string.close_gesture_secret);
    } else if (validFor == 7) {
      titleView.setTitleRes(R.string.use_gesture_secret);
    }

    // Clicks cannot be dispatched until onCreate returns on the main thread, so handler is set
    // before pswInput can use it.
    handler = new Handler() {
      @Override public final void handleMessage(Message msg) {
        switch (msg.what) {
          case 1:
            mTypeRes.setVisibility(View.INVISIBLE); // 清除之前显示的错误提示
            break;
          // Sent only by pswInput, 180 ms after a correct fourth digit.
          case 12: // 密码比对成功后的处理
            if (validFor == 0) { // 重设置
              Intent intent = new Intent(ValidNumberPsw.this, NumberLockSetting.class);
              // The reset screen always gets true here, unlike the gesture, voice and face
              // screens, which get isReset.
              intent.putExtra("reSetPsw", true);
              startActivity(intent);
            } else if (validFor == 1) { // 关闭
              // Turning the lock off wipes every stored secret and sets the lock type back to 0.
              pswStore.setLockType(0);
              pswStore.setNumberPsw("");
              pswStore.setFaceLockInited(false);
              pswStore.setVoiceLockInited(false);
              pswStore.setGesturePsw("");
            } else if (validFor == 2) {
              Intent intent = new Intent(ValidNumberPsw.this, GestureLockSetting.class);
              intent.putExtra("reSetPsw", isReset);
              startActivity(intent);
            } else if (validFor == 3) {
              Intent intent = new Intent(ValidNumberPsw.this, VoiceLockSetting.class);
              intent.putExtra("reSetPsw", isReset);
              startActivity(intent);
            } else if (validFor == 4) {
              Intent intent = new Intent(ValidNumberPsw.this, FaceLockSetting.class);
              intent.putExtra("reSetPsw", isReset);
              startActivity(intent);
            } else if (validFor == 5) {
              // 关闭密码锁
              EventBus.getDefault().post(new AnimationEvent(3));
              // Same wipe as validFor 1, plus an AnimationEvent(3) and disabling the locker
              // entirely.
              pswStore.setLockType(0);
              pswStore.setNumberPsw("");
              pswStore.setFaceLockInited(false);
              pswStore.setVoiceLockInited(false);
              pswStore.setGesturePsw("");
              pswStore.setLockerEnable(false);
            } else if (validFor == 10 || validFor == 8 || validFor == 6) {
              // Disabling face, voice or gesture (10, 8, 6) all fall back to lock type 1; enabling
              // them sets 4, 3 or 2.
              pswStore.setLockType(1);
            } else if (validFor == 11) {
              pswStore.setLockType(4);
            } else if (validFor == 9) {
              pswStore.setLockType(3);
            } else if (validFor == 7) {
              pswStore.setLockType(2);
            }
            // Reached for every validFor, including unmatched values, so a correct password always
            // closes this screen.
            finish();
            break;
          default:
            break;
        }
      }
    };

    // Must exist before the first key press, because pswInput and message 12 both read it.
    pswStore = new LockerPreferences(this);
    if (validFor == 0) {
      mTypeDesc.setText(R.string.confirm_number_psw);
    } else {
      mTypeDesc.setText(R.string.valid_number_psw);
    }
    pswLeds[0] = mPsw1;
    pswLeds[1] = mPsw2;
    pswLeds[2] = mPsw3;
    pswLeds[3] = mPsw4;

    // The shake moves the password row ±35 px over 500 ms while the error text blinks three times
    // over 600 ms.
    ObjectAnimator animator1 = ObjectAnimator.ofFloat(mSetPsw, "translationX", 0, -35, 35, -35, 0)
        .setDuration(500);
    ObjectAnimator animator2 = ObjectAnimator.ofFloat(mTypeRes, "alpha", 0.0f, 1.0f, 0.0f, 1.0f,
        0.0f, 1.0f).setDuration(600);
    // The same set is restarted on each wrong entry instead of being rebuilt.
    animatorSet.playTogether(animator1, animator2);

    Animation keypadAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
    mInputPad.startAnimation(keypadAnim);
    Animation numberLedAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
    mNumberLed.startAnimation(numberLedAnim);
    Animation typeDescAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
    mTypeDesc.startAnimation(typeDescAnim);
    Animation pswAnim = AnimationUtils.loadAnimation(this, R.anim.number_locker_alpha_in);
    mSetPsw.startAnimation(pswAnim);
  }

	private Handler handler;

	@OnClick({ R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7,
			R.id.num8, R.id.num9, R.id.num0 }) public void pswInput(View view) {
    // Removing and then re-sending 1 hides any error text at once and cancels a pending 3-second
    // hide.
    handler.removeMessages(1);
    handler.sendEmptyMessage(1);
    // Stays 0 for an id outside the ten digit keys.
    int number = 0;
    switch (view.getId()) {
      case R.id.num0:
        number = 0;
        break;
      case R.id.num1:
        number = 1;
        break;
      case R.id.num2:
        number = 2;
        break;
      case R.id.num3:
        number = 3;
        break;
      case R.id.num4:
        number = 4;
        break;
      case R.id.num5:
        number = 5;
        break;
      case R.id.num6:
        number = 6;
        break;
      case R.id.num7:
        number = 7;
        break;
      case R.id.num8:
        number = 8;
        break;
      case R.id.num9:
        number = 9;
        break;
    }
    VibratorHelper.getInstance(ValidNumberPsw.this).vibrateShort();
    // Input is capped at 4. After a correct fourth digit the input stays full, so presses during
    // the 180 ms delay are ignored and message 12 cannot be queued twice.
    if (currentInput.length() < 4) {
      currentInput += number;
      updateLeds(true);
      if (currentInput.length() >= 4) {
        LockerLog.debugWithTag("lzf", "valid mCurrPswInput complete");
        // The stored number password is an MD5 digest. Typing 1, 2, 3, 4 hashes "1234" and
        // compares the result with it.
        String md5Input = Md5Util.md5String(currentInput);
        if (!md5Input.equals(pswStore.getNumberPsw())) {
          mTypeRes.setText(R.string.psw_wrong);
          mTypeRes.setVisibility(View.VISIBLE);
          handler.removeMessages(1);
          // The error text stays visible for 3000 ms unless another digit press hides it sooner.
          handler.sendEmptyMessageDelayed(1, 3000);
          currentInput = "";
          clearLeds();
          animatorSet.start();
        } else { // 密码正确
          handler.sendEmptyMessageDelayed(12, 180);
        }
      }
    }
  }

	/**
	 * With add, it lights the LED for the digit just appended (index = length − 1). Otherwise it
	 * runs after a backspace: the new length n is also the index of the removed digit's LED. For
	 * example, "123" becomes "12", so n is 2 and pswLeds[2] turns off. An empty input clears all
	 * four.
	 */
	private void updateLeds(boolean add) {
    if (add) {
      int index = currentInput.length() - 1;
      if (index >= 0 && index < 4) {
        pswLeds[index].turnOn();
      }
    } else {
      int size = currentInput.length();
      if (size <= 0) {
        clearLeds();
      } else {
        if (size < 4) {
          pswLeds[size].turnOff();
        }
      }
    }
  }

	private void clearLeds() {
    for (NumberLockLed led : pswLeds) {
      led.turnOff();
    }
  }

	/**
	 * On empty input the string is left alone, and updateLeds(false) then turns every LED off.
	 */
	@OnClick(R.id.num_back) public void pswBack() {
    if (!TextUtils.isEmpty(currentInput)) {
      currentInput = currentInput.substring(0, currentInput.length() - 1);
    }
    updateLeds(false);
  }

  /**
   * Passing 0 for both animations closes the screen without a transition.
   */
  @Override public void finish() {
    super.finish();
    overridePendingTransition(0, 0);
  }
}
