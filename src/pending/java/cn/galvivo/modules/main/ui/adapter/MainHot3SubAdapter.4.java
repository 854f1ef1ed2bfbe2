package cn.galvivo.modules.main.ui.adapter;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import analytics2.StatUtil;
import cn.galvivo.R;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.model.bean.SynchronizationEvent;
import cn.galvivo.modules.main.model.bean.event.RefreshBannerEvent;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.utilcode.util.DensityUtils;
import cn.jzvd.Jzvd;

import com.airbnb.lottie.LottieAnimationView;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import feed.callback.MainHotItemsCallback;

public class MainHot3SubAdapter extends RecyclerView.Adapter {
    public List<MainHot3Bean.ItemsBean> items;
    public Context context;
    public LoadMoreListener loadMoreListener;
    public boolean autoPlayEnabled = true;
    public boolean autoPlayEnabled3 = true;
    public MainHot3Bean.ItemsBean currentItem;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Unknown view types fall back to an empty holder
        RecyclerView.ViewHolder holder = new DefaultViewHolder(context);
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.item_old_friend_banner, parent, false);
                holder = new OldFriendBannerHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.item_banner, parent, false);
                holder = new BannerHolder(view);
                break;
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.item_horizontal_list, parent, false);
                holder = new HorizontalListHolder2(view);
                break;
            case 4:
                view = LayoutInflater.from(context).inflate(R.layout.item_main_hot_media, parent, false);
                holder = new MediaHolder(view);
                break;
            case 5:
                view = LayoutInflater.from(context).inflate(R.layout.item_side_image__text, parent, false);
                holder = new TopicHolder(view);
                break;
            case 6:
                view = LayoutInflater.from(context).inflate(R.layout.item_main_hot_topic_onephoto, parent, false);
                holder = new TopicOnePhotoHolder(view);
                break;
            case 11:
                view = LayoutInflater.from(context).inflate(R.layout.item_main_poetry, parent, false);
                holder = new PoetryHolder(view);
                break;
            case 12:
                view = LayoutInflater.from(context).inflate(R.layout.item_anchor, parent, false);
                holder = new AnchorsHolder(view);
                break;
            case 13:
                view = LayoutInflater.from(context).inflate(R.layout.item_main_school, parent, false);
                holder = new SchoolHolder(view);
                break;
            case 15:
                view = LayoutInflater.from(context).inflate(R.layout.item_main_hot_group, parent, false);
                holder = new GroupHolder(view);
                break;
            case 16:
                view = LayoutInflater.from(context).inflate(R.layout.item_main_hot_recruit, parent, false);
                holder = new RecruitHolder(view);
                break;
            case 17:
                view = LayoutInflater.from(context).inflate(R.layout.item_main_hot_doublephoto, parent, false);
                // Passes null as the second argument for this view type.
                holder = new DoublePhotoHolder(view, null);
                break;
            case 18:
                view = LayoutInflater.from(context).inflate(R.layout.item_main_hot_travel, parent, false);
                holder = new TravelHolder(view);
                break;
            case 19:
                view = LayoutInflater.from(context).inflate(R.layout.item_main_hot_item_card, parent, false);
                holder = new ItemCardHolder(view);
                break;
            case 20:
                view = LayoutInflater.from(context).inflate(R.layout.item_main_hot_list_section, parent, false);
                holder = new ListSectionHolder(view);
                break;
            case 21:
                view = LayoutInflater.from(context).inflate(R.layout.item_horizontal_list_custom, parent, false);
                holder = new HorizontalListHolder(view);
                break;
            default:
                break;
        }
        return holder;
    }

    @kl.i_2(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshBannerEvent event) {
        // Position 0 resumes banner scrolling and video, but only while the home page name is
        // "recommend". Any other position always stops the banners and pauses video.
        if (event.getPosition() == 0) {
            if ("recommend".equals(MyPreference.INSTANCE.getHomePageName())) {
                // autoPlayEnabled3 gates only the banner auto scroll; video playback resumes
                // regardless of it.
                if (autoPlayEnabled3) {
                    setViewPagerAutoScroll(true);
                }
                // Failures from the video player are logged and swallowed so the banner state
                // change still stands.
                try {
                    Jzvd.goOnPlayOnResume();
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        } else {
            setViewPagerAutoScroll(false);
            try {
                Jzvd.goOnPlayOnPause();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    @kl.i_2(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(SynchronizationEvent event) {
        // Only currentItem is adjusted. Items other than the one last set there keep their counts.
        LogUtil.debug("MainHot3SubAdapter---", "onReceiveEvent SynchronizationEvent event,event.getType() = " + event.getType()
                + ",event.getOperation() = " + event.getOperation() + ",mCurItem = " + currentItem);
        if (event.getType() == SynchronizationEvent.EventType.ShareCount) {
            if (currentItem != null) {
                // The operation is added as is, so a negative value lowers the count; for example,
                // 10 shares with an operation of -1 gives 9.
                currentItem.setShare_count(currentItem.getShare_count() + event.getOperation());
            }
        }
        if (event.getType() == SynchronizationEvent.EventType.CommentCount) {
            if (currentItem != null) {
                currentItem.setComments_count(currentItem.getComments_count() + event.getOperation());
            }
        }
        // The whole list is rebound for every event, even when currentItem is null or the type
        // matched neither count.
        notifyDataSetChanged();
    }

    public final void registerEventBus() {
        kl.c_2.c().o(this);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull final RecyclerView.ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!(viewHolder instanceof MediaHolder)) {
                return;
            }
            MediaHolder holder = (MediaHolder) viewHolder;
            if (holder.player != null && holder.player.mediaInterface != null) {
                // A player that has already advanced past position 0 detaches with true, and one
                // that never started detaches with false.
                if (holder.player.getCurrentPosition() > 0L) {
                    holder.player.detachWindow(true);
                } else {
                    holder.player.detachWindow(false);
                }
                // Reset only happens when a media interface exists; a player without one is
                // detached but not reset.
                holder.player.reset();
            } else if (holder.player != null) {
                holder.player.detachWindow(false);
            }
            return;
        }
        // Off the main thread the player is only reset, on the activity's UI thread
        if (viewHolder.itemView.getContext() instanceof Activity) {
            ((Activity) viewHolder.itemView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The type check is repeated inside the posted task because the holder is only
                    // known to be a MediaHolder at run time.
                    if (!(viewHolder instanceof MediaHolder)) {
                        return;
                    }
                    MediaHolder holder = (MediaHolder) viewHolder;
                    if (holder.player != null && holder.player.mediaInterface != null) {
                        holder.player.reset();
                    }
                }
            });
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public void removeItemById(int targetId) {
        // Removes only the first item whose target id matches and stops there, so the index passed
        // to notifyItemRemoved is still the removed position. An empty list or no match changes
        // nothing.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTarget().getId() == targetId) {
                items.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    public void replaceItems(List<MainHot3Bean.ItemsBean> items) {
        // The existing list object is kept and refilled, so any other holder of this.items sees
        // the new contents.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setBannerScrollEnabled(boolean autoPlayEnabled) {
        this.autoPlayEnabled = autoPlayEnabled;
    }

    public void setViewPagerEnabled(boolean autoPlayEnabled2) {
        this.autoPlayEnabled2 = autoPlayEnabled2;
    }

    public void setCallback(MainHotItemsCallback c) {
        this.dataCallback = c;
    }

    public void setViewPagerAutoScroll(boolean isAutoScroll) {
        LogUtil.debug("MainHot3SubAdapter---", "setViewPagerScrollStatus,isAutoScroll = " + isAutoScroll+",bannerScrollViewPager = " + bannerPager);
        if (isAutoScroll) {
            // The flag is updated even when neither pager exists yet, so it records the requested
            // state rather than what actually scrolled.
            bannerAutoScrolling = true;
            // A single banner page is not scrolled
            if (bannerPager != null && bannerData != null && bannerData.size() != 1) {
                bannerPager.startAutoScroll(4000);
            }
            if (bannerPagerSecond != null && bannerDataSecond != null && bannerDataSecond.size() != 1) {
                bannerPagerSecond.startAutoScroll(4000);
            }
        } else {
            bannerAutoScrolling = false;
            if (bannerPager != null) {
                bannerPager.stopAutoScroll();
            }
            if (bannerPagerSecond != null) {
                bannerPagerSecond.stopAutoScroll();
            }
        }
    }

    public final void showFollowGuideBubble(final MediaHolder holder) {
        // Each call replaces both runnable fields, but tasks already posted from earlier calls
        // still run.
        dismissBubbleRunnable = new Runnable() {
            @Override
            public void run() {
                if (getCommentPopup(MainHot3SubAdapter.this) != null) {
                    if (getCommentPopup(MainHot3SubAdapter.this).isShowing()) {
                        getCommentPopup(MainHot3SubAdapter.this).dismiss();
                    }
                }
            }
        };
        hidePlayBubbleRunnable = new Runnable() {
            @Override
            public void run() {
                // A new popup is built every time it is shown, replacing the one stored by the
                // previous showing.
                setCommentPopup(MainHot3SubAdapter.this, new PopupWindow(getContext2(MainHot3SubAdapter.this)));
                View popupWindowView2 = View.inflate(getContext2(MainHot3SubAdapter.this), R.layout.popwindow_follow, null);
                getCommentPopup(MainHot3SubAdapter.this).setContentView(popupWindowView2);
                getCommentPopup(MainHot3SubAdapter.this).setBackgroundDrawable(new ColorDrawable(0));
                getCommentPopup(MainHot3SubAdapter.this).setOutsideTouchable(true);
                LogUtil.debug("MainHot3SubAdapter---", "showFollowGuideBubble popupWindow.showAsDropDown");
                StatUtil.onEvent(53110002);
                // The popup is placed 135 dp to the left of and 27 dp above the usual drop-down
                // spot under title2.
                getCommentPopup(MainHot3SubAdapter.this).showAsDropDown(holder.title2, -DensityUtils.dp2px(135.0f), -DensityUtils.dp2px(27.0f));
                // The dismiss task is read back from the field at show time, so it is whichever
                // dismiss runnable the most recent call stored.
                getMainHandler(MainHot3SubAdapter.this).postDelayed(getDismissBubbleRunnable(MainHot3SubAdapter.this), 3000);
            }
        };
        // The bubble appears 2000 ms after this call and is dismissed 3000 ms after it appears, so
        // it is gone about 5000 ms after the call.
        handler.postDelayed(hidePlayBubbleRunnable, 2000);
    }

    public void playLottieAnimation(final LottieAnimationView view) {
        if (view == null) {
            return;
        }
        // An animation already running is left alone, so a second call neither adds another
        // listener nor restarts it.
        if (!view.isAnimating()) {
            view.i(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // The view is shown only while the animation plays and hidden again when it
                    // ends or is cancelled.
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            });
            view.q();
        }
    }

    public final void showLikeGuideBubble(final MediaHolder holder) {
        // Same timing as the follow bubble: shown after 2000 ms and hidden 3000 ms later, with the
        // fields replaced on every call.
        hideBubbleRunnable = new Runnable() {
            @Override
            public void run() {
                if (getUserPopup(MainHot3SubAdapter.this) != null) {
                    if (getUserPopup(MainHot3SubAdapter.this).isShowing()) {
                        getUserPopup(MainHot3SubAdapter.this).dismiss();
                    }
                }
            }
        };
        bannerStopTask = new Runnable() {
            @Override
            public void run() {
                setUserPopup(MainHot3SubAdapter.this, new PopupWindow(getContext2(MainHot3SubAdapter.this)));
                View popupWindowView1 = View.inflate(getContext2(MainHot3SubAdapter.this), R.layout.popwindow_comment, null);
                getUserPopup(MainHot3SubAdapter.this).setContentView(popupWindowView1);
                getUserPopup(MainHot3SubAdapter.this).setBackgroundDrawable(new ColorDrawable(0));
                getUserPopup(MainHot3SubAdapter.this).setOutsideTouchable(true);
                LogUtil.debug("MainHot3SubAdapter---", "showLikeGuideBubble popupWindow.showAsDropDown");
                StatUtil.onEvent(53110003);
                // Anchored to likeAnim, the popup is moved 13 dp left and 65 dp up from the
                // default drop-down position.
                getUserPopup(MainHot3SubAdapter.this).showAsDropDown(holder.likeAnim, -DensityUtils.dp2px(13.0f), -DensityUtils.dp2px(65.0f));
                getMainHandler(MainHot3SubAdapter.this).postDelayed(getHideBubbleRunnable(MainHot3SubAdapter.this), 3000);
            }
        };
        handler.postDelayed(bannerStopTask, 2000);
    }

    public class TopicHolder extends TopicBaseHolder {
        public PhotoPreviewAdapter photoAdapter;
        public RecyclerView photoList;

        public TopicHolder(View itemView) {
            super(itemView);
            this.photoList = itemView.findViewById(R.id.recycle_view);
        }
    }

    public class PoetryHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RecyclerView recyclerView;

        public PoetryHolder(View itemView) {
            super(itemView);
            // Some views here are looked up by raw resource id numbers rather than R constants, so
            // renaming resources will not update them.
            titleView = itemView.findViewById(2131369967);
            recyclerView = itemView.findViewById(R.id.recycler_view);
        }
    }

    public class TravelHolder extends RecyclerView.ViewHolder {

        public RecyclerView recyclerView;
        public RelativeLayout container;
        public TextView titleView;
        public TextView moreTitleView;

        public TravelHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(2131366925);
            titleView = itemView.findViewById(R.id.tv_title);
            moreTitleView = itemView.findViewById(R.id.tv_more_title);
            container = itemView.findViewById(R.id.container);
        }
    }

    public class ListSectionHolder extends RecyclerView.ViewHolder {

        public RecyclerView list;
        public TextView titleView;
        public TextView rightTitleView;

        public ListSectionHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            rightTitleView = itemView.findViewById(R.id.tv_tab_right);
            list = itemView.findViewById(2131366925);
        }
    }

    public class SchoolHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public RelativeLayout container;
        public TextView titleView;
        public TextView subtitleView;

        public SchoolHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(2131367545);
            titleView = itemView.findViewById(2131362683);
            subtitleView = itemView.findViewById(2131362685);
            container = itemView.findViewById(2131362684);
        }
    }

    public class GroupHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView rightTitleView;
        public ViewPager groupViewPager;

        public GroupHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            rightTitleView = itemView.findViewById(R.id.tv_group_more);
            groupViewPager = itemView.findViewById(R.id.view_pager);
        }
    }

    public class RecruitHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView descView;
        public TextView contentView;
        public ImageView iconView;

        public RecruitHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            descView = itemView.findViewById(R.id.tv_desc);
            contentView = itemView.findViewById(R.id.tv_content);
            iconView = itemView.findViewById(R.id.iv_icon);
        }
    }
}
