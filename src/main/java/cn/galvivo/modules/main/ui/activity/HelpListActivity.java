/*
 * Shows a refreshable, pageable list of help posts with a floating publish button. fetchList asks
 * the API for pages of 20, keyed by the seq of the last loaded item, and either replaces or
 * extends helpData. The inner HelpItemAdapter shows that shared list and routes pull-to-refresh
 * and load-more back to fetchList. RecyclerView scroll deltas go to handleScroll, which slides the
 * publish button out of view or back in. EventBus events for created or deleted posts trigger a
 * fresh reload; registration happens in onCreate and is undone in onDestroy.
 */
package cn.galvivo.modules.main.ui.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import anim.AnimatorEndListener;
import api.ApiClient;
import app.util2.ImageLoader;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.eventbus.PostCreateDoneEvent;
import cn.galvivo.bean.eventbus.PostDeleteEvent;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.im.model.bean.SimpleUser;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.HelpListItemBean;
import cn.galvivo.modules.main.model.bean.HelpListItemBean.HelpItemBean;
import cn.galvivo.modules.main.model.bean.HelpListItemBean.HelpItemWhere;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import navigation.PushJumpHandler;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelpListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Pull-to-refresh list; its adapter's data is the same list object as helpData.list after a
     * refresh.
     */
    public XBaseView<HelpItemBean, HelpItemViewHolder> listView;
    /**
     * Last loaded response; null until the first successful fetch, then the holder of every loaded
     * item.
     */
    public HelpListItemBean helpData;
    public ImageView publishButton;
    /**
     * Minimum per-event scroll distance, in pixels, before the button reacts.
     */
    public int scrollThreshold = AppUtil.dp2px(15);
    /**
     * Distance the publish button moves down when hidden; its translationY is either 0 (shown) or
     * this value (hidden) once an animation ends.
     */
    public int headerHeight = AppUtil.dp2px(80);
    /**
     * True while a show or hide animation runs, so handleScroll ignores scrolls until the current
     * slide finishes.
     */
    public boolean animating;

    /**
     * The flag is passed on unchanged to PushJumpHandler, which starts the activity.
     */
    public static void showActivity(Context context, boolean useJumpHandler) {
        PushJumpHandler.startActivity(context, new Intent(context, HelpListActivity.class), useJumpHandler);
    }

    // Slides the publish button out when scrolling down and back in when scrolling up
    public final void handleScroll(int scrollY) {
        // Small deltas are ignored; e.g. on a density of 2 the threshold is 30px, so a dy of 20
        // does nothing and a dy of 45 counts.
        if (Math.abs(scrollY) > scrollThreshold && !animating) {
            // The translation checks stop a second identical animation from replaying when the
            // button already sits at its target position.
            if (scrollY > 0 && publishButton.getTranslationY() != headerHeight) {
                hideHeader();
            } else if (scrollY < 0 && publishButton.getTranslationY() != 0) {
                showHeader();
            }
        }
    }

    public final void fetchList(boolean isRefresh) {
        // A null seq requests the first page; otherwise load after the last item
        final String seq;
        // A refresh, no data yet, or an empty list all fall back to the first page.
        if (isRefresh || helpData == null || !ValidationUtils.isCollectionNotEmpty(helpData.list)) {
            seq = null;
        } else {
            seq = helpData.list.get(helpData.list.size() - 1).seq;
        }

        // The request is asynchronous; seq is final so the callback can tell whether this call was
        // a first-page load or an append.
        ApiClient.getInstance().getApiService().getPostList(seq, 20).enqueue(new Callback<BaseResponse<HelpListItemBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<HelpListItemBean>> call, Response<BaseResponse<HelpListItemBean>> response) {
                if (response != null && response.body() != null && response.body().data != null) {
                    HelpListItemBean helpListItemBean = response.body().data;
                    // A first-page result replaces helpData and the adapter's whole data set;
                    // otherwise the new items are appended.
                    if (seq == null) {
                        helpData = helpListItemBean;
                        listView.getItemAdapter().setData(helpData.list);
                    } else {
                        // The insert position is the old size; e.g. with 20 items loaded and 20
                        // more returned, rows 20 to 39 are reported as inserted.
                        int start = helpData.list.size();
                        helpData.list.addAll(helpListItemBean.list);
                        listView.getItemAdapter().notifyItemRangeInserted(start, helpListItemBean.list.size());
                    }
                }
                // Both indicators are stopped whether or not the body held data, so the spinner
                // never stays on after an empty reply.
                listView.finishRefresh();
                listView.finishLoadMore();
            }

            @Override
            public void onFailure(Call<BaseResponse<HelpListItemBean>> call, Throwable t) {
                listView.finishRefresh();
                listView.finishLoadMore();
            }
        });
    }

    /**
     * A newly created post reloads the list from the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEvent(PostCreateDoneEvent event) {
        listView.autoRefresh();
    }

    public final void showHeader() {
        // The flag is set before start so scrolls arriving mid-animation are dropped.
        animating = true;
        // Moves from hidden (headerHeight) to shown (0) linearly over 300 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(headerHeight, 0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                publishButton.setTranslationY(value);
            }
        });
        // Clearing the flag only at the end lets the next scroll trigger the opposite slide.
        animator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        animator.start();
    }

    public final void hideHeader() {
        animating = true;
        // Mirror of showHeader: moves from 0 down to headerHeight.
        ValueAnimator animator = ValueAnimator.ofFloat(0, headerHeight);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                publishButton.setTranslationY(value);
            }
        });
        animator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        animator.start();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Publishing needs a login; without one the login screen opens instead of the publish
        // page.
        if (id == R.id.btn_publish) {
            if (ServerHandler.isLoggedIn()) {
                HelpPublishActivity.showActivity(activity, false);
            } else {
                RegisterAndLoginActivity.showActivity(activity, false,false);
            }
        } else if (id == R.id.iv_back) {
            // The back icon opens the server-supplied my-post page only when the URL is present;
            // otherwise the tap does nothing apart from tracking.
            if (helpData != null && ValidationUtils.isStringNotEmpty(helpData.my_post_url)) {
                H5Activity.showActivity(activity, helpData.my_post_url, true);
            }
        }
        
        // The analytics hook runs for every click, including ids this method does not handle.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_help_list);

        findViewById(R.id.iv_back).setOnClickListener(this);
        publishButton = findViewById(R.id.btn_publish);
        publishButton.setOnClickListener(this);

        listView = findViewById(R.id.pull_to_refresh_listview);
        // Vertical, non-reversed layout.
        listView.getRecyclerView().setLayoutManager(new MyLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // The adapter also acts as the refresh and load-more listener, so list gestures end in
        // fetchList.
        listView.setUnifyListener(new HelpItemAdapter());
        // Starts the first load through the adapter's onRefresh.
        listView.autoRefresh();
        listView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the vertical delta matters; positive dy means scrolling down, which hides
                // the button.
                handleScroll(dy);
            }
        });

        // Registration here pairs with the unregister in onDestroy so both event subscribers stay
        // live only while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * A deleted post also reloads from the first page, dropping any appended pages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEvent(PostDeleteEvent event) {
        listView.autoRefresh();
    }

    /**
     * Binds HelpItemBean rows and turns list gestures into fetch calls.
     */
    public class HelpItemAdapter extends BaseItemAdapter<HelpItemBean, HelpItemViewHolder> {

        @Override
        public Context getContext() {
            return HelpListActivity.this.activity;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_help_list_view;
        }

        @Override
        public void onRefresh(boolean isRefresh) {
            // The isRefresh argument is ignored; a refresh always reloads the first page.
            fetchList(true);
            // Simulates a 40dp upward scroll, above the 15dp threshold, so the publish button
            // slides back in unless it is already shown or animating.
            handleScroll(-AppUtil.dp2px(40));
        }

        @Override
        public void onLoadMore(boolean isAutoLoadMore) {
            // Continues after the last item's seq.
            fetchList(false);
        }

        @Override
        public HelpItemViewHolder createHolder(View view, boolean isNeedBind) {
            return new HelpItemViewHolder(view, isNeedBind);
        }

        @Override
        public void bindItem(HelpItemViewHolder helpItemViewHolder, int i, HelpItemBean data, int vt) {
            // Stored so the holder's click handler can read this row's route.
            helpItemViewHolder.item = data;

            SimpleUser user = data.user;
            helpItemViewHolder.headIcon.setUser(user.id, user.icon_url, 0);
            helpItemViewHolder.nameView.setText(user.name);

            HelpItemWhere where = data.wherefrom;
            // With no source info both the description and source labels are hidden, so a recycled
            // row never shows stale text.
            if (where != null) {
                if (ValidationUtils.isStringNotEmpty(where.desc)) {
                    helpItemViewHolder.descView.setVisibility(View.VISIBLE);
                    helpItemViewHolder.descView.setText(where.desc);
                } else {
                    helpItemViewHolder.descView.setVisibility(View.GONE);
                }

                if (ValidationUtils.isStringNotEmpty(where.name)) {
                    helpItemViewHolder.sourceView.setVisibility(View.VISIBLE);
                    helpItemViewHolder.sourceView.setText(where.name);
                } else {
                    helpItemViewHolder.sourceView.setVisibility(View.GONE);
                }
            } else {
                helpItemViewHolder.descView.setVisibility(View.GONE);
                helpItemViewHolder.sourceView.setVisibility(View.GONE);
            }

            // The tag image is loaded with no placeholder (0) and hidden when there is no URL.
            if (ValidationUtils.isStringNotEmpty(data.tag_url)) {
                helpItemViewHolder.tagImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithCrossFade(HelpListActivity.this.activity, data.tag_url, 0, helpItemViewHolder.tagImage);
            } else {
                helpItemViewHolder.tagImage.setVisibility(View.GONE);
            }

            helpItemViewHolder.titleView.setText(data.title);
            // With a preview image the title may use 3 lines, without one 2, keeping rows of
            // similar height.
            if (ValidationUtils.isStringNotEmpty(data.pre_image_url)) {
                helpItemViewHolder.titleView.setMaxLines(3);
                helpItemViewHolder.imageView.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithCrossFade(HelpListActivity.this.activity, data.pre_image_url, R.mipmap.ic_default_make, helpItemViewHolder.imageView);
            } else {
                helpItemViewHolder.imageView.setVisibility(View.GONE);
                helpItemViewHolder.titleView.setMaxLines(2);
            }

            // The counts are passed straight to setText.
            helpItemViewHolder.pvView.setText(data.pv_count);
            helpItemViewHolder.replyView.setText(data.replie_count);
            // The parsed date is cached on the bean, so each item's time string is parsed once and
            // reused on later binds.
            if (data.dateTime == null) {
                data.dateTime = DateUtils.parseDateTime(data.time);
            }
            helpItemViewHolder.dateView.setText(OrmliteUtils.getMySringTime(data.dateTime));

        }

        @Override
        public void onItemClick(View v, HelpItemBean data) {
            // Opens the detail page for the tapped post by its id.
            HelpDetailActivity.showActivity(HelpListActivity.this.activity, data.id, false);
        }
    }

    /**
     * Holds row views; item is set on every bind and read by the click handler.
     */
    public class HelpItemViewHolder extends XBaseViewHolder implements View.OnClickListener {
        public HeadIconView headIcon;
        public TextView nameView;
        public TextView descView;
        public TextView sourceView;
        public ImageView tagImage;
        public TextView titleView;
        public ImageView imageView;
        public TextView pvView;
        public TextView replyView;
        public TextView dateView;
        public HelpItemBean item;

        public HelpItemViewHolder(View itemView, boolean isNeedBind) {
            super(itemView, isNeedBind);

            // When isNeedBind is false no views are looked up and every view field stays null.
            if (isNeedBind) {
                headIcon = itemView.findViewById(R.id.iv_user_head);
                nameView = itemView.findViewById(R.id.tv_name);
                descView = itemView.findViewById(R.id.tv_desc);
                // Description and source share this holder's listener and lead to the same route.
                descView.setOnClickListener(this);
                sourceView = itemView.findViewById(R.id.tv_source);
                sourceView.setOnClickListener(this);
                tagImage = itemView.findViewById(R.id.iv_help_tag);

                titleView = itemView.findViewById(R.id.tv_title);

                imageView = itemView.findViewById(R.id.iv_image);

                pvView = itemView.findViewById(R.id.pv);
                replyView = itemView.findViewById(R.id.reply);

                dateView = itemView.findViewById(R.id.date);
            }
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Both labels open the same destination, the route of the bound item's source.
            if (id == R.id.tv_desc || id == R.id.tv_source) {
                HelpItemWhere where = item.wherefrom;
                // A missing source or route makes the tap do nothing but tracking.
                if (where != null && where.route != null) {
                    UnifyJumpHandler.INS.jump(HelpListActivity.this.activity, item.wherefrom.route, false);
                }
            }
            
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
