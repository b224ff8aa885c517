/*
 * Draws a fixed number of bordered cells and shows one character per cell, in place of EditText's
 * normal text rendering. Until initGrid runs, the paint is null, and drawing, pre-draw, restore
 * and max-length calls fall back to SecureEditText. initGrid creates the paint and the cell array
 * and caps input at the cell count. onDraw then reads the measured size, recomputes cell widths
 * while the field is empty, strokes the border and dividers, records each cell's rectangle, and
 * centres characters or the mask symbol in those rectangles. Setters store a value and invalidate,
 * except setGridNumber, which reruns initGrid.
 */
package com.lorvatix.mobile.abc.sipedit.grid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.lorvatix.mobile.abc.sipedit.SipUtils;

/**
 * 以分格方式显示密码的输入框
 */
public class GridEditText extends SecureEditText {

    /**
     * 输入位数
     */
    private int gridNumber = 6;
    /**
     * 字符大小
     */
    private int textSize = 30;
    /**
     * 分割线颜色
     */
    private int gridColor = Color.BLACK;
    /**
     * 输入字符颜色
     */
    private int nodeColor = Color.BLACK;
    /**
     * 分割线宽度
     */
    private int gridRimWidth = 3;
    /**
     * 矩形圆角x值，默认为0，直角边框
     */
    private int roundCornerX = 0;
    /**
     * 矩形圆角y值，默认为0，直角边框
     */
    private int roundCornerY = 0;
    /**
     * 显示的点字符
     */
    private String encryptShowedCharacter = "\u2022";

    private int viewWidth;
    private int viewHeight;

    private int cellWidth;
    private int gridHeight;

    private Paint gridPaint;
    private RectF roundRect;
    private Rect[] cellRects;

    public GridEditText(Context context) {
        super(context);
    }

    public GridEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The grid counts as ready once initGrid has created the paint; each override checks this to
     * choose between grid and inherited behaviour.
     */
    private boolean isGridReady() {
        return gridPaint != null;
    }

    /**
     * Character i goes into cellRects[i], so this relies on the text being no longer than the
     * array and on onDraw having filled those rectangles; in encrypt state the mask symbol
     * replaces every character.
     */
    private void drawCharacters(Canvas canvas) {
        String inputtedString = getText().toString();
        for (int i = 0; i < inputtedString.length(); i++) {
            Rect rect = cellRects[i];
            String aChar = keyboard.getSettings().isEncryptState() ? encryptShowedCharacter : String.valueOf(inputtedString.charAt(i));
            @SuppressLint("DrawAllocation") Paint.FontMetrics metrics = gridPaint.getFontMetrics();
            // The baseline centres the glyph vertically because top is negative and bottom
            // positive: with centerY 50, top -30 and bottom 8 it is 50 + 15 - 4 = 61; the paint is
            // centre-aligned, so centerX is the glyph's middle.
            int baseY = (int)(rect.centerY() - metrics.top / 2 - metrics.bottom / 2);
            canvas.drawText(aChar, rect.centerX(), baseY, gridPaint);
        }
    }

    /**
     * One rim width is subtracted so the last divider fits: width 603, rim 3 and 6 cells give (603
     * - 3) / 6 = 100 pixels per cell. A count outside 5 to 10 is reset to 6 and the rectangle
     * array is reallocated to match.
     */
    private void computeCellSize() {
        // 经处理后，gridNumber区间为[5, 10]
        if (gridNumber < 5 || gridNumber > 10) {
            gridNumber = 6;
            cellRects = new Rect[gridNumber];
        }

        cellWidth = (viewWidth - gridRimWidth) / gridNumber;
        gridHeight = viewHeight;
    }

    /**
     * Turns on grid mode: removes the background, allocates drawing objects sized to gridNumber,
     * and limits input through the parent setter, which clears longer text. With the last
     * character hidden, getText keeps returning the field's own text rather than a rebuilt mask.
     */
    protected final void initGrid() {
        setBackgroundDrawable(null);

        gridPaint = new Paint();
        roundRect = new RectF();
        cellRects = new Rect[gridNumber];

        super.setPasswordMaxLength(gridNumber);

        keyboard.getSettings().setLastCharacterShown(false);
    }

