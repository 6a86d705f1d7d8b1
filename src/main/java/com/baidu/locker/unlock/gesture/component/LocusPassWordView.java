/*
 * Turns a finger drag over a 3x3 grid into a pattern string. onSizeChanged places the nine
 * GridCell centres and sets the hit radius. onTouchEvent adds each cell the finger comes within
 * radius of to drawn, once each. On finger up it either reports the string to the
 * DrawCompleteCallback or clears it. onDraw paints lines between drawn cells and, while the finger
 * is down, a line to the finger. A reported pattern stays on screen until clearPattern or the next
 * finger down.
 */
package com.baidu.locker.unlock.gesture.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.locker.event.ProgressEvent;
import com.baidu.locker.unlock.gesture.model.GridCell;
import com.baidu.locker.unlock.gesture.util.GeometryUtil;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 3x3 pattern pad. A drawing runs from finger down to finger up through the cells it touches; the
 * pattern is the cells' 1-based indexes in drawing order (e.g. "1235"). A new drawing posts
 * ProgressEvent(2); one of fewer than MIN_CELLS cells posts ProgressEvent(1) and is not reported.
 */
public class LocusPassWordView extends View {

    public interface DrawCompleteCallback {
        void onDrawComplete(String pattern);
    }

    private static final int MIN_CELLS = 4;
    private final GridCell[] cells = new GridCell[9];
    /**
     * Cells in the order touched; the contains check in hit keeps each cell in the list at most
     * once.
     */
    private final List<GridCell> drawn = new ArrayList<GridCell>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float touchX, touchY;
    private boolean drawing;
    private DrawCompleteCallback callback;
    /**
     * Shared by clearPattern and ACTION_DOWN, which cancel it first, so a pending delayed clear
     * never wipes a newer drawing.
     */
    private final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            drawn.clear();
            invalidate();
        }
    };

    public LocusPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 9; i++) {
            cells[i] = new GridCell(0, 0, i + 1);
        }
    }

    public void setOnCompleteListener(DrawCompleteCallback callback) {
        this.callback = callback;
    }

    /** Clears the drawn pattern after delayMillis (0: at once). */
    public void clearPattern(long delayMillis) {
        // Cancelling first means only the latest request takes effect; clearPattern(0) after
        // clearPattern(1000) leaves no delayed clear.
        removeCallbacks(clearTask);
        if (delayMillis <= 0) {
            clearTask.run();
        } else {
            postDelayed(clearTask, delayMillis);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The square grid fits the shorter side and is centred. E.g. w=900, h=1200 gives step 300,
        // left 0 and top 150; row 1, column 2 sits at (750, 600), and radius is 90.
        float step = Math.min(w, h) / 3f;
        float left = (w - step * 3) / 2, top = (h - step * 3) / 2;
        for (GridCell cell : cells) {
            cell.x = left + step * (cell.getColumn() + 0.5f);
            cell.y = top + step * (cell.getRow() + 0.5f);
        }
        radius = step * 0.3f;
    }

    private void hit(float x, float y) {
        for (GridCell cell : cells) {
            // Only the current touch point is tested, so a cell passed over between two move
            // events is not added. With radius 0.3 of the step the circles never overlap, so at
            // most one cell is added per call.
            if (!drawn.contains(cell) && GeometryUtil.distance(x, y, cell.x, cell.y) <= radius) {
                // order records the cell's position in the drawing, starting at 0.
                cell.order = drawn.size();
                drawn.add(cell);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(clearTask);
                drawn.clear();
                drawing = true;
                // Posted at every finger down, before any cell is hit.
                EventBus.getDefault().post(new ProgressEvent(2));
                hit(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                hit(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                hit(touchX, touchY);
                drawing = false;
                // E.g. 3 cells posts ProgressEvent(1) and clears at once without calling back;
                // cells 1, 2, 3, 5 report "1235". With no callback set, a long enough pattern just
                // stays drawn.
                if (drawn.size() < MIN_CELLS) {
                    EventBus.getDefault().post(new ProgressEvent(1));
                    clearPattern(0L);
                } else if (callback != null) {
                    StringBuilder pattern = new StringBuilder();
                    for (GridCell cell : drawn) {
                        pattern.append(cell.index);
                    }
                    callback.onDrawComplete(pattern.toString());
                }
                break;
            // A cancelled drawing is cleared without any event or callback.
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                clearPattern(0L);
                break;
        }
        // Redraws after every event so the line to the finger follows it.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Lines are drawn before the circles, so the filled dots cover the line ends.
        paint.setStrokeWidth(radius / 5);
        paint.setColor(0xFF4FC3F7);
        for (int i = 1; i < drawn.size(); i++) {
            canvas.drawLine(drawn.get(i - 1).x, drawn.get(i - 1).y, drawn.get(i).x, drawn.get(i).y, paint);
        }
        // The line to the finger is drawn only while the finger is down.
        if (drawing && !drawn.isEmpty()) {
            GridCell last = drawn.get(drawn.size() - 1);
            canvas.drawLine(last.x, last.y, touchX, touchY, paint);
        }
        for (GridCell cell : cells) {
            boolean on = drawn.contains(cell);
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(on ? 0xFF4FC3F7 : 0xB3FFFFFF);
            canvas.drawCircle(cell.x, cell.y, on ? radius / 2 : radius, paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }
}
