/*
 * Builds a header for a post bar screen: a banner image sized from the screen width, an icon, a
 * title, and a two-page horizontal strip with dot indicators under it. The first page of the strip
 * holds the info text and the second holds three counts. Each page is exactly one screen wide, so
 * a swipe of more than 20 px snaps the strip to page 0 or 1, updates the dots and blocks further
 * scrolling for 500 ms. bindBar fills every view from a PostBar and reloads the two images only
 * when their paths change. setHeadListener routes taps on the member count and the icon to a
 * listener that can veto them.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CountFormatter;

import java.util.ArrayList;
import java.util.List;

public class PostHeaderView extends FrameLayout {

    private ImageView logoView;
    private ImageView iconView;
    private TextView titleView;
    private TextView infoView;
    private TextView membersCountView;
    private TextView statusesCountView;
    private TextView videosCountView;
    private Context context;
    private LinearLayout infoBox;
    MyHorizontalScrollView scrollView;

    Handler handler;
    private LinearLayout pointBox;
    List<ImageView> pointViews = new ArrayList<>();
    private String logoPath;
    private String iconPath;

    public PostHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public PostHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PostHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.studio_header, this, true);

        logoView = (ImageView) findViewById(R.id.logo);
        // Sets the banner height to screen width × 480 / 852 using integer division; for example,
        // 1080 px gives 518400 / 852 = 608 px.
        logoView.getLayoutParams().height = MyApplication.getScreenRect().width() * 480 / 852;

        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);

        // A Handler made here posts to the looper of the thread that builds the view; it is used
        // only to re-enable the strip after a snap.
        handler = new Handler();
        scrollView = (MyHorizontalScrollView) findViewById(R.id.scroll_view);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOnScrollListener(new MyHorizontalScrollView.OnScrollListener() {
            @Override
            public void onScroll(int currentX, int lastPosition) {
                // A move of more than 20 px to the right (for example, currentX 130 after 100)
                // snaps to the second page, whose left edge lies at one screen width. A move of
                // more than 20 px to the left snaps back to 0. Smaller moves leave the strip as it
                // is. The strip stays disabled for 500 ms after each snap.
                if (currentX - lastPosition > 20){
                    scrollView.setEnabled(false);
                    scrollView.scrollTo(MyApplication.getScreenRect().width(), 0);
                    selectPoint(1);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.setEnabled(true);
                        }
                    }, 500L);

                } else if (currentX - lastPosition < -20){
                    scrollView.setEnabled(false);
                    scrollView.scrollTo(0, 0);
                    selectPoint(0);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.setEnabled(true);
                        }
                    }, 500L);
                }
            }

            // Switches the dot at the index `selected` to the on image and all other dots to off;
            // an index outside the list leaves every dot off.
            private void selectPoint(int selected) {
                for (int i = 0; i < pointViews.size(); i++){
                    ImageView view = pointViews.get(i);
                    if (i == selected){
                        view.setImageResource(R.drawable.tab4_on);
                    } else {
                        view.setImageResource(R.drawable.tab4_off);
                    }
                }
            }
        });

        infoBox = (LinearLayout) findViewById(R.id.info_box);
        // The page is inflated with no parent, so its layout params are set by hand to one screen
        // width; the snap offset in onScroll depends on that width.
        View item = LayoutInflater.from(context).inflate(R.layout.studio_header_item, null);
        item.setLayoutParams(new LinearLayout.LayoutParams(MyApplication.getScreenRect().width(), LinearLayout.LayoutParams.MATCH_PARENT));
        infoView = (TextView) item.findViewById(R.id.info);
        infoView.setVisibility(View.VISIBLE);
        infoBox.addView(item);
        item = LayoutInflater.from(context).inflate(R.layout.studio_header_item, null);
        item.setLayoutParams(new LinearLayout.LayoutParams(MyApplication.getScreenRect().width(), LinearLayout.LayoutParams.MATCH_PARENT));
        // On the second page only the count box is made visible; on the first page only the info
        // text is.
        item.findViewById(R.id.count_box).setVisibility(View.VISIBLE);
        membersCountView = (TextView) item.findViewById(R.id.members_count);
        statusesCountView = (TextView) item.findViewById(R.id.statuses_count);
        videosCountView = (TextView) item.findViewById(R.id.videos_count);
        infoBox.addView(item);

        initPoints();

    }

    /**
     * Adds one dot per page; this count must match the two pages added in initView. Only the first
     * dot starts as on, and each dot gets a 6 dp margin on its left and right.
     */
    private void initPoints() {
        pointBox = (LinearLayout) findViewById(R.id.point_box);
        int pageCount = 2;
        for (int i = 0; i < pageCount; i++){
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(i == 0? R.drawable.tab4_on : R.drawable.tab4_off);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = AppUtil.dp2px(6.0F);
            params.setMargins(margin, 0, margin, 0);
            imageView.setLayoutParams(params);
            pointBox.addView(imageView);
            pointViews.add(imageView);
        }
    }

    public final void bindBar(PostBar postBar) {
        if (postBar != null){
            // The path last loaded is cached, so binding the same bar again does not reload its
            // image; the cache is updated only after displayImage is called.
            if (!postBar.getLogoPath().equals(this.logoPath)) {
                ImageLoader.displayImage(logoView, postBar.getLogoPath(), postBar.getLogoEtag(), null,false);
                this.logoPath = postBar.getLogoPath();
            }
            if (!postBar.getIconPath().equals(this.iconPath)) {
                ImageLoader.displayImage(iconView, postBar.getIconPath(), postBar.getIconEtag(), null,false);
                this.iconPath = postBar.getIconPath();
            }

            // The text fields are set on every bind, whether or not the images changed; a null bar
            // leaves the whole header untouched.
            titleView.setText(postBar.getName());
            infoView.setText(postBar.getInfo());
            membersCountView.setText(CountFormatter.format(postBar.getFollowersCount()));
            statusesCountView.setText(CountFormatter.format(postBar.getStatusesCount()));
            videosCountView.setText(CountFormatter.format(postBar.getVideosCount()));
        }
    }

    /** What the post bar screen does on the header's taps (PostDetailAbstractActivity.PostHeaderActions). */
    public interface PostHeaderListener {
        void onMembersClick();

        void onVoteClick();

        void onIntegralClick();

        boolean canHandleClick(View view);

        void onCreatorClick();

        void onSignClick();
    }

    /** The member count opens the members, the icon the creator's page, when the listener lets the tap through. */
    public void setHeadListener(final PostHeaderListener listener) {
        // Only two of the listener's six callbacks are wired here. Each tap first asks
        // canHandleClick with the tapped view and does nothing if it returns false.
        membersCountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener.canHandleClick(v)) listener.onMembersClick();
            }
        });
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener.canHandleClick(v)) listener.onCreatorClick();
            }
        });
    }

    /** The post bar screen's form of bindBar; style is the screen's header style, which this header has one of. */
    public void bind(PostBar postBar, int style) {
        // The style argument is not read; the call does the same as bindBar.
        bindBar(postBar);
    }
}
