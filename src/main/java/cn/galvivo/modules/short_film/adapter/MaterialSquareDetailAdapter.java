/*
 * Binds a list of material items to full-page rows that show a video, an audio track over a music
 * cover, or a still image, along with the author, category tags, favourite and share counts and a
 * follow button. onBindViewHolder hands each item to the inner holder, which sets up that item's
 * player and records it in playerMap by position. resetPlayer later uses that map and
 * currentPosition to stop the player of the page being left and start the one for the page now
 * shown. Favourite, unfavourite and follow actions call the API off the main thread, then update
 * the shared item objects on the main thread and redraw the row. Follow changes made elsewhere
 * arrive over EventBus, which the constructor registers for and unregisterEvents undoes.
 */
package cn.galvivo.modules.short_film.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import api.ApiClient;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.event.MaterialFollowEvent;
import cn.galvivo.modules.main.ui.views.MaterialSquareDetailPlayer;
import cn.galvivo.modules.material.bean.MaterialAttentionBean;
import cn.galvivo.modules.short_film.activity.MaterialSquareUserPageActivity;
import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo;
import cn.galvivo.modules.short_film.event.MaterialfaveStateChangedEvent;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util2.ImageLoader;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

import app.richtext.RichTextHelper;

import pelsario.MaterialSelection;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

/**
 * The adapter and its holders share materials, playerMap, currentPosition and currentPlayer, and
 * holder callbacks read and change them directly; changes to them are made on the main thread,
 * while the background request threads only read the item to build their request.
 */
public class MaterialSquareDetailAdapter extends RecyclerView.Adapter<MaterialSquareDetailAdapter.MaterialSquareDetailViewHolder> {
    private final String tag = "MaterialSquareDetailAdapter";
    private final Context context;   //上下文
    private final Boolean enabled;
    private String pageSource;  //页面来源
    private String eventSource;
    /**
     * Index of the page shown now, set by resetPlayer and reset to 0 by setMaterials; share count
     * updates go to this index.
     */
    private int currentPosition;   //当前位置
    /**
     * Player started by the last resetPlayer, or null after a kind 0 page or a position with no
     * mapped player; it is rewound and paused on the next reset.
     */
    private MaterialSquareDetailPlayer currentPlayer;   //当前播放器
    /**
     * Maps adapter position to the player of a video or audio item bound at that position; filled
     * by bind, read by resetPlayer, and emptied by setMaterials when the list is replaced.
     */
    private final HashMap<Integer, MaterialSquareDetailPlayer> playerMap;    //播放器map
    /**
     * Whichever holder onBindViewHolder bound most recently, which need not be the one being
     * viewed.
     */
    public MaterialSquareDetailViewHolder currentHolder;  //当前VideoItem
    private List<MaterialSquareInfo.MaterialItem> materials;    //素材列表

    /**
     * One pool shared by every holder's category list, so category rows from one page can be
     * reused on another.
     */
    private final RecyclerView.RecycledViewPool recycledPool;    //回收池
    private OnFollowChangedListener followListener; //关注改变接口
    /**
     * Read once when the adapter is built; used to stretch the alpha backdrop to full screen
     * width.
     */
    private final int screenWidth = AppUtil.getScreenWidth(MyApplication.sInstance);   //屏幕宽度

    /**
     * Registers with EventBus at once, so the owner must call unregisterEvents when finished, or
     * follow events keep reaching this adapter.
     */
    public MaterialSquareDetailAdapter(Context context, List<MaterialSquareInfo.MaterialItem> materials,
                                       boolean enabled, String pageSource, String eventSource) {
        this.materials = materials;
        this.context = context;
        this.enabled = enabled;
        this.pageSource = pageSource;
        this.eventSource = eventSource;
        currentPosition = 0;
        playerMap = new HashMap<>();
        recycledPool = new RecyclerView.RecycledViewPool();
        EventBus.getDefault().register(this);
    }

    /**
     * Lets the owner learn of a follow made from a row; called with the user id and the new follow
     * state after a successful follow.
     */
    public interface OnFollowChangedListener {
        void onFollowChanged(int userId, int followState);
    }

