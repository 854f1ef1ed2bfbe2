package cn.galvivo.modules.main.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galvivo.R;

/**
 * The title bar of the half-page web view (HalfH5Activity): back, close (shown once the page has
 * gone back), the page's title, share and more, with the page's load progress as a thin bar under
 * them while it loads. Its host listens to the buttons by their ids.
 */
public class H5TopBar extends FrameLayout {
    private final TextView titleView;
    private final View closeView;
    private final ProgressBar progressBar;

    public H5TopBar(Context context) {
        this(context, null);
    }

    public H5TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_h5_top_bar, this, true);
        titleView = findViewById(R.id.h5_top_bar_title);
        closeView = findViewById(R.id.close_text_view);
        progressBar = findViewById(R.id.h5_top_bar_progress);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** The page's load progress (0-100): the bar shows while below 100. */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        progressBar.setVisibility(progress < 100 ? VISIBLE : GONE);
    }

    public void setCloseVisibility(boolean visible) {
        closeView.setVisibility(visible ? VISIBLE : GONE);
    }
}
