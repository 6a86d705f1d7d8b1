/*
 * Round image button whose whole look is a LayerDrawable background, rebuilt from colours, a size
 * mode, an icon and a shadow flag. Construction reads XML attributes in initAttributes, computes
 * the circle size and the total size with shadow, then calls updateBackground. setSizeMode repeats
 * those size steps. The background stacks a base image, a state list of fills (disabled, pressed,
 * normal), a faint outline and the icon from createIcon, which subclasses override. onMeasure
 * always reports the square totalSize, and setVisibility mirrors visibility onto a label view
 * stored as a tag.
 */
package com.baidu.locker.wallpaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.locker.R;

/**
 * The FloatingActionButton class is a special ImageButton that shows an icon in a colored circle.
 */
public class FloatingActionButton extends ImageButton {
    String label;
    int normalColor;
    int pressedColor;
    int disabledColor;
    boolean shadowEnabled;
    private int sizeMode;
    private int iconResId;
    private float size;
    private float shadowRadius;
    private float shadowOffset;
    /** size this view consumes (including shadow) */
    private int totalSize;
    /** custom icon; takes precedence over iconResId */
    private Drawable icon;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Runs from the constructors, so overrides execute before subclass field initializers.
     */
    void initAttributes(Context context, AttributeSet attributeSet) {
        TypedArray attr = context.obtainStyledAttributes(attributeSet,
                R.styleable.floatingActionButton, 0, 0);
        normalColor = attr.getColor(R.styleable.floatingActionButton_fab_colorOn, resolveColor(android.R.color.holo_blue_dark));
        pressedColor = attr.getColor(R.styleable.floatingActionButton_fab_colorDown, resolveColor(android.R.color.holo_blue_light));
        disabledColor = attr.getColor(R.styleable.floatingActionButton_fab_colorOff, resolveColor(android.R.color.darker_gray));
        // In computeSize, 0 selects the normal diameter and any other value from XML selects the
        // mini one.
        sizeMode = attr.getInt(R.styleable.floatingActionButton_fab_size, 0);
        // 0 means no icon resource; createIcon then falls back to a transparent drawable.
        iconResId = attr.getResourceId(R.styleable.floatingActionButton_fab_icon, 0);

        label = attr.getString(R.styleable.floatingActionButton_fab_title);
        shadowEnabled = attr.getBoolean(R.styleable.floatingActionButton_fab_withShadow, true);
        attr.recycle();

        // Order matters: totalSize needs size and shadowRadius, and updateBackground needs both
        // plus shadowOffset, so the background is built last.
        computeSize();
        shadowRadius = resolveDimension(R.dimen.fab_shadow_radius);
        shadowOffset = resolveDimension(R.dimen.fab_shadow_offset);
        computeTotalSize();

        updateBackground();
    }

    private void computeTotalSize() {
        // The shadow adds its radius on each side: a 56 pixel circle with a 3 pixel shadow radius
        // takes 62 pixels.
        totalSize = (int) (size + 2 * shadowRadius);
    }

    // size mode 0 is the normal size, 1 the mini size
    private void computeSize() {
        int resourceId = sizeMode == 0 ? R.dimen.fab_size_normal : R.dimen.fab_size_mini;
        size = resolveDimension(resourceId);
    }

    public final void setSizeMode(int mode) {
        // Only 0 and 1 are accepted, and setting the current mode again skips the rebuild.
        if (mode != 1 && mode != 0) {
            throw new IllegalArgumentException("Use @FAB_SIZE constants only!");
        } else if (this.sizeMode != mode) {
            this.sizeMode = mode;
            computeSize();
            computeTotalSize();
            updateBackground();
        }
    }

    final int resolveColor(int id) {
        return getResources().getColor(id);
    }

    final float resolveDimension(int id) {
        // getDimensionPixelSize converts to whole pixels; the result is returned as a float for
        // the drawing math.
        return getResources().getDimensionPixelSize(id);
    }