    /**
     * Returns null when the list is null or position is past its end, so callers such as
     * onViewAttachedToWindow can bail out instead of throwing.
     */
    public MaterialSquareInfo.MaterialItem getMaterial(int position) {
        if (materials == null || position >= materials.size()) {
            return null;
        }
        return materials.get(position);
    }

    /**
     * Linear scan by id that gives the first matching index, or -1 when the list is null or no
     * item matches; for ids [5, 9, 9] and 9 it returns 1.
     */
    public int findPositionById(long materialId) {
        if (materials == null) {
            return -1;
        }
        for (int i = 0; i < materials.size(); i++) {
            if (materials.get(i).id == materialId) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public MaterialSquareDetailViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        final View ret = LayoutInflater.from(context).inflate(R.layout.item_video_material_square_detail, parent, false);
        return new MaterialSquareDetailViewHolder(ret);
    }

    /**
     * Undoes the constructor's EventBus registration; call it once the owning screen is done with
     * the adapter.
     */
    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both playback helpers forward to static Jzvd calls and log any exception instead of letting
     * it reach the caller.
     */
    public void pausePlayback() {
        try {
            Jzvd.goOnPlayOnPause();
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }

    public void resumePlayback() {
        try {
            Jzvd.goOnPlayOnResume();
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }

    /**
     * Skips binding when the list is null or empty; otherwise records the holder as currentHolder
     * and binds the item at position.
     */
    @Override
    public void onBindViewHolder(@NonNull MaterialSquareDetailViewHolder holder, int position) {
        if (ValidationUtils.isCollectionEmpty(materials)) {
            return;
        }
        currentHolder = holder;
        holder.bind(materials.get(position), position);
    }

    /**
     * Logs an exposure event each time a row's view is attached, with the material id and the
     * event source given to the constructor; rows with no adapter position or no item are skipped.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull MaterialSquareDetailViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        MaterialSquareInfo.MaterialItem item = getMaterial(position);
        if (item == null) return;
        StatUtil.trackKeyValueEvent("material_detail_exp",
          new KeyValueEvent("material_id", item.id),
          new KeyValueEvent("source", eventSource)
        );
    }

    /**
     * 重置播放器
     */
    public void resetPlayer(int position) {
        // Records the newly shown page first, so incrementShareCount and notifyCurrentChanged act
        // on it even when no player is started.
        currentPosition = position;
        // Rewinds and pauses the player of the page being left, if it was set up with a media
        // interface.
        if (currentPlayer != null && currentPlayer.mediaInterface != null) {
            currentPlayer.mediaInterface.seekTo(0);
            currentPlayer.mediaInterface.pause();
            LogUtil.debug(tag, "resetPlayer, mCurrentPlayer.mediaInterface = " + currentPlayer.mediaInterface + ", mCurrentPlayer.mediaInterface.isPlaying() = " + currentPlayer.mediaInterface.isPlaying() + ", mCurrentPlayer.startButton = " + currentPlayer.startButton);
        }
        // For an item of kind 0 no player is started: currentPlayer is cleared and the method
        // returns.
        if (ValidationUtils.isCollectionNotEmpty(materials) && materials.get(position) != null && materials.get(position).kind == 0) {
            currentPlayer = null;
            return;
        }
        //自动播放
        if (position >= 0 && playerMap != null) {
            // Starts the new page's player by clicking its start button, the same path a user tap
            // takes; a position with no mapped player sets currentPlayer to null. Example: moving
            // to page 3 where a video was bound looks up playerMap.get(3) and clicks its start
            // button.
            currentPlayer = playerMap.get(position);
            if (currentPlayer != null) {
                currentPlayer.startButton.performClick();
            }
        }
    }

    /**
     * Replacing the list resets the page index and forgets every mapped player, since keys in the
     * old map would point at the wrong items.
     */
    public void setMaterials(List<MaterialSquareInfo.MaterialItem> materials) {
        currentPosition = 0;
        playerMap.clear();
        this.materials = materials;
        notifyDataSetChanged();
    }

    public void setFollowListener(OnFollowChangedListener listener) {
        this.followListener = listener;
    }

    /**
     * Runs on the main thread; sets the new follow state on every item whose author matches the
     * event's user id, then redraws all rows because one author may appear on several pages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMaterialFollowEvent(MaterialFollowEvent event) {
        for (MaterialSquareInfo.MaterialItem materialItem : materials) {
            if (materialItem != null && materialItem.user != null && materialItem.user.getUserId() != null) {
                //修改关注状态
                if (materialItem.user.getUserId().equals(event.getUserId())) {
                    materialItem.user.setFollowState(event.getFollowState());
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (materials == null) {
            return 0;
        }
        return materials.size();
    }

    /**
     * An already faved item only gets a toast; otherwise the request runs on a new thread because
     * requestCollect uses a blocking call.
     */
    public void collectMaterial(int position) {
        MaterialSquareInfo.MaterialItem data = materials.get(position);
        LogUtil.debug(tag, "collectMaterial data = " + data.toString());
        if (data.faved) {
            ToastUtils2.show("已收藏");
            return;
        }
        new Thread(() -> requestCollect(data, position)).start();
    }

    private void requestCollect(MaterialSquareInfo.MaterialItem data, int position) {
        // The body is a one-field JSON object carrying the id as a string, so id 123 gives
        // {"id":"123"}.
        String requestJson = "{\"id\":\"" + data.id + "\"}";
        RequestBody body = RequestBody.create(ApiClient.JSON_MEDIA_TYPE, requestJson);
        Call<BaseResponse<EmptyResponse>> call = ApiClient.getInstance().getApiService().favWorkroomMaterial(body);
        try {
            // Only an HTTP 200 counts as success, and the result is posted to the UI handler so
            // the item and list change on the main thread; an IOException is only logged, with no
            // toast.
            if (call.execute().code() == 200) {
                MyApplication.getUiHandler().post(() -> onCollectSuccess(data, position));
            } else {
                ToastUtils2.show("收藏失败，请重试");
            }
        } catch (IOException e) {
            LogUtil.error(e);
        }
    }

    private void onCollectSuccess(MaterialSquareInfo.MaterialItem data, int position) {
        ToastUtils2.show("收藏成功");
        // The copy is taken before faved is set, and the event carries true separately; the local
        // item is then marked faved and its row redrawn.
        EventBus.getDefault().post(new MaterialfaveStateChangedEvent("", data.deepCopy(), true));
        if (!data.faved) {
            data.faved = true;
        }
        notifyItemChanged(position);
    }

    /**
     * Redraws the row at currentPosition, the page resetPlayer last recorded.
     */
    private void notifyCurrentChanged() {
        notifyItemChanged(currentPosition);
    }

    /**
     * Mirror of collectMaterial: an item that is not faved only gets a toast, otherwise the
     * unfavourite request runs on a new thread.
     */
    public void uncollectMaterial(int position) {
        MaterialSquareInfo.MaterialItem data = materials.get(position);
        LogUtil.debug(tag, "uncollectMaterial data = " + data.toString());
        if (!data.faved) {
            ToastUtils2.show("已取消收藏");
            return;
        }
        new Thread(() -> requestUncollect(data, position)).start();
    }

    private void requestUncollect(MaterialSquareInfo.MaterialItem data, int position) {
        String requestJson = "{\"id\":\"" + data.id + "\"}";
        RequestBody body = RequestBody.create(ApiClient.JSON_MEDIA_TYPE, requestJson);
        Call<BaseResponse<EmptyResponse>> call = ApiClient.getInstance().getApiService().unfavWorkroomMaterial(body);
        try {
            // As in requestCollect, only HTTP 200 leads to onUncollectSuccess on the main thread,
            // and IO failures are just logged.
            if (call.execute().code() == 200) {
                MyApplication.getUiHandler().post(() -> onUncollectSuccess(data, position));
            } else {
                ToastUtils2.show("取消收藏失败，请重试");
            }
        } catch (IOException e) {
            LogUtil.error(e);
        }
    }

    private void onUncollectSuccess(MaterialSquareInfo.MaterialItem data, int position) {
        ToastUtils2.show("取消收藏成功");
        // The copy is taken while faved is still true; the event's false flag carries the new
        // state.
        EventBus.getDefault().post(new MaterialfaveStateChangedEvent("", data.deepCopy(), false));
        if (data.faved) {
            data.faved = false;
        }
        notifyItemChanged(position);
    }

    /**
     * Bumps the share count of the page at currentPosition and posts a redraw of that row; does
     * nothing when the list is null or currentPosition is past its end.
     */
    public void incrementShareCount() {
        if (materials != null && currentPosition < materials.size()) {
            materials.get(currentPosition).share_count++;
            MyApplication.getUiHandler().post(this::notifyCurrentChanged);
        }
    }

    /**
     * Each holder binds one item, owns its player, and handles the row's taps, the player's
     * completion callback and seek bar changes.
     */
    public class MaterialSquareDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            MaterialSquareDetailPlayer.AutoCompleteListener, MaterialSquareDetailPlayer.SeekBarStateListener {

        private MaterialSquareDetailPlayer player;  //视频播放器
        private View coverView; //覆盖在视频上的view
        private ImageView coverImage;   //覆盖在视频上的封面图
        private View alphaOverlay;  //透明图片使用alpha原理铺底处理
        private RecyclerView categoryList;  //种类recyclerView
        private TextView descText;  //素材描述
        private ImageView favIcon;  //收藏/取消收藏按钮
        private ImageView pauseIcon;
        private TextView favCountText;
        private ImageView playIcon; //播放/暂停按钮
        private ImageView shareIcon;
        private TextView shareCountText;
        private HeadIconView headIcon;  //头像
        private ImageView followIcon;  //关注图标
        private TextView nameText;   //用户昵称
        private View followView;    //关注区域
        private ViewGroup controlsLayout;
        private View playerContainer;
        /**
         * The item and position from the latest bind; click handlers and the bitmap callback read
         * them, so they refer to what the holder shows now.
         */
        private MaterialSquareInfo.MaterialItem item;
        private int position;

        public MaterialSquareDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            player = itemView.findViewById(R.id.video_widget);
            // Registered once here, since the holder keeps the same player across binds.
            player.setSeekBarStateListener(this);
            coverView = itemView.findViewById(R.id.touch_cover_view);
            coverImage = itemView.findViewById(R.id.iv_cover);
            alphaOverlay = itemView.findViewById(R.id.transparent_overlay);
            categoryList = itemView.findViewById(R.id.rv_category);
            categoryList.setHasFixedSize(true);
            descText = itemView.findViewById(R.id.tv_desc);
            favIcon = itemView.findViewById(R.id.iv_star);
            favCountText = itemView.findViewById(R.id.tv_star_count);
            playIcon = itemView.findViewById(R.id.iv_play);
            shareIcon = itemView.findViewById(R.id.iv_share);
            shareCountText = itemView.findViewById(R.id.tv_share_count);
            headIcon = itemView.findViewById(R.id.head_icon);
            followIcon = itemView.findViewById(R.id.iv_follow_icon);
            nameText = itemView.findViewById(R.id.tv_name);
            followView = itemView.findViewById(R.id.view_follow);
            controlsLayout = itemView.findViewById(R.id.title);
            playerContainer = itemView.findViewById(R.id.video_player_container);
            pauseIcon = itemView.findViewById(R.id.iv_pause);
        }

        /**
         * Ignores a null item, leaving the previous binding in place; otherwise sets up the player
         * per item kind, then fills in the author, follow and favourite views.
         */
        public void bind(MaterialSquareInfo.MaterialItem data, int position) {
            if (data == null) {
                return;
            }
            this.item = data;
            this.position = position;

            nameText.setText(item.user != null ? item.user.getName() : "");
            if (EmptyCheckUtil.isStringNotEmpty(item.name)) {
                descText.setText(item.name);
                descText.setVisibility(View.VISIBLE);
            } else {
                descText.setVisibility(View.GONE);
            }
            favCountText.setText(String.valueOf(item.fav_count));
            shareCountText.setText(String.valueOf(item.share_count));

            //加载分类信息
            if (ValidationUtils.isCollectionNotEmpty(item.cat_list)) {
                // A new InnerTitleAdapter is built on each bind, while the shared pool lets
                // category rows be reused across pages.
                categoryList.setRecycledViewPool(recycledPool);
                final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                categoryList.setLayoutManager(layoutManager);
                layoutManager.setRecycleChildrenOnDetach(true);
                InnerTitleAdapter innerTitleAdapter = new InnerTitleAdapter(context, item.cat_list);
                categoryList.setAdapter(innerTitleAdapter);
                categoryList.setVisibility(View.VISIBLE);
            } else {
                categoryList.setVisibility(View.GONE);
            }

            // Both play overlays start hidden; only the audio branch shows the play icon again.
            playIcon.setVisibility(View.GONE);
            pauseIcon.setVisibility(View.GONE);
            player.setPlaceAndVideoId("material", (int) (this.item.id));
            // Video plays from mp4_url with logo_url as poster, and putting the player in
            // playerMap lets resetPlayer start it when this page is shown.
            if (item.kind == 1) {  //视频
                coverImage.setVisibility(View.GONE);
                alphaOverlay.setVisibility(View.GONE);
                playerContainer.setVisibility(View.VISIBLE);
                player.setVisibility(View.VISIBLE);
                Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
                player.setUp(new JZDataSource(item.mp4_url), 0, JZMediaExo.class);
                player.setAutoCompleteListener(this);
                player.setBackgroundColor(true);
                player.posterImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                //加载封面图
                ImageLoader.loadImageSimple(context, item.logo_url, player.posterImageView);
                playerMap.put(this.position, player);
            } else if (item.kind == 2) {  //音频
                playIcon.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.GONE);
                alphaOverlay.setVisibility(View.VISIBLE);
                alphaOverlay.setBackgroundResource(R.drawable.ic_music_cover);
                playerContainer.setVisibility(View.VISIBLE);
                player.setVisibility(View.VISIBLE);
                player.setBackgroundColor(false);
                Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
                player.setUp(new JZDataSource(item.audio_url), 0, JZMediaExo.class);
                player.setAutoCompleteListener(this);
                playerMap.put(this.position, player);
            } else {  //图片
                player.setVisibility(View.GONE);
                coverImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithPlaceholder(context, item.photo_url, R.drawable.bg_club_default_placeholder_image, R.drawable.bg_club_default_placeholder_image, coverImage);

                playerContainer.setVisibility(View.GONE);
                alphaOverlay.setVisibility(View.GONE);

                //加载、判断图片是否带透明通道，若有，则显示铺底
                final MaterialSquareInfo.MaterialItem boundItem = item;
                // Loads the image a second time, as a bitmap, only to check it for an alpha
                // channel.
                ImageLoader.loadAsBitmap(context, item.photo_url, 0, null, new CustomTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Drops the result if the holder has been rebound to a different item
                        // since the load began, so a late bitmap cannot change another page's
                        // backdrop.
                        if (boundItem != MaterialSquareDetailViewHolder.this.item) return;
                        boolean hasAlpha = resource != null && resource.hasAlpha();
                            if (hasAlpha) {
                                alphaOverlay.setVisibility(View.VISIBLE);
                                int width = resource.getWidth();//获取图片资源的宽高
                                int height = resource.getHeight();
                                ViewGroup.LayoutParams originLayoutParams = alphaOverlay.getLayoutParams();
                                originLayoutParams.width = screenWidth;
                                // Scales the backdrop to full screen width keeping the image's
                                // aspect ratio; a 500x1000 image on a 1080-wide screen gives
                                // 1080*1000/500 = 2160. The multiply comes before the divide, so
                                // integer division does not lose the ratio.
                                originLayoutParams.height = screenWidth * height / width;

                                // The new size, and the hide below, are posted to the UI handler
                                // rather than applied inline.
                                MyApplication.getUiHandler().post(()->alphaOverlay.setLayoutParams(originLayoutParams));
                            } else {
                                MyApplication.getUiHandler().post(() -> alphaOverlay.setVisibility(View.GONE));
                            }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }

            // item.user is checked for null here, as in the name binding above.
            if (item.user != null) {
                headIcon.bindUser(item.user.getUserId(), item.user.getIconUrl(), item.user.getVip());
            }
            //点击头像跳转
            headIcon.setOnHeaderIconClick(new HeadIconView.OnHeaderIconClickListener() {
                @Override
                public void onClick() {
                    if (item.user == null) {
                        return;
                    }
                    MaterialSquareUserPageActivity.Companion.start(context, item.user.getUserId(), pageSource);
                }
            });

            // The follow area is hidden but still wired to onClick, as are the follow and play
            // icons.
            followView.setVisibility(View.GONE);    //隐藏关注区域
            followView.setOnClickListener(this);    //点击关注
            followIcon.setOnClickListener(this);
            playIcon.setOnClickListener(this);
            if (item.user != null) {
                Integer userId = ServerHandler.getCurrentUserId();
                // The user's own materials hide the follow icon and disable the follow area; a
                // null or non-positive current id counts as not the author.
                if (userId != null && userId > 0 && userId.equals(item.user.getUserId())) { //判断是否是自己本人
                    followIcon.setVisibility(View.GONE);
                    followView.setEnabled(false);
                } else {    //更新关注状态
                    updateFollowState();
                }
            }
            // Only the icon is set here; the counts were filled above from fav_count and
            // share_count.
            if (item.faved) {
                favIcon.setImageResource(R.drawable.ic_favorite);
            } else {
                favIcon.setImageResource(R.drawable.ic_not_favorite);
            }
            favIcon.setOnClickListener(this);   //点击收藏
            shareIcon.setOnClickListener(this); //点击分享
        }

        /**
         * Called only after bind has checked item.user; follow states 1 and 2 count as followed.
         * Example: state 2 with isNewFollow true shows the done icon, and once clearNewFollow
         * resets the flag the next bind hides the icon; in both cases the follow area is disabled.
         */
        private void updateFollowState() {
            boolean followed = (item.user.getFollowState() == 1 || item.user.getFollowState() == 2);
            if (item.isNewFollow) {
                followIcon.setVisibility(View.VISIBLE);
                followIcon.setImageResource(R.drawable.ic_follow_done);
            } else if (!followed) {
                followIcon.setVisibility(View.VISIBLE);
                followIcon.setImageResource(R.drawable.ic_follow);
            } else {
                followIcon.setVisibility(View.GONE);
            }
            if (followed) {
                followView.setEnabled(false);
            } else {
                followView.setEnabled(true);
            }
        }

        /**
         * Every action needs a logged-in user; a guest is sent to the login screen, and a
         * favourite tap also passes item.id to MaterialSelection.setLastTimestamp before
         * returning.
         */
        @Override
        public void onClick(View v) {
            if (!ServerHandler.isLoggedIn()) {
                RegisterAndLoginActivity.showActivity(context, true, false);
                if (v == favIcon) {
                    MaterialSelection.getInstance().setLastTimestamp(item.id);
                }
                return;
            }
            if (v == shareIcon) {   //点击分享按钮
                RichTextHelper.disableViewTemporarily(shareIcon);
                UnifyJumpHandler.INS.jump(context, item.share_route, false);
            } else if (v == favIcon) {  //点击收藏
                RichTextHelper.disableViewTemporarily(favIcon);
                // The current faved flag picks the request; the flag itself changes only after the
                // server answers.
                if (item.faved) {
                    uncollectMaterial(position);
                } else {
                    collectMaterial(position);
                }
            } else if (v == followView || v == followIcon) {    //点击关注
                if (item != null && item.user != null) {
                    followUser(position);
                }
            } else if (v == playIcon) {  //点击播放、暂停按钮
                // Only audio items toggle here: when player.state equals 4 the media is paused and
                // the pause icon shown, otherwise it is started and the icon hidden.
                if (item.kind == 2) {
                    if (player.state == 4) {
                        pauseIcon.setVisibility(View.VISIBLE);
                        pauseIcon.setImageResource(R.drawable.ic_weymusic_pause);
                        player.mediaInterface.pause();
                        player.onStatePause();
                    } else {
                        pauseIcon.setVisibility(View.GONE);
                        player.mediaInterface.start();
                        player.onStatePlaying();
                    }
                }
            }
        }

        @Override
        public void onAutoComplete() {
            if (player != null) {
                player.startButton.performClick();
            }
        }

        @Override
        public void onResetComplete(long i) {
        }

        /**
         * Brings back the controls and touch cover that onSeekProgressChanged hid while the user
         * dragged.
         */
        @Override
        public void onSeekStop(SeekBar seekBar) {
            controlsLayout.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSeekProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags hide the overlays; progress updates coming from playback leave them
            // alone.
            if (fromUser) {
                controlsLayout.setVisibility(View.GONE);
                coverView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 内部 Title 数据管理器
     */
    public static class InnerTitleAdapter extends RecyclerView.Adapter<InnerTitleAdapter.InnerTitleViewHolder> {
        /**
         * Shows each category's name as one row of a horizontal list; a new instance is built on
         * each bind from item.cat_list.
         */
        private final Context context;   //上下文
        private List<MaterialSquareInfo.Cat> categories;    //种类数据列表

        public InnerTitleAdapter(Context context, List<MaterialSquareInfo.Cat> categories) {
            this.context = context;
            this.categories = categories;
        }

        @NonNull
        @Override
        public InnerTitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View ret = LayoutInflater.from(context).inflate(R.layout.item_inner_title, parent, false);
            return new InnerTitleViewHolder(ret);
        }

        @Override
        public void onBindViewHolder(@NonNull InnerTitleAdapter.InnerTitleViewHolder holder, int position) {
            holder.bindTitle(categories.get(position).name);
        }

        @Override
        public int getItemCount() {
            // A null or empty list gives zero rows, so onBindViewHolder is never asked for a
            // category that does not exist.
            return ValidationUtils.isCollectionNotEmpty(categories) ? categories.size() : 0;
        }

        public static class InnerTitleViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView; //Title

            public InnerTitleViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_title);
            }

            public void bindTitle(String title) {
                titleView.setText(title);
            }
        }
    }

    /**
     * Reads the item by position on the main thread; the request runs on the IO scheduler and its
     * result is handled on the main thread. Example: author 42 on material 7 sends "42",
     * "material_square" and "7".
     */
    private void followUser(int position) {
        MaterialSquareInfo.MaterialItem item = materials.get(position);
        String followSource = "material_square";
        String followSourceId = "";
        if (item.user != null) {
            followSourceId = item.user.getUserId() + "";
        }
        String virtualId = item.id + "";

        ApiClient.getInstance().getOrCreateApiService().followWithPlace(followSourceId, followSource, virtualId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<MaterialAttentionBean>>() {
                    // The hosting context must be a BaseActivity, since the subscription is cast
                    // and handed to it.
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        ((BaseActivity) context).addSubscribe(d);
                    }

                    @Override
                    public void onNext(@NonNull BaseResponse<MaterialAttentionBean> baseResponse) {
                        if (baseResponse != null && baseResponse.data != null) {
                            // The server's follow state overwrites the local one; states 1 and 2
                            // mean followed.
                            item.user.setFollowState(baseResponse.data.getFollow_state());
                            boolean followed = (item.user.getFollowState() == 1 || item.user.getFollowState() == 2);
                            if (followed) {
                                ToastUtils2.show("关注成功");
                                // isNewFollow makes the row show the done icon at once; one second
                                // later clearNewFollow resets it and redraws the same position.
                                item.isNewFollow = true;
                                notifyItemChanged(position);
                                if (followListener != null) {
                                    followListener.onFollowChanged(item.user.getUserId(), item.user.getFollowState());
                                }
                                MyApplication.getUiHandler().postDelayed(() -> clearNewFollow(item, position), 1 * 1000);
                            } else {
                                ToastUtils2.show("未关注成功");
                            }
                        }
                    }

                    // Any request error ends with a toast and leaves the local follow state
                    // unchanged.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        ToastUtils2.show("网络异常，未关注成功");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Clears the short-lived follow mark and redraws the row, letting updateFollowState hide the
     * icon for a followed author.
     */
    private void clearNewFollow(MaterialSquareInfo.MaterialItem item, int position) {
        item.isNewFollow = false;
        notifyItemChanged(position);
    }
}
