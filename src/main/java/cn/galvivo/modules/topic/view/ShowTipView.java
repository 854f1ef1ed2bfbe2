/*
 * Tip bar that inflates its own layout into itself and keeps the action text view in a public
 * field. A tap on that text first passes the tapped view to a helper from the rich-text module. It
 * then reports the click to Sensors Data analytics.
 */
package cn.galvivo.modules.topic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.richtext.RichTextHelper;

/**
 * 提示条
 */
public class ShowTipView extends RelativeLayout {

    public TextView actionText;

    // 监听不会被保存
    public void setOnGonNextListener( OnGonNextListener onGonNextListener ) {
    }

    // 始终返回 null
    public static OnGonNextListener listenerOf( ShowTipView view ) {
        return null;
    }

    public ShowTipView( Context context, AttributeSet attrs ) {
        // Passes defStyle 0 so that all inflation and click wiring happen in the three-argument
        // constructor.
        this(context, attrs, 0);
    }

    public ShowTipView( Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Because the layout is attached to this view, the inflated views become its children and
        // the returned view is this layout itself, so the lookup below searches this view.
        View view = inflater.inflate(2131560857, this, true);

        actionText = view.findViewById(R.id.tv_action);
        actionText.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick( View view ) {

                RichTextHelper.disableViewTemporarily(view);

                listenerOf(ShowTipView.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * 按钮点击事件
     */
    public interface OnGonNextListener {
    }
}
