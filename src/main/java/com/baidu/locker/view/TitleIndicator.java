package com.baidu.locker.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.locker.R;
import com.baidu.locker.util.AppConfig;

import java.util.List;

/**
 * Tab strip for a ViewPager that draws a bitmap under the selected tab and follows the pager
 * scroll. Tab views get ids 0xFFFF00 + n, and clicks map back to an index from that id.
 */
public class TitleIndicator extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {

    private static boolean debug = AppConfig.debug;

    private LayoutInflater inflater;
    private Bitmap indicatorBitmap;
    private Paint bitmapPaint;
    private ColorStateList textColors;
    private float textSize;
    private float selectedTextSize;
    private float strokeWidth;
    private float bottomOffset;
    private Paint selectedPaint;
    private List<TabInfo> tabs;
    private ViewPager viewPager;
    private Context context;

    /**
     * This constructor reads no style attributes, so textColors stays null and both text sizes
     * stay 0; tabs then keep the layout's own size.
     */
    public TitleIndicator(Context context) {
        super(context);
        this.context = context;
        initPaints(4, 0xFFFFC445);
        setWillNotDraw(false);
    }

    public TitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setOnFocusChangeListener(this);

        this.context = context;

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.TitleFlowIndicator);

        // The select color defaults to 0xFFFFC445. The selected text size falls back to textSize
        // when not set.
        int selectColor = styledAttrs.getColor(R.styleable.TitleFlowIndicator_tabUnderlineSelectColor, 0xFFFFC445);
        textColors = styledAttrs.getColorStateList(R.styleable.TitleFlowIndicator_tabTextColor);
        textSize = styledAttrs.getDimension(R.styleable.TitleFlowIndicator_tabTextSize, 0);
        selectedTextSize = styledAttrs.getDimension(R.styleable.TitleFlowIndicator_tabTextSizeSelected, textSize);
        strokeWidth = styledAttrs.getDimension(R.styleable.TitleFlowIndicator_tabUnderlineHeight, 4);
        bottomOffset = styledAttrs.getDimension(R.styleable.TitleFlowIndicator_tabUnderlineSpacing, 10);
        initPaints(strokeWidth, selectColor);

        styledAttrs.recycle();
        setWillNotDraw(false);
    }

    /**
     * Builds the paints and loads the indicator bitmap. The inflater comes from the context field,
     * so context must be assigned before this runs, as both constructors do.
     */
    private void initPaints(float width, int selectColor) {
        indicatorPaint = new Paint();
        indicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        indicatorPaint.setStrokeWidth(width);
        indicatorPaint.setColor(selectColor);
        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bgPaint.setColor(selectColor);

        selectedPaint = new Paint();
        selectedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        selectedPaint.setColor(0xFF2269DE);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        indicatorBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ico_wallpaper_tab_selected);
        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setAntiAlias(true);
        indicatorHeight = indicatorBitmap.getHeight();
        indicatorWidth = indicatorBitmap.getWidth();
    }

    private Paint indicatorPaint;
    private Paint bgPaint;
    private int scrollOffset = 0;
    private Path path = new Path();
    private int selectedIndex = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws the indicator bitmap under the selected tab, shifted by the pager scroll.
        float offset;
        if (tabCount != 0) {
            tabWidth = getWidth() / tabCount;
            // One page plus the pager's page margin is the scroll distance per page. Subtracting
            // selectedIndex pages leaves only the in-progress drag. For example, with width 1000,
            // a page margin of 0, index 1 and scroll 1500, the difference is 500; over 2 tabs that is 250
            // px.
            int offsetTemp = selectedIndex * (getWidth() + viewPager.getPageMargin());
            offset = (scrollOffset - offsetTemp) / tabCount;
        } else {
            tabWidth = getWidth();
            offset = scrollOffset;
        }
        float left = offset + (selectedIndex + 0.5f) * tabWidth - indicatorWidth / 2;
        float top = getHeight() - bottomOffset - indicatorHeight;
        canvas.drawBitmap(indicatorBitmap, left, top, bitmapPaint);
    }

    private int tabCount = 0;
    private int indicatorHeight ;
    private int indicatorWidth ;

    public final void setScrollOffset(int value) {
        scrollOffset = value;
        invalidate();
    }

    /**
     * Does nothing when the index is already selected, so it neither calls back to the pager nor
     * redraws.
     */
    final public synchronized void setCurrentItem(int current) {
        if (selectedIndex == current) {
            return;
        }
        selectTab(current);
        invalidate();
    }

    /**
     * Reset by every setTabs call, so the ids always start at 0xFFFF00 + 0 and onClick maps them
     * back to the tab's index.
     */
    private int tabIdCounter = 0;

    public final void setTabs(int currentItem, List<TabInfo> list, ViewPager pager) {
        removeAllViews();
        tabIdCounter = 0;
        viewPager = pager;
        tabs = list;
        // A null list throws here, so the later null checks on tabs inside the loop can never
        // fail.
        tabCount = tabs.size();

        int size = tabCount;
        
        for (int x = 0; x < size; x++) {
            String title = "title " + x;
            int iconId = 0;
            if (tabs != null && tabs.size() > x) {
                title = tabs.get(x).getTag();
            }
            if (tabs != null && tabs.size() > x) {
                iconId = tabs.get(x).getIconResId();
            }
            boolean enabled = true;
            if (tabs != null && tabs.size() > x) {
                enabled = tabs.get(x).enabled;
            }
            View view = null;
            // The first two tabs use one layout and every later tab uses a second one.
            if (x < 2) {
                view = inflater.inflate(R.layout.title_flow_indicator, this, false);
            } else {
                view = inflater.inflate(R.layout.title_flow_indicator_v2, this, false);
            }

            TextView tv = (TextView) view.findViewById(R.id.tab_title);

            if (textColors != null) {
                tv.setTextColor(textColors);
            }
            if (textSize > 0) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            tv.setText(title);
            if (iconId > 0) {
                tv.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
            }

            // Unselected tabs are dimmed to about 30% white, overriding textColors. The
            // selectedIndex used here is the one from before this call; selectTab then restyles
            // the old and new tab.
            if (selectedIndex != x) {
                tv.setTextColor(Color.parseColor("#4cffffff"));
            }

            view.setId(0xFFFF00 + tabIdCounter++);
            view.setOnClickListener(this);

            // Relies on inflate with the parent given and attachToRoot false, which sets
            // LinearLayout params on the view.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.gravity = android.view.Gravity.CENTER_VERTICAL;

            addView(view);
        }
        selectTab(currentItem);
        invalidate();
    }

    @Override
    public void onClick(View v) {
        selectTab(v.getId() - 0xFFFF00);
    }

    private boolean enabled = true;
    private int tabWidth = 0;

    /**
     * Ignores out-of-range indexes. Otherwise it moves the selected state and style, tells the
     * pager through setCurrentItem(), and redraws. viewPager must already be set.
     */
    private synchronized void selectTab(int tabIndex) {
        if (tabIndex < 0 || tabIndex >= getChildCount()) {
            return;
        }
        // selectedIndex may point past the children after setTabs has run with a shorter list, in
        // which case getChildAt returns null here and there is no old tab to restyle.
        View oldSelected = getChildAt(selectedIndex);
        if (oldSelected != null) {
            oldSelected.setSelected(false);
            updateTabStyle(oldSelected, false);
        }
        selectedIndex = tabIndex;
        View newSelected = getChildAt(selectedIndex);
        newSelected.setSelected(true);
        updateTabStyle(newSelected, true);

        viewPager.setCurrentItem(selectedIndex);
        invalidate();
    }

    private void updateTabStyle(View tab, boolean selected) {
        TextView tv = (TextView) tab.findViewById(R.id.tab_title);
        // A size of 0 (no size attribute) keeps the layout's own size, as setTabs does.
        float size = selected ? selectedTextSize : textSize;
        if (size > 0) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        tv.setTextColor(selected ? Color.parseColor("#ffffff") : Color.parseColor("#4cffffff"));
    }

    /**
     * When the strip itself gains focus, focus is passed to the selected tab. A child gaining
     * focus selects that tab.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == this && hasFocus && getChildCount() > 0) {
            getChildAt(selectedIndex).requestFocus();
            return;
        }

        if (hasFocus) {
            final int i = indexOfChild(v);
            if (i >= 0) {
                selectTab(i);
                return;
            }
        }
    }

    /**
     * Before any scroll has been reported, this seeds the offset at the selected page's position
     * so the indicator starts under the right tab.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollOffset == 0 && selectedIndex != 0) {
            scrollOffset = selectedIndex * (getWidth() + viewPager.getPageMargin());
        }
    }
}
