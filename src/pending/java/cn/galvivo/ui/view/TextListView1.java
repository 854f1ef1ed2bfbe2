/*
 * Stacks editable text rows, one per photo plus a spare, at fixed offsets inside a FrameLayout,
 * and adds or removes rows as they are typed into. setContent copies the texts and photos and sets
 * the visible and maximum row counts. It then calls relayoutRows, which rebuilds every TextRowView
 * with a fresh listener. The rows share the texts and photos lists. The listener edits both the
 * rows list and texts, and getTexts returns texts directly.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import cn.galvivo.bean.Photo;

import java.util.ArrayList;
import java.util.List;

public class TextListView1 extends FrameLayout {
    int baseRowHeightDp = 100;
    int visibleCount;
    int maxCount;
    private List<String> texts = new ArrayList<String>();
    private List<Photo> photos = new ArrayList<Photo>();
    private TextRowView.TextRowListener rowListener;

    int rowHeight;
    private List<TextRowView> rows = new ArrayList<TextRowView>();
    DisplayMetrics metrics = getResources().getDisplayMetrics();

    public TextListView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Row height is 100dp in pixels; for example, 300 px at density 3.
        rowHeight = (int) (baseRowHeightDp * metrics.density);
    }

    public void setContent(List<String> texts, List<Photo> photos, boolean appendEmptyRow) {
        // Null or empty photos leave the current content and rows unchanged.
        if (photos == null || photos.size() == 0) {
            return;
        }

        this.texts.clear();
        if (texts != null) {
            this.texts.addAll(texts);
        }

        this.photos.clear();
        if (photos != null) {
            this.photos.addAll(photos);
        }

        // Without the spare row, both counts equal the photo count. With it, the visible count
        // gains one but is capped by maxCount as left by an earlier call.
        if (!appendEmptyRow) {
            this.visibleCount=photos.size();
            this.maxCount=photos.size();
        } else {
            this.visibleCount=photos.size()+1;
            this.visibleCount=Math.min(this.visibleCount,maxCount);
        }

        relayoutRows();
    }

    public List<String> getTexts() {
        return texts;
    }

    private void relayoutRows() {
        int size = rows.size();
        for (int i = 0; i < size; i++) {
            this.removeView(rows.get(i));
        }

        rows.clear();
        createRowListener();

        // One row per entry of the longer list plus one, capped at maxCount; for example, 2 texts,
        // 3 photos and maxCount 3 give min(4, 3) = 3 rows.
        int totalSize=Math.max(texts.size(),photos.size())+1;
        totalSize=Math.min(totalSize,maxCount);

        for (int i = 0; i < totalSize; i++) {
            addRow(i);
        }
    }

    private void addRow(int index) {
        int rowIndex = rows.size();
        TextRowView row = new TextRowView(getContext(), index);
        row.setContent(texts, photos);
        row.setOnTextChangedListener(rowListener);
        row.setIndex(rowIndex);
        row.bind();
        rows.add(row);
        this.addView(row);
        // Layout params are read after addView, which assigns FrameLayout params. Each row is
        // placed rowIndex row heights below the top.
        LayoutParams layoutParams = (LayoutParams) row.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = rowIndex * rowHeight;
        layoutParams.height=rowHeight;
        row.setLayoutParams(layoutParams);
    }

    private void removeLastRow() {
        TextRowView row=rows.get(rows.size()-1);
        this.removeView(row);
        rows.remove(row);
    }

    private void createRowListener() {
        this.rowListener = new TextRowView.TextRowListener() {
            @Override
            public void onRowSelected(int rowIndex) {
                if (rowIndex < rows.size() - 1) {
                    rows.get(rowIndex + 1).clear();
                    rows.get(rowIndex).focusText();
                }
            }

            @Override
            public void onRowActivated(int rowIndex, String text) {
                // Entering text in the last row adds a row while the count is under maxCount. When
                // there are more rows than visibleCount and the second-to-last row is emptied
                // while the next text is also empty, the trailing row and its text entry are
                // removed.
                if (rowIndex == rows.size() - 1) {
                    if (text.length() > 0) {
                        if (rows.size() < maxCount) {
                            addRow(1);
                        }
                    }
                }

                if (rows.size() > visibleCount && rowIndex == rows.size() - 2) {
                    if (text.length() <= 0 && TextUtils.isEmpty(texts.get(rowIndex + 1))) {
                        removeLastRow();
                        texts.remove(rowIndex+1);
                    }
                }
            }

            @Override
            public void onTextChanged(int rowIndex, String text) {
                // Makes sure a row follows the edited one, up to maxCount, then clears that next
                // row and copies the text into it.
                if (rows.size() <= rowIndex+1) {
                    if (rows.size() < maxCount) {
                        addRow(1);
                    }
                }

                if (rowIndex+1 < rows.size()) {
                    rows.get(rowIndex + 1).clear();
                    rows.get(rowIndex + 1).setText(text);
                }
            }

            @Override
            public void onRowFocused(int index) {
                if (index > 0) {
                    rows.get(index - 1).clear();
                }
            }
        };
    }
}
