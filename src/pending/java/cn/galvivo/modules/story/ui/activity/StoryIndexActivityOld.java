/*
 * Shows a story index: a top bar and a vertical list of challenge categories whose header holds a
 * banner and a row of dot indicators. onCreate binds the bar, builds the header before the list so
 * the adapter can take it as a header view, then requests page 0. loadPage asks for six items per
 * page and hands the reply, with its page number, to ChallengePageCallback; load-more, scrolling,
 * item clicks and banner page changes go through separate listener classes that are given this
 * activity. updateIndicators rebuilds one dot per banner with the first drawn wide, and
 * selectIndicator later moves the wide style to the chosen index.
 */
package cn.galvivo.modules.story.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.story.model.bean.Banner;
import cn.galvivo.modules.story.ui.adapter.ChallengeCategoryAdapter;
import cn.galvivo.net.retrofit.ApiClient;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.StringUtil;

import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;
import java.util.List;

public class StoryIndexActivityOld extends BaseActivity {

    RelativeLayout topBar;
    ImageView backButton;
    TextView titleText;
    ImageView actionButton;
    private RecyclerView recyclerView;
    ChallengeCategoryAdapter challengeAdapter;
    TextView bannerTitle;
    XBanner banner;
    private View headerView;
    private LinearLayout indicatorLayout;
    /**
     * Created lazily in updateIndicators and shared by every dot; selectIndicator never sees them
     * null, because dots exist only after updateIndicators has created both.
     */
    private LinearLayout.LayoutParams selectedIndicatorParams;
    private LinearLayout.LayoutParams normalIndicatorParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_index_backup);

        topBar = (RelativeLayout)findViewById(R.id.topbar);
        recyclerView = (RecyclerView)findViewById(R.id.recycle_view);

        backButton = (ImageView)findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleText = (TextView)findViewById(R.id.title_text);
        actionButton = (ImageView)findViewById(R.id.action_button);
        actionButton.setOnClickListener(new ActionButtonClickListener(this));

        // The header must come first: initRecyclerView adds headerView to the adapter, so it has
        // to be inflated already.
        initBannerHeader();
        initRecyclerView();

        loadPage(0);
    }

    private void initBannerHeader(){
        // Inflated against the list's parent to get layout params but left unattached, because the
        // adapter adds it as a header.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_story_index_header, (ViewGroup) recyclerView.getParent(), false);
        banner = (XBanner)headerView.findViewById(R.id.banner);
        bannerTitle = (TextView)headerView.findViewById(R.id.banner_title_text);
        indicatorLayout = (LinearLayout)headerView.findViewById(R.id.indicator_views);

        banner.setmAdapter(new StoryBannerAdapter(this));
        banner.setOnPageChangeListener(new BannerPageChangeListener(this));
    }

    private void initRecyclerView(){
        recyclerView.setLayoutManager(new LinearLayoutManager(this,  LinearLayoutManager.VERTICAL, false));
        recyclerView.addOnScrollListener(new StoryScrollListener(this));

        challengeAdapter = new ChallengeCategoryAdapter(new ArrayList<>());
        recyclerView.setAdapter(challengeAdapter);

        challengeAdapter.addHeaderView(headerView);

        challengeAdapter.setOnItemChildClickListener(new ChallengeItemChildClickListener(this));

        challengeAdapter.setPreLoadNumber(3);
        challengeAdapter.disableLoadMoreIfNotFullPage(recyclerView);
        challengeAdapter.setOnLoadMoreListener(new ChallengeLoadMoreListener(this), recyclerView );
    }

    final void loadPage(final int page){
        // Six items per page; page numbers start at 0, as onCreate passes.
        int pageSize = 6;
        ApiClient.getInstance().getService().getStoryIndex(page, pageSize).enqueue(new ChallengePageCallback(this, page));
    }

    final void updateIndicators(List<Banner> banners){
        indicatorLayout.removeAllViews();

        // Old dots are removed before this check, so when isNotEmpty fails the row ends up with no
        // dots at all.
        if(! StringUtil.isNotEmpty(banners)){
            return;
        }

        if(normalIndicatorParams == null){
            // A normal dot is 4dp by 4dp and a selected one 8dp by 4dp; both keep a 4dp left gap,
            // so switching selection only changes the width.
            normalIndicatorParams = new LinearLayout.LayoutParams(AppUtil.dp2px(4), AppUtil.dp2px(4));
            normalIndicatorParams.leftMargin = AppUtil.dp2px(4);
        }

        if(selectedIndicatorParams == null){
            selectedIndicatorParams = new LinearLayout.LayoutParams(AppUtil.dp2px(8), AppUtil.dp2px(4));
            selectedIndicatorParams.leftMargin = AppUtil.dp2px(4);
        }

        // Example: three banners give one 8dp dot followed by two 4dp dots, matching a banner that
        // starts at index 0.
        for(int i=0; i<banners.size(); i++){
            View view = new View(mContext);
            if(i==0){
                view.setBackgroundResource(R.drawable.layout_indicator_round_corner);
                view.setLayoutParams(selectedIndicatorParams);
            }else {
                view.setBackgroundResource(R.drawable.layout_indicator_round_corner_unselected);
                view.setLayoutParams(normalIndicatorParams);
            }

            indicatorLayout.addView(view);
        }
    }

    final void selectIndicator(int index){
        LinearLayout.LayoutParams params;
        // An index outside the dots, such as 5 with three dots, leaves every dot in the normal
        // style.
        for(int i=0; i<indicatorLayout.getChildCount(); i++){
            View view = indicatorLayout.getChildAt(i);
            if(i==index){
                params = this.selectedIndicatorParams;
                view.setBackgroundResource(R.drawable.layout_indicator_round_corner);
            }else {
                params = this.normalIndicatorParams;
                view.setBackgroundResource(R.drawable.layout_indicator_round_corner_unselected);
            }
            view.setLayoutParams(params);
        }
    }
}