    public final String getLabel() {
        return label;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The base measurement still runs, then its result is replaced: the view is always
        // totalSize square, whatever the parent offers.
        setMeasuredDimension(totalSize, totalSize);
    }

    /**
     * Rebuilds the layered background: base image, state dependent fill,
     * faint outline and icon, inset by the shadow size.
     */
    @SuppressWarnings("deprecation")
    void updateBackground() {
        float strokeWidth = resolveDimension(R.dimen.fab_stroke_width);
        float halfStrokeWidth = strokeWidth / 2;

        StateListDrawable stateFillDrawable = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches. Disabled is therefore tested
        // before pressed, and the empty state set, which matches anything, must come last.
        stateFillDrawable.addState(new int[]{-android.R.attr.state_enabled}, createFillDrawable(disabledColor, strokeWidth));
        stateFillDrawable.addState(new int[]{android.R.attr.state_pressed}, createFillDrawable(pressedColor, strokeWidth));
        stateFillDrawable.addState(new int[0], createFillDrawable(normalColor, strokeWidth));

        ShapeDrawable outlineDrawable = new ShapeDrawable(new OvalShape());
        Paint outlinePaint = outlineDrawable.getPaint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeWidth(strokeWidth);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // Black at alpha 5 of 255 leaves a barely visible edge.
        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setAlpha(5);

        // Layers run bottom to top: base image at index 0, fill at 1, outline at 2, icon at 3; the
        // setLayerInset calls below rely on these indexes.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                getResources().getDrawable(sizeMode == 0 ? R.drawable.ico_wallpaper_fab_bg : R.drawable.ico_wallpaper_fab_bg),
                stateFillDrawable,
                outlineDrawable,
                createIcon(),
        }
        );
        // This offset centers the icon in the circle: with size 56 and an icon size of 24 it is 16
        // on every side.
        int iconLeftRightOffset = (int) (size - resolveDimension(R.dimen.fab_icon_size)) / 2;
        // The base image at index 0 gets no inset and spans the whole view, shadow area included.
        int sideInset = (int) (shadowRadius);
        // Apply shadow offsets to the top and bottom insets
        int topInsetForDrawables = (int) (shadowRadius - shadowOffset);
        int bottomInsetForFillAndIcon = (int) (shadowRadius + shadowOffset);

        // With shadowRadius 3 and shadowOffset 1 the fill is inset 3, 2, 3, 4, so the circle sits
        // higher and more of the base image shows below it.
        layerDrawable.setLayerInset(1, sideInset, topInsetForDrawables, sideInset, bottomInsetForFillAndIcon);
        // The outline layer is half a stroke larger than the fill on each side, so its ring
        // surrounds the fill instead of covering it.
        layerDrawable.setLayerInset(2, (int) (sideInset - halfStrokeWidth), (int) (topInsetForDrawables - halfStrokeWidth), (int) (sideInset - halfStrokeWidth), (int) (bottomInsetForFillAndIcon - halfStrokeWidth));
        // The icon adds the centering offset to each fill inset, giving 19, 18, 19, 20 with the
        // numbers above.
        layerDrawable.setLayerInset(3, sideInset + iconLeftRightOffset, topInsetForDrawables + iconLeftRightOffset, sideInset + iconLeftRightOffset, bottomInsetForFillAndIcon + iconLeftRightOffset);
        setBackgroundDrawable(layerDrawable);
    }

    Drawable createIcon() {
        Drawable result;
        // A set icon wins over iconResId. With neither, a transparent drawable keeps four layers
        // so the inset indexes still match.
        if (icon != null) {
            result = icon;
        } else if (iconResId != 0) {
            result = getResources().getDrawable(iconResId);
        } else {
            result = new ColorDrawable(Color.TRANSPARENT);
        }
        return result;
    }

    private Drawable createFillDrawable(int color, float strokeWidth) {
        // The colour is split into alpha and opaque RGB; the fill and ring are painted with the
        // opaque RGB.
        final int alpha = Color.alpha(color);
        final int rgbColor = Color.rgb(Color.red(color), Color.green(color), Color.blue(color));

        ShapeDrawable fillDrawable = new ShapeDrawable(new OvalShape());
        Paint fillPaint = fillDrawable.getPaint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(rgbColor);

        Drawable shadowDrawable = createShadowDrawable(rgbColor, strokeWidth);

        LayerDrawable drawable;

        // With a translucent colour and a shadow ring, AlphaLayerDrawable draws both in one layer
        // at that alpha, so their overlap is not blended twice. Otherwise the layers draw at full
        // opacity, e.g. alpha 128 with shadows off.
        if (alpha != 255 && shadowEnabled) {
            drawable = new AlphaLayerDrawable(alpha, fillDrawable, shadowDrawable);
        } else {
            drawable = new LayerDrawable(new Drawable[]{fillDrawable, shadowDrawable});
        }
        int halfStrokeWidth = (int) (strokeWidth / 2);
        // Only layer 1, the ring, is inset by half a stroke, so its stroke stays inside the fill's
        // circle.
        drawable.setLayerInset(1, halfStrokeWidth, halfStrokeWidth, halfStrokeWidth, halfStrokeWidth);
        return drawable;
    }

    private Drawable createShadowDrawable(int rgbColor, float strokeWidth) {
        Drawable shadowDrawable;
        if (!shadowEnabled) {
            shadowDrawable = new ColorDrawable(Color.TRANSPARENT);
        } else {
            ShapeDrawable ringDrawable = new ShapeDrawable(new OvalShape());
            // The top end is 10% brighter and the bottom end 10% darker, each with a half-alpha
            // version, and the unchanged colour sits at the middle.
            final int colorStart = scaleBrightness(rgbColor, 0.9f);
            final int colorEnd = halveAlpha(colorStart);
            final int colorCenter = rgbColor;
            final int colorStartAlt = scaleBrightness(rgbColor, 1.1f);
            final int colorEndAlt = halveAlpha(colorStartAlt);

            Paint shadowPaint = ringDrawable.getPaint();
            shadowPaint.setAntiAlias(true);
            shadowPaint.setStrokeWidth(strokeWidth);
            shadowPaint.setStyle(Paint.Style.STROKE);
            ringDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    // A vertical gradient down the center line, rebuilt for each size; CLAMP only
                    // matters outside 0..height.
                    return new LinearGradient(width / 2, 0f, width / 2, height,
                            new int[]{colorStartAlt, colorEndAlt, colorCenter, colorEnd, colorStart},
                            new float[]{0f, .2f, .5f, .8f, 1f},
                            Shader.TileMode.CLAMP);
                }
            });
            shadowDrawable = ringDrawable;
        }
        return shadowDrawable;
    }

    private static int scaleBrightness(int color, float scale) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // The HSV value is capped at 1, e.g. 0.95 times 1.1 gives 1; alpha is carried over
        // unchanged.
        hsv[2] = Math.min(hsv[2] * scale, 1f);
        int alpha = Color.alpha(color);
        return Color.HSVToColor(alpha, hsv);
    }

    private static int halveAlpha(int color) {
        // Integer halving: alpha 255 becomes 127.
        int alpha = Color.alpha(color) / 2;
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    @Override
    public void setVisibility(int visibility) {
        // A label view stored under the fab_label tag is shown and hidden with the button; with no
        // tag only the button changes.
        TextView labelView = (TextView) getTag(R.id.fab_label);
        if (labelView != null) labelView.setVisibility(visibility);
        super.setVisibility(visibility);
    }

    private static final class AlphaLayerDrawable extends LayerDrawable {
        private final int alpha;

        public AlphaLayerDrawable(int alpha, Drawable... drawables) {
            super(drawables);
            this.alpha = alpha;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // The layers are drawn into an offscreen layer over the bounds, which restore
            // composites at the stored alpha, giving overlapping layers one shared transparency.
            canvas.saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom, alpha, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            canvas.restore();
        }
    }

}
