package cn.galvivo.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galvivo.R;

/**
 * The delete button shown over one recorded segment on the recording screens' time line; the screen
 * finds its button by id (delete_btn) and listens to it.
 */
public class RecordDeleteView extends FrameLayout {

    public TextView deleteIcon;

    public RecordDeleteView(Context context) {
        super(context);
        deleteIcon = new TextView(context);
        deleteIcon.setId(R.id.delete_btn);
        deleteIcon.setText("删除");
        deleteIcon.setTextSize(12);
        deleteIcon.setTextColor(Color.WHITE);
        deleteIcon.setGravity(Gravity.CENTER);
        deleteIcon.setBackgroundColor(Color.parseColor("#FFF55A45"));
        addView(deleteIcon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
