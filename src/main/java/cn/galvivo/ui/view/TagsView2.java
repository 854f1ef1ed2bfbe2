package cn.galvivo.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.util.StringListUtil;

/**
 * The hot words of the search screen as tappable tags, in rows: setTags takes the words joined
 * in one string (StringListUtil) and shows one TextView a word; a tap hands the TextView to the
 * listener.
 */
public class TagsView2 extends AutoLinefeedLayout implements View.OnClickListener {
    private OnTagClickListener listener;

    public TagsView2(Context context) {
        super(context);
    }

    public TagsView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public void setTags(String tags) {
        removeAllViews();
        for (String tag : StringListUtil.split(tags)) {
            TextView view = new TextView(getContext());
            view.setText(tag);
            view.setTextColor(Color.parseColor("#333333"));
            view.setBackgroundResource(R.drawable.search_tag_bg);
            view.setPadding(24, 12, 24, 12);
            view.setOnClickListener(this);
            addView(view, new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onTagClick(v);
        }
    }

    public interface OnTagClickListener {
        void onTagClick(View v);
    }
}
