/*
 * Top bar with back, right and save-draft controls inflated from one layout. Back and save-draft
 * taps are forwarded to their listeners, and the save-draft view is passed to
 * RichTextHelper.disableViewTemporarily just before onSave. Every click, whether handled or not,
 * is reported to Sensors auto-tracking.
 */
package cn.galvivo.modules.short_film.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.richtext.RichTextHelper;

public class ShortFilmEditTopBar extends LinearLayout implements View.OnClickListener {

    public ImageView backButton;
    public Button rightButton;
    public TextView saveDraftButton;

    public Context context;

    public OnBackKeyClickListener backKeyListener;
    public OnSaveClickListener saveListener;


    public ShortFilmEditTopBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortFilmEditTopBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Views are bound in the constructor, so the getters return them as soon as the bar
        // exists.
        initViews();
    }

    public final void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_short_film_top_bar, this, true);

        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        rightButton = (Button) findViewById(R.id.right_btn);
        rightButton.setOnClickListener(this);

        saveDraftButton = (TextView) findViewById(R.id.tv_draft_score);
        saveDraftButton.setOnClickListener(this);
    }

    /**
     * Returned as TextView, which Button extends, so callers can set text and enabled state.
     */
    public TextView getRightButton(){
        return this.rightButton;
    }

    public TextView getSaveDraftBtn() {
        return saveDraftButton;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view == backButton) {
            if (backKeyListener != null) {
                backKeyListener.onBackKeyClick();
            }
        }
        // With no save listener, a tap neither disables the view nor saves. Taps on rightButton
        // match no branch and are only tracked.
        if (view == saveDraftButton) {
            if (saveListener != null) {
                RichTextHelper.disableViewTemporarily(view);
                saveListener.onSave();
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setOnBackKeyClickListener(OnBackKeyClickListener listener) {
        this.backKeyListener = listener;
    }

    public interface OnBackKeyClickListener {

        void onBackKeyClick();
    }

    public void setOnSaveClickListener(OnSaveClickListener listener) {
        this.saveListener = listener;
    }

    public interface OnSaveClickListener {
        void onSave();
    }
}
