// Stands in for MagicIndicator's LinePagerIndicator (net.lucode.hackware.magicindicator, published
// outside Maven Central): only the members the app calls. A line at the bottom, under the selected
// title: lineWidth wide and centred on it in MODE_EXACTLY, else as wide as the title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pages.PageItem;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<PageItem> items = new ArrayList<>();
    private int selected;
    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private float lineWidth;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    /** The getters Kotlin's mode, lineHeight and lineWidth properties need. */
    public int getMode() {
        return mode;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /** The line's corner radius; the line is drawn square here, the value is kept. */
    /** How far above the bottom the line is drawn. */
    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
        invalidate();
    }

    private float yOffset;

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    private float roundRadius;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setColors(Integer... colors) {
        paint.setColor(colors[0]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (selected < 0 || selected >= items.size()) return;
        PageItem item = items.get(selected);
        float left = item.left;
        float right = item.right;
        if (mode == MODE_EXACTLY) {
            float centre = (left + right) / 2;
            left = centre - lineWidth / 2;
            right = centre + lineWidth / 2;
        }
        canvas.drawRect(left, getHeight() - yOffset - lineHeight, right, getHeight() - yOffset, paint);
    }

    @Override
    public void onPageSelected(int index) {
        selected = index;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPagesChanged(List<PageItem> list) {
        items = list;
        invalidate();
    }
}
