/*
 * ButterKnife view binder for ValidNumberPsw. bind looks up each layout id in the source, stores
 * the views in the activity's fields and attaches click handlers to the keypad; unbind clears the
 * fields again. All ten digit keys forward to pswInput with the pressed view, so the activity
 * tells the digits apart by view id, while the back key calls pswBack with no argument. bind must
 * run before the activity reads any of these fields.
 */
package com.baidu.locker.unlock;

import android.view.View;

import butterknife.ButterKnife;

import com.baidu.locker.R;

/**
 * T is bounded by ValidNumberPsw so the binder, in the same package, can write the activity's
 * protected fields directly.
 */
public class ValidNumberPsw$$ViewBinder<T extends ValidNumberPsw>
    implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error quoting the given field or method description when an id
   * is absent from the layout. A missing view therefore surfaces at bind time instead of as a null
   * field later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.psw1, "field 'mPsw1'");
    // castView converts the found view to the field's declared type: NumberLockLed for the four
    // LEDs and TextView for the two texts.
    target.mPsw1 = finder.castView(view, R.id.psw1, "field 'mPsw1'");
    view = finder.findRequiredView(source, R.id.psw2, "field 'mPsw2'");
    target.mPsw2 = finder.castView(view, R.id.psw2, "field 'mPsw2'");
    view = finder.findRequiredView(source, R.id.psw3, "field 'mPsw3'");
    target.mPsw3 = finder.castView(view, R.id.psw3, "field 'mPsw3'");
    view = finder.findRequiredView(source, R.id.psw4, "field 'mPsw4'");
    target.mPsw4 = finder.castView(view, R.id.psw4, "field 'mPsw4'");
    view = finder.findRequiredView(source, R.id.type_desc, "field 'mTypeDesc'");
    target.mTypeDesc = finder.castView(view, R.id.type_desc, "field 'mTypeDesc'");
    view = finder.findRequiredView(source, R.id.type_result, "field 'mTypeRes'");
    target.mTypeRes = finder.castView(view, R.id.type_result, "field 'mTypeRes'");
    view = finder.findRequiredView(source, R.id.set_psw, "field 'mSetPsw'");
    // mSetPsw, mLedList, mInputPad and mNumberLed are declared as plain View, so the found view is
    // stored without a cast.
    target.mSetPsw = view;
    view = finder.findRequiredView(source, R.id.led_list, "field 'mLedList'");
    target.mLedList = view;
    view = finder.findRequiredView(source, R.id.input_pad, "field 'mInputPad'");
    target.mInputPad = view;
    view = finder.findRequiredView(source, R.id.number_led, "field 'mNumberLed'");
    target.mNumberLed = view;
    // Each digit key gets its own debouncing listener, which filters rapid repeated clicks before
    // handing the view to pswInput.
    view = finder.findRequiredView(source, R.id.num0, "method 'pswInput'");
    view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(View view) {
            target.pswInput(view);
          }
        });
    view = finder.findRequiredView(source, R.id.num1, "method 'pswInput'");
    view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(View view) {
            target.pswInput(view);
          }
        });
    view = finder.findRequiredView(source, R.id.num2, "method 'pswInput'");
    view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(View view) {
            target.pswInput(view);
          }
        });
    view = finder.findRequiredView(source, R.id.num3, "method 'pswInput'");
    view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(View view) {
            target.pswInput(view);
          }
        });
    view = finder.findRequiredView(source, R.id.num4, "method 'pswInput'");
    view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(View view) {
            target.pswInput(view);
          }
        });
    view = finder.findRequiredView(source, R.id.num5, "method 'pswInput'");
    view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(View view) {
            target.pswInput(view);
          }
        });
    view = finder.findRequiredView(source, R.id.num6, "method 'pswInput'");
    view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(View view) {
            target.pswInput(view);
          }
        });
    view = finder.findRequiredView(source, R.id.num7, "method 'pswInput'");
    view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(View view) {
            target.pswInput(view);
          }
        });
    view = finder.findRequiredView(source, R.id.num8, "method 'pswInput'");
    view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(View view) {
            target.pswInput(view);
          }
        });
    view = finder.findRequiredView(source, R.id.num9, "method 'pswInput'");
    view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(View view) {
            target.pswInput(view);
          }
        });
    // The back key also goes through a debouncing listener, so each accepted click removes one
    // digit.
    view = finder.findRequiredView(source, R.id.num_back, "method 'pswBack'");
    view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(View view) {
            target.pswBack();
          }
        });
  }
  /**
   * Only the ten fields are nulled. The click listeners stay attached to the views and still point
   * at the target.
   */
  @Override public void unbind(T target) {
    target.mPsw1 = null;
    target.mPsw2 = null;
    target.mPsw3 = null;
    target.mPsw4 = null;
    target.mTypeDesc = null;
    target.mTypeRes = null;
    target.mSetPsw = null;
    target.mLedList = null;
    target.mInputPad = null;
    target.mNumberLed = null;
  }
}
