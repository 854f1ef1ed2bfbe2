/*
 * Composite view that only inflates its author layout into itself at construction and keeps no
 * references to the inflated children.
 */
package cn.galvivo.modules.topic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public class TopicAuthorView extends RelativeLayout {

    public TopicAuthorView( Context context, AttributeSet attrs ) {
        // Passes defStyle 0 so that inflation happens in one constructor.
        this(context, attrs, 0);
    }

    public TopicAuthorView( Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(2131560774, this, true);
    }
}
