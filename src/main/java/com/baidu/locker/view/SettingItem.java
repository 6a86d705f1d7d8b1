/*
 * Plain description of one settings row: its texts, icons, background, and its size, colour and
 * layout numbers, read back through getters. Numeric fields default to 0 and references to null
 * until assigned, so readers must treat those values as not set.
 */
package com.baidu.locker.view;

import android.graphics.drawable.Drawable;

public final class SettingItem {
    private String label;

    private String title;
    private String subtitle;
    /**
     * maxLines, textSize, gravity and orientation all default to 0, so a reader has to decide
     * whether 0 means unset or a real value.
     */
    private int maxLines;
    private int textSize;
    private int gravity;
    private int orientation;

    private Drawable icon;

    private Drawable background;

    private int titleColor;
    private int subtitleColor;
    /**
     * The title and subtitle sizes also start at 0, matching the unset convention of the colours.
     */
    private int titleSize;
    private int subtitleSize;
    private String clickText;
    /**
     * clickText and progressIcon start null, and their getters return them unchanged, so null
     * checks fall to the caller.
     */
    private Drawable progressIcon;

    public final int getGravity() {
        return gravity;
    }

    public final int getOrientation() {
        return orientation;
    }

    public final int getMaxLines() {
        return maxLines;
    }


    public final int getTextSize() {
        return textSize;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final String getLabel() {
        return label;
    }

    public final Drawable getBackground() {
        return background;
    }

    /** 0 = unset: the row keeps its layout colour. */
    public final int getTitleColor() {
        return titleColor;
    }

    public final int getSubtitleColor() {
        return subtitleColor;
    }

    public final int getTitleSize() {
        return titleSize;
    }

    public final int getSubtitleSize() {
        return subtitleSize;
    }

    public final String getClickText() {
        return clickText;
    }

    public final Drawable getProgressIcon() {
        return progressIcon;
    }
}
