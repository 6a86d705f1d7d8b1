/*
 * Shows the lock-screen clock in one of four styles chosen by the saved time widget type. initView
 * reads that type once to inflate the matching layout and place it centred, right or left.
 * updateTime reads the type again and writes the zero-padded hour and minute, plus a date line and
 * fonts that depend on the style. Fonts are loaded from assets and cached per face, and onMeasure
 * reports the content height taken at construction.
 */
package com.baidu.locker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.locker.R;
import com.baidu.locker.util.DateUtils;
import com.baidu.locker.util.LockerPreferences;

import java.util.Calendar;
import java.util.Date;

public class TimeWidgetView extends RelativeLayout {
    private Context context;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;
    private TextView dateView;

    private Typeface avenirLightFont;
    private Typeface gillSansLightFont;
    private Typeface avenirUltraLightFont;
    private Typeface astronautFont;
    private Typeface gillSansBoldFont;

    /**
     * Source of the time widget type, read by both initView and updateTime.
     */
    private LockerPreferences settings;

    private View contentView;
    private int contentHeight;

    public TimeWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }
    
    public TimeWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
    
    public TimeWidgetView(Context context) {
        super(context);
        this.context = context;
        initView();
    }
    
    @SuppressLint("NewApi")
    private void initView() {
    	settings = new LockerPreferences(context);
    	int type = settings.getTimeWidgetType();
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	// Types 0 and 1 are centred horizontally and type 2 is aligned right; every other value,
    	// including negatives and numbers above 3, gets the fourth layout aligned left.
    	if(type == 0) {
    		contentView = LayoutInflater.from(context).inflate(R.layout.time_widget_1, null);
    		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    	} else if(type == 1) {
    		contentView = LayoutInflater.from(context).inflate(R.layout.time_widget_2, null);
    		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    	} else if(type == 2) {
    		contentView = LayoutInflater.from(context).inflate(R.layout.time_widget_3, null);
    		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    	} else {
    		contentView = LayoutInflater.from(context).inflate(R.layout.time_widget_4, null);
    		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    	}
    	addView(contentView, lp);
    	contentHeight = contentView.getHeight();
    }

    /**
     * Loads the asset once and caches it. When loading throws, the exception is printed,
     * Typeface.DEFAULT is returned and the field stays null, so the next call tries the asset
     * again. The four getters below work the same way, each with its own asset and field.
     */
    private Typeface getAvenirLightTypeface() {
        if (avenirLightFont == null) {
            try {
                avenirLightFont = Typeface.createFromAsset(context.getAssets(), "fonts/avenir_light.otf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  avenirLightFont != null ? avenirLightFont : Typeface.DEFAULT;
    }

    private Typeface getGillSansLightTypeface() {
        if (gillSansLightFont == null) {
            try {
                gillSansLightFont = Typeface.createFromAsset(context.getAssets(), "fonts/gillsans_light.ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  gillSansLightFont != null ? gillSansLightFont : Typeface.DEFAULT;
    }

    private Typeface getAvenirUltraLightTypeface() {
        if (avenirUltraLightFont == null) {
            try {
                avenirUltraLightFont = Typeface.createFromAsset(context.getAssets(), "fonts/avenirnext_ultra_light.ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  avenirUltraLightFont != null ? avenirUltraLightFont : Typeface.DEFAULT;
    }

    private Typeface getAstronautTypeface() {
        if (astronautFont == null) {
            try {
                astronautFont = Typeface.createFromAsset(context.getAssets(), "fonts/astronau.ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  astronautFont != null ? astronautFont : Typeface.DEFAULT;
    }

    private Typeface getGillSansBoldTypeface() {
        if (gillSansBoldFont == null) {
            try {
                gillSansBoldFont = Typeface.createFromAsset(context.getAssets(), "fonts/gillsan_bold.ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  gillSansBoldFont != null ? gillSansBoldFont : Typeface.DEFAULT;
    }

    /**
     * Looks the views up on every call in the layout chosen at construction, but formats by the
     * type read now, so a changed preference styles the old layout by the new rules. Any
     * exception, such as one caused by a lookup returning null, is printed and ends the update
     * part way.
     */
    public final void updateTime() {
        try {
            hourView = (TextView)contentView.findViewById(R.id.tv_hour);
            minuteView = (TextView)contentView.findViewById(R.id.tv_minute);
            secondView = (TextView)contentView.findViewById(R.id.tv_second);
            dateView = (TextView)contentView.findViewById(R.id.tv_date);
            Date date = new Date();

            StringBuffer sb = new StringBuffer();

            Calendar c = Calendar.getInstance();
            // HOUR_OF_DAY runs from 0 to 23 and a single digit is padded, so an hour of 7 and a
            // minute of 5 show as 07 and 05.
            String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
            String minute =String.valueOf(c.get(Calendar.MINUTE));
            hourView.setText(hour.length() < 2 ? "0" + hour : hour);
            minuteView.setText(minute.length() < 2 ? "0" + minute : minute);
            int timeType = settings.getTimeWidgetType();
            if(timeType == 0) {
                sb.setLength(0);
                String month = DateUtils.formatDate(date, "yyyy-MM-dd");
                // Each date part is appended only when it is non-empty, but the space is always
                // added, so a failed date format leaves the line starting with a space.
                if(!TextUtils.isEmpty(month))
                    sb.append(month);
                sb.append(" ");
                String day = DateUtils.getWeekdayName(context, date);
                if(!TextUtils.isEmpty(day))
                    sb.append(day);

                // The hour gets the bold face and the minute the light one; the date line keeps
                // its layout font in this style.
                hourView.setTypeface(getGillSansBoldTypeface());
                minuteView.setTypeface(getGillSansLightTypeface());
                secondView.setTypeface(getAvenirLightTypeface());
            	dateView.setText(sb);
            } else if(timeType == 1) {
                sb.setLength(0);
                // English month and day; the quoted TH is a literal appended after every day
                // number. The weekday comes from the English getWeekdayName below rather than from
                // DateUtils.
                String month = DateUtils.formatDateEnglish(date, "MMM dd'TH'");
                if(!TextUtils.isEmpty(month))
                    sb.append(month);
                sb.append(" ");
                String day = getWeekdayName(context, date);
                if(!TextUtils.isEmpty(day))
                    sb.append(day);
            	dateView.setText(sb);

                hourView.setTypeface(getAvenirUltraLightTypeface());
                minuteView.setTypeface(getAvenirUltraLightTypeface());
                secondView.setTypeface(getAvenirUltraLightTypeface());
                // Only this style sets a typeface on the date line.
                dateView.setTypeface(getAvenirUltraLightTypeface());
            } else if(timeType == 2){
            	sb.setLength(0);
                // Year, month and day joined by the Chinese year, month and day characters,
                // followed by the localized weekday.
                String month = DateUtils.formatDate(date, "yyyy年MM月dd日");
                if(!TextUtils.isEmpty(month))
                    sb.append(month);
                sb.append(" ");
                String day = DateUtils.getWeekdayName(context, date);
                if(!TextUtils.isEmpty(day))
                    sb.append(day);
            	dateView.setText(sb);

                // The date line keeps the typeface its layout gives it.
                hourView.setTypeface(getAstronautTypeface());
                minuteView.setTypeface(getAstronautTypeface());
                secondView.setTypeface(getAstronautTypeface());
            } else if(timeType == 3){
            	String month = DateUtils.formatDate(date, "MM月dd日");

            	sb.setLength(0);
                if(!TextUtils.isEmpty(month))
                    sb.append(month);
                sb.append(" ");
                String day = DateUtils.getWeekdayName(context, date);
                if(!TextUtils.isEmpty(day))
                    sb.append(day);
            	dateView.setText(sb);
            }
        } catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    // returns the English weekday name
    private String getWeekdayName(Context context, Date today) {
    		 Calendar calendar = Calendar.getInstance();
             calendar.setTime(today);
    	     // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives cases
    	     // 0 to 6; Wednesday is 4 and lands in case 3. The default branch returns null, which
    	     // the caller's isEmpty check skips.
    	     int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
    	     String dayOfWeekName = null;
    	        switch(dayOfWeek - 1)
    	        {
    	            case 0:
    	                dayOfWeekName = context.getString(R.string.week_sunday_eng);
    	                break;
    	            case 1:
    	                dayOfWeekName = context.getString(R.string.week_monday_eng);
    	                break;
    	            case 2:
    	                dayOfWeekName = context.getString(R.string.week_tuesday_eng);
    	                break;
    	            case 3:
    	            	dayOfWeekName = context.getString(R.string.week_wednesday_eng);
    	                break;
    	            case 4:
    	            	dayOfWeekName = context.getString(R.string.week_thursday_eng);
    	                break;
    	            case 5:
    	            	dayOfWeekName = context.getString(R.string.week_friday_eng);
    	                break;
    	            case 6:
    	            	dayOfWeekName = context.getString(R.string.week_saturday_eng);
    	                break;
    	            default:
    	                break;
    	        }
    	        return dayOfWeekName;
	}

    /**
     * The measured height spec passed up is contentHeight, taken before layout, not the spec the
     * parent supplied: that is 0, an unspecified spec, so the clock keeps its content's own height
     * and leaves the rest of its column to the notification rows under it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, contentHeight);
    }
}
