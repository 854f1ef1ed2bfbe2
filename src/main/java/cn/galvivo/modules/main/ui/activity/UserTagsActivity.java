/*
 * Lets the user pick tags from a server-supplied list shown as a three-column grid, then saves the
 * choice. Ids passed in under "select_list" mark tags as chosen once the list has loaded; after
 * that each tap flips the tag's own select flag. The tags list is shared by the adapter, the tap
 * handlers and getSelectedTags, and stays null until a non-empty list arrives. The top bar's right
 * button shows a progress dialog and sends the chosen ids; when the server answers with state 200
 * they are returned under "tags" with RESULT_OK and the screen closes.
 */
package cn.galvivo.modules.main.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.model.bean.EditTagBody;
import cn.galvivo.modules.main.model.bean.UserTagsBody;
import cn.galvivo.modules.main.model.bean.UserTagsEditInfo;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import navigation.PushJumpHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserTagsActivity extends BaseActivity {
    public TopBar topBar;
    /**
     * Tag.select is the single record of the choice: set from the incoming ids, flipped by taps,
     * read on submit.
     */
    public List<UserTagsBody.Tag> tags;
    public RecyclerView tagList;
    public UserTagAdapter tagAdapter;
    /**
     * Null when the starting intent has no "select_list" extra; markSelectedTags checks for this
     * before use.
     */
    public List<String> selectedTagIds;
    /**
     * Set when a save starts and dismissed by either save callback.
     */
    public Dialog progressDialog;

    public static void showActivity(Context context, boolean isFromPush) {
        Intent intent = new Intent(context, UserTagsActivity.class);
        if (isFromPush) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_tags);

        selectedTagIds = getIntent().getStringArrayListExtra("select_list");
        topBar = (TopBar) findViewById(R.id.top_bar_user_tags);

        tagList = (RecyclerView) findViewById(R.id.user_tag_list);
        tagAdapter = new UserTagAdapter();
        // Three spans, which SpacesItemDecoration's modulo 3 relies on to find the last column.
        tagList.setLayoutManager(new GridLayoutManager(this, 3));
        // The spacing is given in dp and turned into pixels here.
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(AppUtil.dp2px(7.0F));
        tagList.addItemDecoration(spacesItemDecoration);
        tagList.setAdapter(tagAdapter);

        topBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = AppUtil.showProgressDialog(UserTagsActivity.this, MyApplication.getToString(R.string.loading));
                // If no tags have loaded, getSelectedTags returns null and that null is sent as
                // the tag list.
                saveSelectedTags(getSelectedTags());
            }
        });
        // Loading starts after the adapter is attached, so notifyDataSetChanged in the callback
        // reaches it.
        loadUserTags();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets select to true for every tag whose id is among the incoming ids and never clears a
     * flag: with incoming ids "3" and "7", only the tags with those ids are marked. Needs tags to
     * be non-null; the load callback calls it only after checking.
     */
    public final void markSelectedTags() {
        if (ValidationUtils.isCollectionNotEmpty(selectedTagIds)) {
            for (UserTagsBody.Tag tag : tags) {
                for (String selectedTagId : selectedTagIds) {
                    if (selectedTagId.equals(tag.id)) {
                        tag.select = true;
                    }
                }
            }
        }
    }

    public final void loadUserTags() {
        ApiClient.getInstance().getApiService().getUserTags()
                .enqueue(new Callback<BaseResponse<UserTagsBody>>() {
                    // A failed load is ignored and the grid stays empty.
                    @Override
                    public void onFailure(Call<BaseResponse<UserTagsBody>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<BaseResponse<UserTagsBody>> call, Response<BaseResponse<UserTagsBody>> response) {
                        if (response.body() == null) {
                            return;
                        }
                        if (response.body().data == null) {
                            return;
                        }
                        // An empty list is treated like a missing one, so any tags already held
                        // are kept.
                        if (!ValidationUtils.isCollectionNotEmpty(response.body().data.tags)) {
                            return;
                        }
                        tags = response.body().data.tags;
                        markSelectedTags();
                        tagList.getAdapter().notifyDataSetChanged();
                    }
                });

    }

    public class UserTagAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            // Null or empty tags give zero rows, so the grid can draw before the load finishes.
            return ValidationUtils.isCollectionNotEmpty(tags) ? tags.size() : 0;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The position is captured at bind time and used by the tap handler to redraw just
            // this cell.
            final int adapterPosition = holder.getAdapterPosition();
            final UserTagsBody.Tag tag = tags.get(adapterPosition);
            holder.tagText.setText(tag.name);
            holder.tagText.setSelected(tag.select);

            holder.tagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the tag object itself, so the choice survives recycling and is what
                    // getSelectedTags later reads.
                    tag.select = !tag.select;
                    tagAdapter.notifyItemChanged(adapterPosition);
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(UserTagsActivity.this).inflate(R.layout.item_user_tag, parent, false);
            return new ViewHolder(v);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tagText;

        public ViewHolder(View itemView) {
            super(itemView);
            tagText = (TextView) itemView.findViewById(R.id.text_tag_name);
        }
    }

    /**
     * Returns the chosen ids in grid order: an empty list when tags are loaded but none is chosen,
     * null when no tags are loaded.
     */
    public final ArrayList<String> getSelectedTags() {
        if (ValidationUtils.isCollectionNotEmpty(tags)) {
            ArrayList<String> selectedTags = new ArrayList<>();
            for (UserTagsBody.Tag tag : tags) {
                if (tag.select) {
                    selectedTags.add(tag.id);
                }
            }
            return selectedTags;
        } else {
            return null;
        }
    }

    /**
     * With spacing s, every cell gets s above and below, so rows sit 2s apart; columns 0 and 1 get
     * 2s on the right and column 2 gets none. The column is taken as adapter position modulo 3,
     * which holds while each cell spans one column.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        public int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = space;
            outRect.bottom = space;
            outRect.left = 0;
            // The last of the three columns gets no right spacing.
            if (parent.getChildAdapterPosition(view) % 3 == 2) {
                outRect.right = 0;
            } else {
                outRect.right = space * 2;
            }
        }
    }

    public final void saveSelectedTags(ArrayList<String> tagIds) {
        EditTagBody body = new EditTagBody();
        body.tag_ids = tagIds;
        ApiClient.getInstance().getApiService().editTags(body)
                .enqueue(new Callback<BaseResponse<UserTagsEditInfo>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<UserTagsEditInfo>> call, Throwable t) {
                        AppUtil.safeDismiss(progressDialog);
                        ToastUtils2.showShortToast(UserTagsActivity.this, getString(R.string.toast_network_wrong));
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<UserTagsEditInfo>> call, Response<BaseResponse<UserTagsEditInfo>> response) {
                        if (response == null) {
                            return;
                        }
                        // Any answer closes the progress dialog; a refused save shows its message.
                        AppUtil.safeDismiss(progressDialog);
                        if (response.body() == null) {
                            return;
                        }
                        // On a refused save with an empty msg nothing is shown and the screen
                        // stays open.
                        if (response.body().state == 200) {
                            Intent intent = new Intent();
                            // The result carries exactly the ids that were sent, not a list read
                            // back from the server.
                            intent.putStringArrayListExtra("tags", tagIds);
                            setResult(RESULT_OK, intent);
                            UserTagsActivity.this.finish();
                        } else if (ValidationUtils.isStringNotEmpty(response.body().msg)) {
                            ToastUtils2.showShortToast(UserTagsActivity.this, response.body().msg);
                        }
                    }
                });

    }

    /**
     * Static forwarders that reach the instance's fields and methods from outside; the setters
     * return the value just stored.
     */
    public static ArrayList collectSelectedTags(UserTagsActivity activity) {
        return activity.getSelectedTags();
    }

    /**
     * Replacing tags neither marks the incoming ids nor refreshes the grid; applySelectedTags and
     * a notify call must follow for the screen to match.
     */
    public static List setTags(UserTagsActivity activity, List tags) {
        activity.tags = tags;
        return activity.tags;
    }

    public static void submitSelectedTags(UserTagsActivity activity, ArrayList tagIds) {
        activity.saveSelectedTags(tagIds);
    }

    public static List getTags(UserTagsActivity activity) {
        return activity.tags;
    }

    public static void applySelectedTags(UserTagsActivity activity) {
        activity.markSelectedTags();
    }

    public static RecyclerView getTagList(UserTagsActivity activity) {
        return activity.tagList;
    }

    public static UserTagAdapter getTagAdapter(UserTagsActivity activity) {
        return activity.tagAdapter;
    }

    public static Dialog getProgressDialog(UserTagsActivity activity) {
        return activity.progressDialog;
    }

    public static Dialog setProgressDialog(UserTagsActivity activity, Dialog progressDialog) {
        activity.progressDialog = progressDialog;
        return activity.progressDialog;
    }

}
