/*
 * Shows new users up to three groups of recommended users, each as a titled section over a
 * vertical list whose rows carry an avatar, a name, a follow button and a divider. onCreate looks
 * up the views and wires one RecommendUserUnifyAdapter per list, then starts the recommendation
 * request. The answer reaches showRecommendTypes through fillRecommendUsers, which puts the first
 * three groups into the first, second and third section. A section is made visible only when a
 * group arrives for it. Follow taps go to FollowImageClickListener; tapping a row itself does
 * nothing.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.main.model.bean.RecommendUserBody;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.v4.BaseRecyclerView;

import java.util.List;

import navigation.PushJumpHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.social.FollowImageClickListener;
import app.social.StateImageBinder;

public class UserRecommendActivity extends BaseActivity {
    /**
     * The first, second and third list, section and title below belong to groups 0, 1 and 2 of the
     * server's list, in that order.
     */
    public BaseRecyclerView<RecommendUserBody.RecommendUser, ViewHolder> firstUserList;

    public BaseRecyclerView<RecommendUserBody.RecommendUser, ViewHolder> secondUserList;

    public BaseRecyclerView<RecommendUserBody.RecommendUser, ViewHolder> thirdUserList;

    public LinearLayout firstSection;

    public LinearLayout secondSection;

    public LinearLayout thirdSection;

    public TextView firstTitle;

    public TextView secondTitle;

    public TextView thirdTitle;

    /**
     * One callback object per list; it holds no state of its own, so the three are alike and
     * differ only in the list that owns them.
     */
    public RecommendUserUnifyAdapter firstUnifyAdapter;

    public RecommendUserUnifyAdapter secondUnifyAdapter;

    public RecommendUserUnifyAdapter thirdUnifyAdapter;

    /**
     * When isFromPush is true the intent goes through PushJumpHandler.launchIntent instead of
     * being started directly.
     */
    public static void showActivity(Context context, boolean isFromPush) {
        Intent intent = new Intent(context, UserRecommendActivity.class);
        if (isFromPush) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_recommed);
        // initView fills every view field that the response handler later writes into, so it runs
        // before the request is sent.
        initView();
        loadRecommendUsers();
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

    public final void loadRecommendUsers() {
        ApiClient.getInstance().getApiService().getRecommendForNewUser()
                .enqueue(new Callback<BaseResponse<RecommendUserBody>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<RecommendUserBody>> call, Throwable t) {
                        // A failed request shows nothing and is not retried, so the sections stay
                        // as the layout left them.
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<RecommendUserBody>> call, Response<BaseResponse<RecommendUserBody>> response) {
                        // Each missing level (body, data, recommend list) ends the handler
                        // quietly, so only a non-null group list reaches the screen.
                        if (response.body() == null) {
                            return;
                        }
                        if (response.body().data == null) {
                            return;
                        }
                        if (response.body().data.recommend == null) {
                            return;
                        }
                        fillRecommendUsers(UserRecommendActivity.this, response.body().data.recommend);
                    }
                });
    }

    /**
     * Groups are placed by index, not by content: with five groups only the first three are shown,
     * with two the third section is left alone, and an empty list changes nothing.
     */
    public final void showRecommendTypes(List<RecommendUserBody.TypeRecommend> typeRecommends) {
        for (int i = 0; i < typeRecommends.size(); i++) {
            RecommendUserBody.TypeRecommend recommend = typeRecommends.get(i);
            if (i == 0) {
                firstSection.setVisibility(View.VISIBLE);
                firstTitle.setText(recommend.desc);
                // Each group's user list replaces whatever the item adapter of that list held
                // before.
                firstUserList.getItemAdapter().setItems(recommend.users);
            }
            if (i == 1) {
                secondSection.setVisibility(View.VISIBLE);
                secondTitle.setText(recommend.desc);
                secondUserList.getItemAdapter().setItems(recommend.users);
            }
            if (i == 2) {
                thirdSection.setVisibility(View.VISIBLE);
                thirdTitle.setText(recommend.desc);
                thirdUserList.getItemAdapter().setItems(recommend.users);
            }
        }
    }

    public final void initView() {
        firstSection = (LinearLayout) findViewById(R.id.linear_layout_recommend_first);
        firstTitle = (TextView) findViewById(R.id.recommend_type_title_first);
        // The cast is unchecked; the element and holder types must match the callback that
        // setUnifyListener gives this list.
        firstUserList = (BaseRecyclerView<RecommendUserBody.RecommendUser, ViewHolder>) findViewById(R.id.recommend_user_list_first);
        secondSection = (LinearLayout) findViewById(R.id.linear_layout_recommend_second);
        secondTitle = (TextView) findViewById(R.id.recommend_type_title_second);
        secondUserList = (BaseRecyclerView<RecommendUserBody.RecommendUser, ViewHolder>) findViewById(R.id.recommend_user_list_second);
        thirdSection = (LinearLayout) findViewById(R.id.linear_layout_recommend_third);
        thirdTitle = (TextView) findViewById(R.id.recommend_type_title_third);
        thirdUserList = (BaseRecyclerView<RecommendUserBody.RecommendUser, ViewHolder>) findViewById(R.id.recommend_user_list_third);

        firstUnifyAdapter = new RecommendUserUnifyAdapter();
        secondUnifyAdapter = new RecommendUserUnifyAdapter();
        thirdUnifyAdapter = new RecommendUserUnifyAdapter();

        // Every list scrolls vertically, in normal order.
        firstUserList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        secondUserList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        thirdUserList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // From here on the list asks its callback for the row layout, the view holders and the
        // binding of each item.
        firstUserList.setUnifyListener(firstUnifyAdapter);
        secondUserList.setUnifyListener(secondUnifyAdapter);
        thirdUserList.setUnifyListener(thirdUnifyAdapter);
    }

    /**
     * Supplies BaseRecyclerView with the row layout, builds ViewHolders for it and binds one
     * RecommendUser per row.
     */
    public class RecommendUserUnifyAdapter implements BaseRecyclerView.AdapterCallback<RecommendUserBody.RecommendUser, ViewHolder> {

        @Override
        public int getLayoutId() {
            return R.layout.item_recommed_user;
        }

        @Override
        public void bindItem(ViewHolder viewHolder, int pos, RecommendUserBody.RecommendUser item, int count) {
            // The avatar view receives the user's id and vip flag along with the icon url.
            viewHolder.avatarView.setUserIcon(item.id, item.icon_url, item.vip);
            viewHolder.nameText.setText(item.name);
            int followState = item.getFollowState();

            // The follow image is drawn from the item's current follow state; each bind sets a new
            // click listener, which replaces the one a recycled row carried for an earlier user,
            // and passes the source string "recommend_user_for_new".
            StateImageBinder.bindFollowImage(followState, viewHolder.followButton, item.id);
            FollowImageClickListener followClickListener = new FollowImageClickListener(UserRecommendActivity.this, item, viewHolder.followButton, "recommend_user_for_new");
            viewHolder.followButton.setOnClickListener(followClickListener);
            // The last item in the list has no divider.
            if (pos == count - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public ViewHolder createViewHolder(View view) {
            return new ViewHolder(view);
        }

        @Override
        public void onItemClick(View view, RecommendUserBody.RecommendUser item) {

        }
    }

    /**
     * Looks up the four child views once when a row is inflated, so binding does no further
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public HeadIconView avatarView;

        public TextView nameText;

        public ImageView followButton;

        public View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarView = (HeadIconView) itemView.findViewById(R.id.photo);
            nameText = (TextView) itemView.findViewById(R.id.name);
            followButton = (ImageView) itemView.findViewById(R.id.follow_btn);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Static entry the response callback uses to hand the group list to the activity.
     */
    public static void fillRecommendUsers(UserRecommendActivity activity, List<RecommendUserBody.TypeRecommend> typeRecommends) {
        activity.showRecommendTypes(typeRecommends);
    }

    /**
     * The server's answer to the update check (GET /cv_common/app/check_upgrade): the newest
     * version, where its apk is and its MD5, the dialog's title and text, whether the update is
     * forced (1), upgrade_channel (0: download the apk, otherwise the app market) and auto_update
     * (the market type the dialog passes on).
     */
    public static class RecommendUpdate {
        public String version;
        public String download_url;
        public String apk_md5;
        public String upgrade_title;
        public String upgrade_info;
        public int forced;
        public int upgrade_channel;
        public int auto_update;
    }
}
