/*
 * Draws cell borders over a grid after its children are drawn, using one shared Paint, and can
 * outline a single selected cell in a separate colour and width. The column count is mirrored from
 * setNumColumns because the first-row and first-column tests need it. Setters change line colour,
 * width and mode. highlightItem stores the selection and requests a relayout so the outline
 * appears on the next draw.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.galvivo.util.AppUtil;

/**
 * <p>
 * DividerGridView
 * <p/>
 * 显示空白格子分割线，选中高亮显示某个格子
 */
public class DividerGridView extends MyGridView {
    public Paint paint;
    /**
     * Stays 0 until setNumColumns is called. With showLines true, drawing children then throws on
     * the modulo, so columns must be set through this class.
     */
    public int numColumns;
    public int selectedPosition = -1;
    public boolean showSelection;

    // 格子的分割线
    public int selectColor = Color.parseColor("#f55a45");
    public int normalColor = Color.parseColor("#281F38");
    public int strokeWidth = AppUtil.dp2px(1f);
    /**
     * Lines are inset by half the stroke so the stroke stays inside the cell: a 3px stroke gives
     * round(1.5) = 2.
     */
    public int halfStroke = (int) (Math.round(strokeWidth / 2f));

    // 选中格子的分割线
    public int selectStrokeWidth = AppUtil.dp2px(1.5f);
    public int halfSelectStroke = (int) (Math.round(selectStrokeWidth / 2f));

    public boolean showLines = true;// 是否显示背景方格

    public DividerGridView(Context context) {
        super(context);
        initPaint();
    }

    public DividerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DividerGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setColor(normalColor); // 分割线颜色
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        this.numColumns = numColumns;
    }

    /** The KTV gift dialog's name for highlightItem. */
    public void setItemSelected(int position, boolean selected) {
        highlightItem(position, selected);
    }

    /**
     * 高亮显示某个格子
     *
     * @param position 要高亮的格子位置，索引0开始
     * @param show     true则显示，否则不显示
     */
    public void highlightItem(int position, boolean show) {
        // Both values are only read in dispatchDraw. position counts from the first visible child
        // and is drawn only when it is below the child count.
        this.selectedPosition = position;
        this.showSelection = show;
        requestLayout(); // 刷新界面
    }

    /**
     * 选中状态的格子的分割线颜色
     *
     * @param selectColor
     */
    public void setSelectColor(int selectColor) {
        // Applied only while the selection outline is drawn, so the paint is not touched here and
        // the change shows on the next draw.
        this.selectColor = selectColor;
    }

    /**
     * 非选中状态的格子的分割线颜色
     *
     * @param normalColor
     */
    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        // Normal lines use whatever colour the paint holds, so it is updated at once.
        paint.setColor(normalColor);
    }

    /**
     * 格子的分割线宽度
     *
     * @param strokeWidth
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.halfStroke = (int) (Math.round(strokeWidth / 2f));
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * 设置是否显示背景方格分割线，不显示时只画每个格子右侧的竖线
     *
     * @param hasline
     */
    public void setHasLine(boolean hasline) {
        this.showLines = hasline;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // With no children there is nothing to outline.
        if (getChildAt(0) == null) {
            return;
        }

        // i is the visible-child index, so the first-row and row-start tests assume the first
        // visible child starts a row.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            int bottom = view.getBottom() - halfStroke;
            int top = view.getTop() + halfStroke;
            int right = view.getRight() - halfStroke;
            int left = view.getLeft() + halfStroke;

            if (showLines) {
                // 画横线，下边线
                canvas.drawLine(view.getLeft(), bottom, view.getRight(), bottom, paint);
                // Only the first numColumns children draw a top edge. Lower cells get theirs from
                // the bottom edge of the row above.
                if (i <= numColumns - 1) {//第一行的时候需要画第一条上分割线
                    canvas.drawLine(view.getLeft(), top, view.getRight(), top, paint);
                }
                // Only a row's first cell draws a left edge. Each other cell's left edge is its
                // left neighbour's right edge.
                if (i % numColumns == 0) {//每一行第一个时需要画左边分割线
                    canvas.drawLine(left, view.getTop(), left, view.getBottom(), paint); // 画竖线，左边线
                }
                canvas.drawLine(right, view.getTop(), right, view.getBottom(), paint); // 画竖线，右边线
            } else {
                // Without the grid, each cell gets only its right divider, shortened by 16dp at
                // top and bottom.
                canvas.drawLine(right, view.getTop() + AppUtil.dp2px(16f), right, view.getBottom() - AppUtil.dp2px(16f), paint); // 画竖线，右边线
            }
        }
        // Drawn after every cell line so the outline sits on top of the shared borders.
        if (showSelection && selectedPosition > -1 && selectedPosition < getChildCount()) {
            // 给选中的方格画一下，描边
            paint.setColor(selectColor);
            paint.setStrokeWidth(selectStrokeWidth);
            View view = getChildAt(selectedPosition);
            int bottom = view.getBottom() - halfSelectStroke;
            int top = view.getTop() + halfSelectStroke;
            int right = view.getRight() - halfSelectStroke;
            int left = view.getLeft() + halfSelectStroke;
            // 画横线，上下边线
            canvas.drawLine(left, top, right, top, paint);
            canvas.drawLine(left, bottom, right, bottom, paint);
            // 画竖线，左右边线
            canvas.drawLine(left, view.getTop(), left, view.getBottom(), paint);
            canvas.drawLine(right, view.getTop(), right, view.getBottom(), paint);
            // Puts the paint back to the normal colour and width for the next pass.
            paint.setColor(normalColor);
            paint.setStrokeWidth(strokeWidth);
        }
    }

}
