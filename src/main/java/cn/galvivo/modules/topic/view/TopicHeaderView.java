/*
 * Topic page header that inflates its layout, caches the back, more, publish, title, subtitle and
 * extra-text views, and routes taps on them to a host-set TopicHeadListener. Each handler reads
 * the listener at tap time, so a tap before setTopicHeadListener, or after setting null, only
 * reaches analytics. Title and subtitle taps both call joinTopic. bind fills the texts from a
 * topic bean.
 */
package cn.galvivo.modules.topic.view;

import android.content.Context;
import cn.galvivo.modules.topic.bean.TopicBaseBean;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 话题头布局
 */
public class TopicHeaderView extends RelativeLayout {

    public ImageView finishButton;
    public TextView titleText;
    public ImageView moreButton;
    public TextView subtitleText;
    public TextView publishButton;
    public TextView extraText;
    public Context context;

    /**
     * Read on every tap rather than captured by the handlers, so it can be set or replaced at any
     * time after construction.
     */
    public TopicHeadListener listener;


    /**
     * Static accessor that the anonymous handlers use to read the current listener.
     */
    public static TopicHeadListener getListener( TopicHeaderView view ) {
        return view.listener;
    }

    public void setTopicHeadListener( TopicHeadListener listener ) {
        this.listener = listener;
    }

    /**
     * One callback per header action; each receives the view that was tapped.
     */
    public interface TopicHeadListener {

        void topicFinish( View view );

        void moreSetting( View view );

        void helpPublish( View view );

        void joinTopic( View view );
    }


    public TopicHeaderView( Context context, AttributeSet attrs ) {
        this(context, attrs, 0);
    }

    public TopicHeaderView( Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is attached to this view, so the IDs below are looked up among its new
        // children.
        View view = inflater.inflate(2131560876, this, true);

        finishButton = view.findViewById(2131364109);
        titleText = view.findViewById(2131370316);
        moreButton = view.findViewById(2131364377);
        subtitleText = view.findViewById(2131369935);
        publishButton = view.findViewById(2131362448);
        extraText = view.findViewById(2131370296);

        // Fake bold draws the title bold at the paint level without needing a bold typeface.
        titleText.getPaint().setFakeBoldText(true);

        finishButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick( View view ) {
                if (getListener(TopicHeaderView.this) != null) {
                    getListener(TopicHeaderView.this).topicFinish(view);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick( View view ) {
                if (getListener(TopicHeaderView.this) != null) {
                    getListener(TopicHeaderView.this).moreSetting(view);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        publishButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick( View view ) {
                if (getListener(TopicHeaderView.this) != null) {
                    getListener(TopicHeaderView.this).helpPublish(view);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Title and subtitle each get their own listener instance, and both forward to joinTopic.
        titleText.setOnClickListener(createJoinListener());
        subtitleText.setOnClickListener(createJoinListener());
    }

    /**
     * Builds a tap handler that calls joinTopic when a listener is set and reports every tap to
     * analytics.
     */
    public final OnClickListener createJoinListener() {
        return new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick( View view ) {

                if (getListener(TopicHeaderView.this) != null) {
                    getListener(TopicHeaderView.this).joinTopic(view);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
    }

    /** Shows the topic a work was posted to: its name, its description and how many took part. */
    public void bind( TopicBaseBean topic ) {
        // topic must be non-null. The participant count is joined to a fixed suffix; for example,
        // 12 gives "12人参与".
        titleText.setText(topic.name);
        subtitleText.setText(topic.description);
        extraText.setText(topic.participant_count + "人参与");
    }
}
