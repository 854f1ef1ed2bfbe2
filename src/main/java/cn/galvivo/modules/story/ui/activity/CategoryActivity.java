package cn.galvivo.modules.story.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.story.model.bean.Story;
import cn.galvivo.modules.story.model.bean.Video;
import cn.galvivo.modules.story.ui.adapter.CategoryPagerAdapter;
import cn.galvivo.modules.story.ui.fragment.VideoListFragment;

/**
 * A story's page: its name and description over its works, 人气 (most liked first) and 最新 (newest
 * first), two to a row; a work opens by its route, and 参与 opens the story editor on the first work
 * of the list shown.
 */
public class CategoryActivity extends BaseActivity implements View.OnClickListener {

    /** A page of a story's works, as GET /story/{story_id}/video_list answers it. */
    public static class VideoListResp {
        public List<Video> video_list;

        public List<Video> getVideo_list() {
            return video_list == null ? new ArrayList<Video>() : video_list;
        }
    }

    public Story story;
    public ViewPager viewPager;
    public CategoryPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_category);
        story = getIntent().getParcelableExtra("story");
        if (story == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(story.getStory_name());
        ((TextView) findViewById(R.id.tv_desc)).setText(story.getStory_desc());
        ((TextView) findViewById(R.id.tv_count)).setText(story.getStory_total_count_desc());
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_join).setOnClickListener(this);

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.story_hot));
        titles.add(getString(R.string.story_new));
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), story.getStory_id(), titles);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.tv_join) {
            // The list shown gives the work the story editor starts from; before its first page has
            // come there is none, and the tap does nothing.
            if (viewPager.getCurrentItem() >= pagerAdapter.fragments.size()) {
                return;
            }
            VideoListFragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            Video video = fragment.getFirstVideo();
            if (video != null) {
                StoryEditActivity.showActivity(this, video.getId(), false);
            }
        }
    }
}
