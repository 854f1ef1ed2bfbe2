/*
 * Inflates a layout with a progress bar and a text view into a vertical column. setProgerss writes
 * the same value to both, the text as a percentage such as 42%.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galvivo.R;

/**
 * A progress bar with the percentage written under it (the old-photo border and repair screens set
 * it from 0 to 100).
 */
public class TextHintProgressView extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView hintView;

    public TextHintProgressView(Context context) {
        this(context, null);
    }

    public TextHintProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_text_hint_progress, this, true);
        progressBar = findViewById(R.id.pb_hint_progress);
        hintView = findViewById(R.id.tv_hint_progress);
        // Both parts start at 0, so the text reads 0% before any caller sets a value.
        setProgerss(0);
    }

    public void setProgerss(int progress) {
        progressBar.setProgress(progress);
        hintView.setText(progress + "%");
    }
}
