/*
 * Builds Hot3TopicFragment with a "param" argument holding a JSON banner list, mounts it, lays out
 * its grid by hand, and checks how each of the two banner types binds its views. The test starts
 * no server.
 */
package cn.galvivo.modules.main.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galvivo.R;

/**
 * The recommend tab's topic grid (Hot3TopicFragment): the topic banners its "param" argument
 * carries, a topic with its title and description, the "all topics" banner with its title alone.
 */
@RunWith(RobolectricTestRunner.class)
public class Hot3TopicPageTest {

    @Test
    public void showsATopicWithItsWordsAndTheAllTopicsBannerWithItsTitle() {
        Bundle args = new Bundle();
        // There are two banners: type "content" with a title, a description and an icon, and type
        // "all" with a title only.
        args.putString("param", "{\"type\":\"hot\",\"bannerDataBeans\":["
                + "{\"id\":7,\"type\":\"content\",\"title\":\"晒晒老照片\",\"desc\":\"1.2万人参与\",\"icon_url\":\"/t/7.png\"},"
                + "{\"id\":0,\"type\":\"all\",\"title\":\"全部话题\"}]}");
        Hot3TopicFragment page = new Hot3TopicFragment();
        // Arguments are set before the transaction, so they are in place when the fragment's
        // lifecycle starts.
        page.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        RecyclerView grid = page.getView().findViewById(R.id.recyclerView);
        // EXACTLY specs give the grid its full 1080 by 1920, so both items are bound.
        // findViewHolderForAdapterPosition only finds bound items.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals(2, grid.getAdapter().getItemCount());
        View topic = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("晒晒老照片", ((TextView) topic.findViewById(R.id.hot3_topic_title)).getText().toString());
        assertEquals("1.2万人参与", ((TextView) topic.findViewById(R.id.hot3_topic_desc)).getText().toString());
        // Both types use one layout, and visibility decides which title shows. A content item
        // hides the all-title; the all item shows it and hides the topic title.
        assertEquals(View.GONE, topic.findViewById(R.id.hot3_topic_all_title).getVisibility());
        View all = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("全部话题", ((TextView) all.findViewById(R.id.hot3_topic_all_title)).getText().toString());
        assertEquals(View.VISIBLE, all.findViewById(R.id.hot3_topic_all_title).getVisibility());
        assertEquals(View.GONE, all.findViewById(R.id.hot3_topic_title).getVisibility());
    }
}
