/*
 * Collects the cells of a 3x3 grid that a finger passes over and draws them as dots joined by
 * lines. Touch events fill the ordered pattern list through addCellAt. onDraw reads that list and
 * the display mode. The listener is told when the first cell is added and again, with the finished
 * pattern, when the finger lifts. Callers can set the Wrong mode or clear the pattern between
 * attempts. A new touch resets both.
 */
package com.zenlavex.videolocker.equalizerplayer.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern the user draws by touch. When the finger lifts, the listener gets the cells in
 * drawn order and their simple form: each cell's number 1 to 9, row by row, e.g. "1236".
 */
public class MaterialLockView extends View {

    /**
     * Only onDraw reads this: Wrong turns every dot and line red.
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    /**
     * Rows and columns run from 0 to 2, counted from the top left.
     */
    public static class Cell {
        public final int row;
        public final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /**
     * Abstract with empty methods, so a subclass overrides only the callbacks it needs.
     */
    public abstract static class OnPatternListener {
        public void onPatternStart() {
        }

        public void onPatternDetected(List<Cell> pattern, String simplePattern) {
        }
    }

    /**
     * Cells in the order they were drawn; addCellAt keeps duplicates out.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener onPatternListener;

    public MaterialLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sets the width of the connecting lines; the dots are drawn with the same paint.
        paint.setStrokeWidth(8);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every touch-down starts a fresh attempt and drops any Wrong state left from the
                // last one.
                clearPattern();
                displayMode = DisplayMode.Correct;
                // the touch-down point may already be a cell: handled as a move
            case MotionEvent.ACTION_MOVE:
                // onPatternStart fires only when a successful add makes the list one cell long,
                // which means once per attempt.
                if (addCellAt(event.getX(), event.getY()) && pattern.size() == 1 && onPatternListener != null) {
                    onPatternListener.onPatternStart();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A lift that touched no cell reports nothing.
                if (!pattern.isEmpty() && onPatternListener != null) {
                    StringBuilder simplePattern = new StringBuilder();
                    for (Cell cell : pattern) {
                        // Numbers the cells 1 to 9 row by row; for example, row 1, column 2 gives
                        // 1*3 + 2 + 1 = 6.
                        simplePattern.append(cell.row * 3 + cell.column + 1);
                    }
                    // The listener gets its own list, so a later clearPattern does not empty what
                    // it received.
                    onPatternListener.onPatternDetected(new ArrayList<>(pattern), simplePattern.toString());
                }
                return true;
        }
        // Other actions, such as a cancel, get View's default handling.
        return super.onTouchEvent(event);
    }

    /**
     * Adds the cell under the point when the point lies within a third of a cell's size from its
     * centre and the cell is not in the pattern yet.
     */
    private boolean addCellAt(float x, float y) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // The cast truncates toward zero, so x just left of 0 maps to column 0. The distance test
        // below still rejects such a point, because it lies more than a third of a cell from the
        // centre.
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        // A point past the right or bottom edge gives index 3 and is rejected here.
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return false;
        }
        float dx = x - (column + 0.5f) * cellWidth;
        float dy = y - (row + 0.5f) * cellHeight;
        // For a 300x300 view each cell is 100, so the hit radius is about 33; passing near a
        // corner of a cell does not add it.
        float radius = Math.min(cellWidth, cellHeight) / 3f;
        if (dx * dx + dy * dy > radius * radius) {
            return false;
        }
        for (Cell cell : pattern) {
            if (cell.row == row && cell.column == column) {
                return false;
            }
        }
        pattern.add(new Cell(row, column));
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // The dots are an eighth of a cell (12.5 px in a 300 px view), and drawn cells are 1.5
        // times that size.
        float radius = Math.min(cellWidth, cellHeight) / 8f;
        // a wrong pattern, even once cleared, leaves the grid red until the next touch
        int drawnColor = displayMode == DisplayMode.Wrong ? Color.RED : Color.GREEN;
        // Undrawn dots are gray normally and red in Wrong mode; drawn cells are green or red.
        paint.setColor(displayMode == DisplayMode.Wrong ? Color.RED : Color.GRAY);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                canvas.drawCircle((column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight, radius, paint);
            }
        }
        paint.setColor(drawnColor);
        for (int i = 0; i < pattern.size(); i++) {
            Cell cell = pattern.get(i);
            float cx = (cell.column + 0.5f) * cellWidth;
            float cy = (cell.row + 0.5f) * cellHeight;
            canvas.drawCircle(cx, cy, radius * 1.5f, paint);
            if (i > 0) {
                Cell previous = pattern.get(i - 1);
                // Joins each cell to the one before it in drawn order, so the first cell gets no
                // line.
                canvas.drawLine((previous.column + 0.5f) * cellWidth, (previous.row + 0.5f) * cellHeight, cx, cy, paint);
            }
        }
    }
}
