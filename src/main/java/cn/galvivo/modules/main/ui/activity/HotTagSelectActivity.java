/*
 * onCreate reads the preselected ids, builds both grids over the public lists and calls
 * loadCategories. When the categories arrive, one is selected: the preselected id if found,
 * otherwise the first. Selecting marks it and fetches its tags. A tag tap posts the result and
 * finishes. selectedCategory is the shared state that tells a tag response whether it is still
 * current.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.main.model.bean.EventVideoHotTag;
import cn.galvivo.modules.main.model.bean.VideoHotCateGory;
import cn.galvivo.modules.main.model.bean.VideoHotTag;
import cn.galvivo.modules.main.ui.adapter.VideoHotCateGoryAdapter;
import cn.galvivo.modules.main.ui.adapter.VideoHotTagAdapter;
import cn.galvivo.ui.view.TopBar;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The hot tag picker a publish page opens for its work: the hot categories, and the tags of the one
 * chosen; tapping a tag hands the category and tag back (EventVideoHotTag) and closes the page. The
 * kind of work travels in the intent; the hot categories asked for are the same for every kind.
 */
public class HotTagSelectActivity extends BaseActivity {
    /**
     * The preselected category id from the intent, 0 when none. It is only compared with
     * category_id to choose the initial selection.
     */
    public int selectedCategoryId;
    /**
     * Each loaded tag whose tag_id equals this value is marked selected, so the default 0 marks
     * nothing unless a tag has id 0.
     */
    public int selectedTagId;
    /**
     * Null until the first category response arrives. After that it holds the category whose tags
     * are shown or loading.
     */
    public VideoHotCateGory.CateGory selectedCategory;
    /**
     * These lists are handed to the adapters by reference, and the code below reads categories
     * after the adapter replaces its items.
     */
    public List<VideoHotCateGory.CateGory> categories = new ArrayList<>();
    public List<VideoHotTag.Tag> tags = new ArrayList<>();
    public VideoHotCateGoryAdapter categoryAdapter;
    public VideoHotTagAdapter tagAdapter;

    public static void showActivity(Context context, String kind) {
        // Zeros mean nothing is preselected.
        showActivity(context, kind, 0, 0);
    }

    /** The chips of categoryId and tagId show selected (0: none chosen yet). */
    public static void showActivity(Context context, String kind, int categoryId, int tagId) {
        Intent intent = new Intent(context, HotTagSelectActivity.class);
        intent.putExtra("kind", kind);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("tag_id", tagId);
        // No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity.
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_tag_select);
        selectedCategoryId = getIntent().getIntExtra("category_id", 0);
        selectedTagId = getIntent().getIntExtra("tag_id", 0);

        TopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle("选择标签");

        RecyclerView categoryList = findViewById(R.id.category_list);
        categoryList.setLayoutManager(new GridLayoutManager(this, 4));
        categoryAdapter = new VideoHotCateGoryAdapter(categories, this, (position, cateGory) -> selectCategory(cateGory));
        categoryList.setAdapter(categoryAdapter);

        RecyclerView tagList = findViewById(R.id.tag_list);
        tagList.setLayoutManager(new GridLayoutManager(this, 3));
        tagAdapter = new VideoHotTagAdapter(tags, this, (position, tag) -> selectTag(tag));
        tagList.setAdapter(tagAdapter);

        loadCategories();
    }

    public final void loadCategories() {
        ApiClient.getInstance().getApiService().getHotVideoCategories().enqueue(new Callback<VideoHotCateGory>() {
            @Override
            public void onResponse(Call<VideoHotCateGory> call, Response<VideoHotCateGory> response) {
                VideoHotCateGory body = response.body();
                // A failed, empty or non-200 answer returns silently, leaving both grids empty and
                // nothing selected.
                if (body == null || body.state != 200 || body.data == null || body.data.isEmpty()) {
                    return;
                }
                categoryAdapter.replaceItems(body.data);
                // categories is read right after replaceItems, so it must be the list the adapter
                // just filled. The non-empty check above guarantees index 0 exists.
                VideoHotCateGory.CateGory first = categories.get(0);
                // The loop does not break, so among duplicate ids the last match wins. For
                // example, preselected id 7 picks the category with id 7; with no match the first
                // category stays.
                for (VideoHotCateGory.CateGory cateGory : categories) {
                    if (cateGory.category_id == selectedCategoryId) {
                        first = cateGory;
                    }
                }
                selectCategory(first);
            }

            @Override
            public void onFailure(Call<VideoHotCateGory> call, Throwable t) {
            }
        });
    }

    /** Shows the category selected and loads its tags. */
    public final void selectCategory(VideoHotCateGory.CateGory cateGory) {
        selectedCategory = cateGory;
        for (VideoHotCateGory.CateGory item : categories) {
            // The comparison is by identity, so only the passed object ends up with select true.
            item.select = item == cateGory;
        }
        categoryAdapter.notifyDataSetChanged();
        // Each selection sends its own request and earlier ones keep running, which is why the
        // response checks selectedCategory.
        ApiClient.getInstance().getApiService().getHotVideoTags(cateGory.category_id).enqueue(new Callback<VideoHotTag>() {
            @Override
            public void onResponse(Call<VideoHotTag> call, Response<VideoHotTag> response) {
                VideoHotTag body = response.body();
                // A late answer for a category no longer selected is dropped.
                if (selectedCategory != cateGory || body == null || body.state != 200 || body.data == null) {
                    return;
                }
                for (VideoHotTag.Tag tag : body.data) {
                    // The match is by id alone, so a tag with the preselected id is marked in
                    // whichever category is loaded.
                    tag.select = tag.tag_id == selectedTagId;
                }
                tagAdapter.replaceItems(body.data);
            }

            @Override
            public void onFailure(Call<VideoHotTag> call, Throwable t) {
            }
        });
    }

    public final void selectTag(VideoHotTag.Tag tag) {
        // Tags only appear after a category was selected, so selectedCategory is set by the time a
        // tag can be tapped.
        EventBus.getDefault().post(new EventVideoHotTag(selectedCategory, tag));
        finish();
    }
}