    @Override
    public void clear() {
        // An empty field is left alone; otherwise text and keyboard are cleared and the grid is
        // redrawn when it exists.
        if (getInputLength() == 0) return;
        super.clear();

        if (isGridReady()) invalidate();
    }

    protected int getGridNumber() {
        return gridNumber;
    }

    protected boolean isShow() {
        return isKeyboardShowing();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before initGrid the inherited drawing is used; afterwards super.onDraw is skipped, so
        // only the grid and the cell characters appear.
        if (!isGridReady()) {
            super.onDraw(canvas);
            return;
        }

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Nothing is drawn until layout has given the view a size.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        // Cell sizes are recomputed only while the field is empty, so a size change takes effect
        // at the next empty draw or after a state restore.
        if (getText().length() <= 0) {
            computeCellSize();
            clear();
        }

        if (cellWidth != 0 && gridHeight != 0) {
            gridPaint.setColor(gridColor);
            gridPaint.setStrokeJoin(Paint.Join.ROUND);
            gridPaint.setStrokeCap(Paint.Cap.ROUND);
            gridPaint.setStrokeWidth(gridRimWidth);
            gridPaint.setAntiAlias(true);
            gridPaint.setColor(gridColor);
            gridPaint.setStyle(Paint.Style.STROKE);

            // The border is inset by one rim width on every side so the stroke stays inside the
            // view.
            roundRect.left = gridRimWidth;
            roundRect.top = gridRimWidth;
            roundRect.right = viewWidth - gridRimWidth;
            roundRect.bottom = viewHeight - gridRimWidth;
            canvas.drawRoundRect(roundRect, roundCornerX, roundCornerY, gridPaint);

            for (int i = 0; i < gridNumber; i++) {
                // With rim 3 and cell width 100, cell 1 starts at x 103, gets a divider there, and
                // its rectangle spans 104 to 201, half a rim inside each edge; cell 0 has no
                // divider because the border is its edge.
                int left = gridRimWidth + i * cellWidth;
                if (i != 0) {
                    canvas.drawLine(left, gridRimWidth, left, viewHeight - gridRimWidth, gridPaint);
                }
                cellRects[i] =
                        new Rect((int) (left + 0.5f * gridRimWidth), gridRimWidth,
                                (int) (left + cellWidth - 0.5f * gridRimWidth), viewHeight - gridRimWidth);
            }
        }

        // Text size is given in dp and converted on each draw; fill style and centre alignment
        // switch the shared paint from strokes to glyphs.
        gridPaint.setTextSize(SipUtils.dpToPxInt(getContext(), textSize));
        gridPaint.setTextAlign(Paint.Align.CENTER);
        gridPaint.setColor(nodeColor);
        gridPaint.setStyle(Paint.Style.FILL);

        // Characters are drawn only when the input is non-empty and fits in the cells.
        if (getInputLength() <= gridNumber && getText().length() > 0) {
            drawCharacters(canvas);
        }
    }

    @Override
    public boolean onPreDraw() {
        // In grid mode this reports true without running EditText's own pre-draw handling.
        if (isGridReady()) return true;
        else return super.onPreDraw();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        if (isGridReady()) {
            computeCellSize();
            clear();
        }
    }

    protected void setEncryptShowedCharacter(String character) {
        encryptShowedCharacter = character;
        invalidate();
    }

    protected void setGridColor(int color) {
        gridColor = color;
        invalidate();
    }

    /**
     * Rerunning initGrid replaces the paint and the rectangle array and applies the new length
     * limit.
     */
    protected void setGridNumber(int number) {
        gridNumber = number;
        initGrid();
    }

    protected void setGridRimWidth(int width) {
        gridRimWidth = width;
        invalidate();
    }

    protected void setNodeColor(int color) {
        nodeColor = color;
        invalidate();
    }

    @Override
    public void setPasswordMaxLength(int length) {
        // Once the grid exists, any requested length is replaced by the cell count; before that
        // the request passes through unchanged.
        if (isGridReady()) super.setPasswordMaxLength(getGridNumber());
        else super.setPasswordMaxLength(length);
    }

    protected void setRoundCornerXY(int roundX, int roundY) {
        roundCornerX = roundX;
        roundCornerY = roundY;
        invalidate();
    }

    protected void setTextSize(int size) {
        textSize = size;
        invalidate();
    }
}
