package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.R;

/**
 * The failure page of a processing screen (the old-photo border and repair screens): a message, a
 * retry button (btn_comic_fail_retry) and a service line (tv_service_line) under it; the screen sets
 * both texts and listens on the child it looks up.
 */
public class DealFailView extends LinearLayout {
    private final TextView contentView;
    private final TextView buttonView;

    public DealFailView(Context context) {
        this(context, null);
    }

    public DealFailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_deal_fail, this, true);
        contentView = findViewById(R.id.tv_fail_content);
        buttonView = findViewById(R.id.btn_comic_fail_retry);
    }

    public void setFailContentText(String text) {
        contentView.setText(text);
    }

    public void setFailBtnText(String text) {
        buttonView.setText(text);
    }
}
