/*
 * Top bar for a video detail editing screen, inflated from its own layout; it exposes its return,
 * delete and confirm buttons so the host can attach handlers, and offers a title setter.
 */
package cn.galvivo.modules.short_film.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.galvivo.R;

public class VideoDetailEditTopBar extends LinearLayout {
    public Context context;
    public ImageView returnButton;
    public TextView deleteButton;
    public TextView ensureButton;
    public TextView titleView;

    public VideoDetailEditTopBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoDetailEditTopBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Inflates with attachToRoot set, so the layout's views become children of this bar and
     * findViewById on the bar finds them; it must run before any getter or setTitle is used, and
     * the constructor makes sure it does.
     */
    public final void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_video_detail_edit_top_bar, this, true);
        returnButton = (ImageView) findViewById(R.id.fragment_return);
        deleteButton = findViewById(R.id.video_detail_delete);
        ensureButton = findViewById(R.id.right_btn);
        titleView = findViewById(R.id.title_bar_cell_title_textView);
    }

    public TextView getTopBarDeleteButton() {
        return deleteButton;
    }

    public TextView getTopBarEnsureButton() {
        return ensureButton;
    }

    public ImageView getTopBarReturnButton() {
        return returnButton;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
