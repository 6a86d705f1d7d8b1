/*
 * Builds a shared title bar for an Activity. The Activity constructor inflates a title layout,
 * adds it to the LockerTitleView that the activity's own layout holds under R.id.common_title, and
 * keeps references to the inflated text, icon, back area, background and menu container. The
 * constructor does not add this object to any layout; its methods act on that container and those
 * inflated views. Clicking the icon finishes the activity unless finishOnClick is true, and
 * addMenuItem keeps at most one menu item, stored under MENU_MORE.
 */
package com.baidu.locker.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.locker.R;
import com.balysv.materialripple.MaterialRippleLayout;

import java.util.HashMap;

/**
 * title icon text
 */
public class LockerTitleView extends LinearLayout {
    Activity activity;
    /**
     * The view found in the activity's layout; show, hide and the constructor's addView act on it,
     * not on this.
     */
    LockerTitleView titleContainer;
    TextView titleText;
    RelativeLayout backLayout;
    View iconLayout;
    LinearLayout menuView;
    ImageView iconImage;
    ImageView divider;
    View background;
    /**
     * Horizontal inset read from a dimension, used as back-area padding and as menu-item padding.
     */
    int leftMargin;
    /*
     * if finishOnClick is false, clicking the icon finishes the activity;
     * if true, the click does not finish it
     */
    private boolean finishOnClick=false;
    HashMap<Integer, View> menuItems;
    int rippleColor;

    public LockerTitleView(Activity activity) {
        super(activity);
        this.activity = activity;

        // The activity's content must already contain this id, or the lookup returns null and the
        // addView below throws.
        titleContainer = (LockerTitleView) activity.findViewById(R.id.common_title);

        this.setOrientation(HORIZONTAL);
        View titlelayout = LayoutInflater.from(activity)
                .inflate(R.layout.common_title_view, null);
        titleText = (TextView) titlelayout.findViewById(R.id.title_text_view);
        divider=(ImageView) titlelayout.findViewById(R.id.title_divider);
        menuView = (LinearLayout) titlelayout.findViewById(R.id.menu_view);
        iconLayout = titlelayout.findViewById(R.id.title_img_icon_ly);
        backLayout = (RelativeLayout) titlelayout.findViewById(R.id.lay_title_back);
        iconImage = (ImageView) titlelayout.findViewById(R.id.title_img_icon);
        background = titlelayout.findViewById(R.id.title_bg);
        iconLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at click time, so the two-argument constructor's assignment
                // after this(activity) still takes effect.
                if(!finishOnClick)
                LockerTitleView.this.activity.finish();
            }
        });
        leftMargin=activity.getResources().getDimensionPixelOffset(R.dimen.title_margin_left);
        titleContainer.addView(titlelayout, new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        rippleColor = activity.getResources().getColor(R.color.ripple_color);
    }
    
    public LockerTitleView(Activity activity,boolean finishOnClick){
        this(activity);
        this.finishOnClick=finishOnClick;
    }

    public final void hideIcon(boolean hide) {
        iconLayout.setVisibility(GONE);
        // Once the icon is gone, this padding keeps the back area inset from the left edge.
        backLayout.setPadding(leftMargin, 0, 0, 0);
    }
    
    public final void clearIconClick(){
        iconLayout.setOnClickListener(null);
    }

    /**
     * These constructors leave activity, titleContainer and the inner views unset, so the other
     * methods need an instance built from an Activity.
     */
    public LockerTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LockerTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockerTitleView(Context context) {
        super(context);
    }

    /**
     * @categoray 设置标题frame显示
     */
    public final void show() {
        titleContainer.setVisibility(VISIBLE);
    }

    /**
     * @categoray 隐藏标题frame
     */
    public final void hide() {
        titleContainer.setVisibility(GONE);
    }

    public final void setTitle(String title) {
        if (title != null)
            titleText.setText(title);
    }

    public final void setTitleRes(int title) {
        // Resource ids are positive, so 0 or a negative value leaves the text unchanged.
        if (title > 0)
            titleText.setText(title);
    }

    public final void addMenuItem(int menuType, int menuID,View.OnClickListener listener) {
        if (menuItems == null) {
            menuItems = new HashMap<Integer, View>();
        }
        // Key 0 is MENU_MORE, so any earlier item is removed before the new one is added.
        if(menuItems.containsKey(0)){
            menuView.removeView(menuItems.get(0));
            menuItems.remove(0);
        }
        ImageView menuImage = new ImageView(activity);
        menuImage.setImageResource(R.drawable.ico_home_more);
        menuImage.setOnClickListener(listener);
        menuImage.setPadding(leftMargin, 0, leftMargin, 0);
        menuView.addView(menuImage, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        // create() wraps the image in a ripple layout, and that wrapper is what gets stored, so a
        // later removal takes the wrapper out of menuView.
        MaterialRippleLayout layout = MaterialRippleLayout.on(menuImage).rippleColor(rippleColor).rippleAlpha(0.2f).rippleOverlay(true).create();
        menuItems.put(MENU_MORE, layout);
    }

    public final void removeMenuItem(int menuID) {
        // addMenuItem keeps its one item under MENU_MORE, so that entry is removed, whatever menuID holds.
        if (menuItems == null || !menuItems.containsKey(MENU_MORE))
            return;
        View menuView = menuItems.get(MENU_MORE);
        if (menuView != null) {
            this.menuView.removeView(menuView);
        }
        menuItems.remove(MENU_MORE);
    }

    /**
     * Key under which addMenuItem stores its single item.
     */
    private static final int MENU_MORE = 0;
    private static final int MENU_TEST = 1;

    public final void setTransparentBackground(int transparency) {
      background.setBackgroundResource(R.color.transparency);
      backLayout.setBackgroundResource(R.color.transparency);
    }
    
    public final void setCloseIcon(){
        if(iconImage!=null){
            iconImage.setImageResource(R.drawable.ico_home_close);
        }
    }
}
