/*
 * Renders each Story as a row with its name, a total-count text and a horizontal strip of its
 * videos, and supports paged loading through the load-more module. Each bind creates a fresh
 * ChallengeAdapter over the story's video list. Tapping a video jumps to that video's route. A
 * trailing footer logs an analytics event and opens CategoryActivity with the whole Story as an
 * extra. Taps on the title, count and description views are registered as child clicks, so the
 * hosting screen decides what they do.
 */
package cn.galvivo.modules.story.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.modules.story.model.bean.Story;
import cn.galvivo.modules.story.model.bean.Video;
import cn.galvivo.modules.story.ui.activity.CategoryActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import modules.LoadMoreModuleKt;

/**
 * 功能描述: Story段
 */
public class ChallengeCategoryAdapter extends BaseQuickAdapter<Story, BaseViewHolder> implements LoadMoreModule {

    public ChallengeCategoryAdapter(@Nullable List<Story> data) {
        super(R.layout.adapter_challenge_category, data);
        // Only views registered here reach the host's OnItemChildClickListener. StoryIndexFragment
        // switches on exactly these three ids.
        addChildClickViewIds(R.id.tvDescription);
        addChildClickViewIds(R.id.tvBackward);
        addChildClickViewIds(R.id.tvTitle);
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter adapter) {
        return LoadMoreModuleKt.createLoadMoreModule(this, adapter);
    }

    @Override
    public void convert(BaseViewHolder holder, Story item) {
        holder.setText(R.id.tvTitle, item.getStory_name())
                .setText(R.id.tvBackward, item.getStory_total_count_desc());
        RecyclerView recyclerView = holder.getView(R.id.rvPicture);
        // The layout manager, adapter and footer are set again on every bind, because a recycled
        // row may have shown another story.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        ChallengeAdapter challengeAdapter = new ChallengeAdapter(item.getVideo_times());
        challengeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Video localStory = challengeAdapter.getItem(position);
                UnifyJumpHandler.INS.jump(getContext(), localStory.getRoute(), false);
            }
        });
        recyclerView.setAdapter(challengeAdapter);
        // The strip's parent is used only for layout params. attachToRoot is false, so the footer
        // enters the strip solely through addFooterView.
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_footer, (ViewGroup) recyclerView.getParent(),false);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                StatUtil.onEvent(182);

                Intent intent = new Intent(getContext(), CategoryActivity.class);
                intent.putExtra("story", item); //携带对象
                getContext().startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Flow mode with horizontal orientation and index -1 appends the footer after the videos,
        // so it scrolls as the last cell of the strip.
        challengeAdapter.setFooterViewAsFlow(true);
        challengeAdapter.addFooterView(footerView, -1, LinearLayout.HORIZONTAL);
    }
}
