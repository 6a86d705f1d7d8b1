/*
 * Floating action button variant whose icon is a plus sign drawn in a tint colour read from XML
 * attributes. It hooks into the base class twice: initAttributes reads the tint before delegating,
 * and createIcon returns the plus shape. The base class calls createIcon while building its
 * background.
 */
package com.baidu.locker.wallpaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;

import com.baidu.locker.R;

/**
 * Floating action button whose icon is a plus sign drawn in the tint color.
 */
public class AddFloatingActionButton extends FloatingActionButton {
    /**
     * No field initializer may be added here: initAttributes runs inside the super constructor,
     * and an initializer would run afterwards and overwrite the tint.
     */
    int tintColor;

    public AddFloatingActionButton(Context context) {
        this(context, null);
    }

    public AddFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    final void initAttributes(Context context, AttributeSet attributeSet) {
        TypedArray attr = context.obtainStyledAttributes(attributeSet, R.styleable.addFloatingActionButton, 0, 0);
        // White is used when fab_plusIconColor is absent.
        tintColor = attr.getColor(R.styleable.addFloatingActionButton_fab_plusIconColor, resolveColor(android.R.color.white));
        attr.recycle();

        // This call must come after the tint is read: the base initAttributes ends in
        // updateBackground, which calls createIcon and paints with tintColor.
        super.initAttributes(context, attributeSet);
    }

    @Override
    Drawable createIcon() {
        final float size = resolveDimension(R.dimen.fab_icon_size) ;
        final float halfSize = size / 2;
        final float plusSize = resolveDimension(R.dimen.fab_plus_icon_size);
        final float halfPlusSize = resolveDimension(R.dimen.fab_plus_icon_stroke) / 2;
        // top is the gap from the icon edge to each bar end: with size 24 and plusSize 14, top is
        // 5, and a stroke of 2 gives halfPlusSize 1.
        final float top = (size - plusSize) / 2;

        Shape plusShape = new Shape() {

            @Override
            public void draw(Canvas canvas, Paint paint) {
                // Horizontal bar, then vertical bar, both centered. With the numbers above they
                // span x 5..19 by y 11..13, then x 11..13 by y 5..19.
                canvas.drawRect(top, halfSize - halfPlusSize, size - top, halfSize + halfPlusSize, paint);
                canvas.drawRect(halfSize - halfPlusSize, top, halfSize + halfPlusSize, size - top, paint);
            }
        };

        ShapeDrawable drawable = new ShapeDrawable(plusShape);
        Paint paint = drawable.getPaint();
        paint.setColor(tintColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        return drawable;
    }

}
