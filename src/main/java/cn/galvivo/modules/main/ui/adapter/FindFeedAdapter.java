/*
 * Binds a staggered feed of content and video cards, toggles likes optimistically against the
 * server, re-reads the like state of one remembered item, and reports impression events. convert
 * fills each card and then either reports an impression at once or stores it in pendingTracks,
 * depending on reportReady, which this adapter only reads; callers set it and call
 * flushPendingTracks to send what was stored. toggleLike changes the item and its visible label
 * first, posts the new state on a background task, and calls revertLike when the post does not
 * return true. refreshLikes reads pendingItem on the main thread, fetches that item, copies any
 * changed like fields back and clears pendingItem. Every reported event carries the latitude and
 * longitude set through the setters.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import analytics2.StatUtil;

import app.config.AppConfig;
import app.richtext.DisplayUtils;
import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.FindContentBean;
import cn.galvivo.bean.FindVideoBean;
import cn.galvivo.bean.NewFindBean;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.consts.TargetType;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.EmptyCheckUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FindFeedAdapter extends BaseQuickAdapter<NewFindBean, BaseViewHolder> {
    public Context context;
    /**
     * Width of one of the two card columns, used for video covers; with a 1080 px screen at
     * density 3 it is (1080 - 36) / 2 = 522 px.
     */
    public int cardWidth;
    public int coverHeight;
    public int spacing;

    /**
     * Start at 0.0 until the setters run and are sent as strings such as "0.0" in every tracked
     * event.
     */
    public Double latitude = 0.0;
    public Double longitude = 0.0;
    // impressions held back until reporting is enabled
    public HashMap<Integer, NewFindBean> pendingTracks;
    /**
     * When true, convert reports each impression at once; when false, it stores it in
     * pendingTracks instead.
     */
    public boolean reportReady = false;
    /**
     * Item that refreshLikes re-fetches; it stays set until a fetch returns a non-null result.
     */
    public NewFindBean pendingItem;

    public FindFeedAdapter(Context context, List<NewFindBean> data) {
        super(R.layout.layout_select_staggered_item, data);

        pendingTracks = new HashMap<>();

        this.context = context;
        cardWidth = (DisplayUtils.getScreenWidth(context.getApplicationContext())
                - AppUtil.dp2px(12f)) / 2;
        coverHeight = DisplayUtils.dp2px(this.context.getApplicationContext(), 236f);
        spacing = AppUtil.dp2px(8f);

        // Registers the child views whose taps reach the item-child click listener, so each id
        // here must exist in the item layout.
        addChildClickViewIds(R.id.like_tv);
        addChildClickViewIds(R.id.head_img);
        addChildClickViewIds(R.id.cover_rl);
        addChildClickViewIds(2131363166);
    }

    /**
     * Adds to the backing list and announces only the new range, so rows already shown are not
     * rebound.
     */
    public void appendItems(List<NewFindBean> data) {
        getData().addAll(data);
        // Start position is the old size plus the header count; with 10 items, one header and 5
        // new items it is 15 - 5 + 1 = 11, count 5.
        notifyItemRangeInserted(
                getData().size() - data.size() + getHeaderLayoutCount(), data.size());
    }

    /**
     * Returns true when logged in; otherwise opens the login screen with data as its argument and
     * returns false so the caller stops.
     */
    public final boolean checkLogin(String data) {
        if (ServerHandler.isLoggedIn()) {
            return true;
        }
        DefaultWechatLoginActivity.showActivity(context, data, false);
        return false;
    }

    @Override
    public void convert(BaseViewHolder helper, NewFindBean item) {
        TextView likeTextView = helper.getView(R.id.like_tv);
        if (item instanceof FindContentBean) {
            FindContentBean contentModel = (FindContentBean) item;
            helper.setVisible(R.id.like_tv, contentModel.getContentData().isSameCity != 1);
            ImageLoader.loadImageSimple(MyApplication.getAppContext(),
                    contentModel.getContentData().logoUrl, (ImageView) helper.getView(R.id.cover_img));
            // Reads back the visibility just set, so a card from the same city shows no count and
            // a recycled label has its old text cleared.
            if (likeTextView.getVisibility() == View.VISIBLE) {
                likeTextView.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(context,
                                contentModel.getContentData().liked == 1 ? R.drawable.find_like : R.drawable.find_not_like),
                        null,
                        null,
                        null
                );
                likeTextView.setText(contentModel.getContentData().liked_count + "");
            } else {
                likeTextView.setText("");
            }
            helper.setText(R.id.name_tv, contentModel.getContentData().user.name);
            helper.setVisible(R.id.tag_tv, false);

        } else if (item instanceof FindVideoBean) {
            FindVideoBean videoModel = (FindVideoBean) item;

            // A video item without data returns here, before the impression step, so no impression
            // is recorded for it.
            if (videoModel.getVideoData() == null) {
                return;
            }

            int width = videoModel.getVideoData().width;
            int height = videoModel.getVideoData().height;
            ViewGroup.LayoutParams params = helper.getView(R.id.cover_img).getLayoutParams();
            ViewGroup.LayoutParams params2 = helper.getView(R.id.cover_rl).getLayoutParams();
            params.width = cardWidth;
            // Landscape covers get 3:4 height and all others 4:3; with cardWidth 522 that is 391
            // px or 696 px.
            if (width > height) {
                params.height = cardWidth * 3 / 4;
            } else {
                params.height = cardWidth * 4 / 3;
            }
            // The cover container takes the same height so it wraps the resized image exactly.
            params2.height = params.height;

            helper.getView(R.id.cover_img).setLayoutParams(params);
            helper.getView(R.id.cover_rl).setLayoutParams(params2);

            helper.setVisible(R.id.like_tv, videoModel.getVideoData().isSameCity != 1);
            ImageLoader.loadImageSimple(MyApplication.getAppContext(),
                    videoModel.getVideoData().logoUrl, (ImageView) helper.getView(R.id.cover_img));
            if (likeTextView.getVisibility() == View.VISIBLE) {
                likeTextView.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(context,
                                videoModel.getVideoData().liked == 1 ? R.drawable.find_like : R.drawable.find_not_like),
                        null,
                        null,
                        null
                );
                likeTextView.setText(videoModel.getVideoData().liked_count + "");
            } else {
                likeTextView.setText("");
            }
            helper.setText(R.id.name_tv,
                    videoModel.getVideoData().user != null ? videoModel.getVideoData().user.name : "");
            helper.setVisible(R.id.tag_tv, true);

            ImageView rightTagImg = helper.getView(R.id.right_tag_img);
            // The right tag is shown only when its image URL is non-empty, and is set to GONE
            // otherwise so recycled cards do not keep an old tag.
            if (EmptyCheckUtil.isStringNotEmpty(videoModel.getVideoData().right_tag_url)) {
                rightTagImg.setVisibility(View.VISIBLE);
                ImageLoader.loadImageSimple(MyApplication.getAppContext(),
                        videoModel.getVideoData().right_tag_url, rightTagImg);
            } else {
                rightTagImg.setVisibility(View.GONE);
            }

            if (videoModel.getVideoData().user != null) {
                ImageLoader.loadImageSimple(MyApplication.getAppContext(),
                        videoModel.getVideoData().user.icon_url, (ImageView) helper.getView(R.id.head_img));
            }
            TextView video_desc = helper.getView(R.id.video_desc);
            video_desc.setText(videoModel.getVideoData().desc);
            TextView video_label = helper.getView(R.id.video_label);
            video_label.setText(videoModel.getVideoData().group_name);
        }

        // Pending impressions are keyed by position, so a later bind at the same position replaces
        // the stored item rather than adding a second entry.
        int itemPosition = getItemPosition(item);
        if (reportReady) {
            trackEvent(item, 52806003, itemPosition);
        } else {
            pendingTracks.put(itemPosition, item);
        }
    }

    /**
     * Changes the like locally first, then confirms with the server; the local change is undone
     * only if the server call fails.
     */
    public void toggleLike(int position) {
        // The check uses the data index; position is not adjusted for headers here.
        if (position < 0 || position >= getData().size()) {
            return;
        }
        final NewFindBean item = getData().get(position);

        // A guest is sent to login and nothing is changed or posted.
        if (!checkLogin("like")) {
            return;
        }

        // The view is looked up at data index plus one; if that row is not on screen the method
        // returns before changing the item.
        TextView likeTextView = (TextView) getViewByPosition(position + 1, R.id.like_tv);
        if (likeTextView == null) {
            return;
        }

        if (item instanceof FindContentBean) {
            FindContentBean contentBean = (FindContentBean) item;
            // Any liked value other than 0 and -1 counts as liked, so it becomes 0; 0 or -1
            // becomes 1, and the count moves by one each way.
            if (contentBean.getContentData().liked != 0 && contentBean.getContentData().liked != -1) {
                contentBean.getContentData().liked = 0;
                contentBean.getContentData().liked_count--;
                likeTextView.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(context, R.drawable.find_not_like),
                        null,
                        null,
                        null
                );
                likeTextView.setText(contentBean.getContentData().liked_count + "");
            } else {
                contentBean.getContentData().liked = 1;
                contentBean.getContentData().liked_count++;
                likeTextView.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(context, R.drawable.find_like),
                        null,
                        null,
                        null
                );
                likeTextView.setText(contentBean.getContentData().liked_count + "");
            }

        } else if (item instanceof FindVideoBean) {
            FindVideoBean videoBean = (FindVideoBean) item;
            if (videoBean.getVideoData().liked != 0 && videoBean.getVideoData().liked != -1) {
                videoBean.getVideoData().liked = 0;
                videoBean.getVideoData().liked_count--;
                likeTextView.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(context, R.drawable.find_not_like),
                        null,
                        null,
                        null
                );
                likeTextView.setText(videoBean.getVideoData().liked_count + "");
            } else {
                videoBean.getVideoData().liked = 1;
                videoBean.getVideoData().liked_count++;
                likeTextView.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(context, R.drawable.find_like),
                        null,
                        null,
                        null
                );
                likeTextView.setText(videoBean.getVideoData().liked_count + "");

            }
        }

        // The post runs off the main thread and onPostExecute runs on it; a null or false result
        // undoes the local change.
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... strings) {
                return postLike(item);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result == null || !result) {
                    revertLike(item);
                }
            }
        }.execute();
    }

    /**
     * Sends the item's current state, so after a toggle liked == 1 requests a like and anything
     * else an unlike. Types other than the two cards return true, which skips the revert.
     */
    public final Boolean postLike(NewFindBean item) {
        if (item instanceof FindContentBean) {
            FindContentBean.ContentData contentData = ((FindContentBean) item).getContentData();
            return ServerApi.likeQuan(contentData.quanId,
                    contentData.liked == 1,
                    ColorvPlace.discover.name(),
                    contentData.dmTraceId,
                    contentData.dmSceneId,
                    contentData.dmItemId);
        } else if (item instanceof FindVideoBean) {
            FindVideoBean.VideoData videoData = ((FindVideoBean) item).getVideoData();
            return ServerApi.likeQuan(videoData.quanId,
                    videoData.liked == 1,
                    ColorvPlace.discover.name(),
                    videoData.dmTraceId,
                    videoData.dmSceneId,
                    videoData.dmItemId);
        }
        return true;
    }

    /**
     * Undoes a local like toggle that the server did not store and rebinds the card.
     */
    private void revertLike(NewFindBean item) {
        if (item instanceof FindContentBean) {
            FindContentBean.ContentData contentData = ((FindContentBean) item).getContentData();
            if (contentData.liked == 1) {
                contentData.liked = 0;
                contentData.liked_count--;
            } else {
                contentData.liked = 1;
                contentData.liked_count++;
            }
        } else if (item instanceof FindVideoBean) {
            FindVideoBean.VideoData videoData = ((FindVideoBean) item).getVideoData();
            if (videoData.liked == 1) {
                videoData.liked = 0;
                videoData.liked_count--;
            } else {
                videoData.liked = 1;
                videoData.liked_count++;
            }
        }
        int index = getData().indexOf(item);
        if (index >= 0) {
            notifyItemChanged(index + 1);
        }
    }

    /**
     * Reports each stored impression with the position it was stored under, in the map's iteration
     * order rather than by position, then empties the buffer.
     */
    public void flushPendingTracks() {
        Iterator<Map.Entry<Integer, NewFindBean>> iterator = pendingTracks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, NewFindBean> entry = iterator.next();
            NewFindBean item = entry.getValue();
            trackEvent(item, 52806003, entry.getKey());
        }
        pendingTracks.clear();
    }

    /**
     * Does nothing while pendingItem is null. needReportImpression only chooses the notified
     * position; it does not report anything.
     */
    public synchronized void refreshLikes(final boolean needReportImpression) {
        if (pendingItem != null) {
            new AsyncTask<String, Void, NewFindBean>() {
                // These fields are filled in onPreExecute on the main thread before doInBackground
                // reads quanId and targetType; only one of contentBean and videoBean is set.
                boolean changed = false;
                int quanId;
                String targetType;
                FindContentBean contentBean = null;
                FindVideoBean videoBean = null;

                @Override
                protected NewFindBean doInBackground(String... strings) {
                    // Requests both target types and passes targetType to say which kind quanId
                    // names.
                    return ServerApi.getQuanNewFind(quanId,
                            new TargetType[]{TargetType.video,
                                             TargetType.content
                            },
                            targetType);
                }

                @Override
                protected void onPostExecute(NewFindBean newFindBean) {
                    // A null result or a pendingItem cleared in the meantime drops the response
                    // and leaves pendingItem unchanged.
                    if (newFindBean != null && pendingItem != null) {
                        if (contentBean != null) {
                            // The result is cast to the same card type as the local item; when
                            // liked and liked_count both match, nothing is copied.
                            if (contentBean.getContentData().liked == ((FindContentBean) newFindBean)
                                    .getContentData().liked &&
                                    contentBean.getContentData().liked_count == ((FindContentBean) newFindBean)
                                            .getContentData().liked_count) {
                                changed = false;
                            } else {
                                changed = true;
                                contentBean.getContentData().liked = ((FindContentBean) newFindBean)
                                        .getContentData().liked;
                                contentBean.getContentData().liked_count = ((FindContentBean) newFindBean)
                                        .getContentData().liked_count;
                            }
                        }

                        if (videoBean != null) {
                            if (videoBean.getVideoData().liked == ((FindVideoBean) newFindBean)
                                    .getVideoData().liked &&
                                    videoBean.getVideoData().liked_count == ((FindVideoBean) newFindBean)
                                            .getVideoData().liked_count) {
                                changed = false;
                            } else {
                                changed = true;
                                videoBean.getVideoData().liked = ((FindVideoBean) newFindBean)
                                        .getVideoData().liked;
                                videoBean.getVideoData().liked_count = ((FindVideoBean) newFindBean)
                                        .getVideoData().liked_count;
                            }
                        }

                        if (changed) {
                            int index = getData().indexOf(pendingItem);
                            // When needReportImpression is true, the notified position is shifted
                            // by one row before the data. The bounds check is made on the data
                            // index.
                            if (index >= 0 && index < getData().size()) {
                                notifyItemChanged(needReportImpression ? index + 1 : index);
                            }
                        }

                        // Cleared only after a non-null result, so a failed fetch keeps the item
                        // for the next refreshLikes call.
                        pendingItem = null;
                    }
                }

                @Override
                protected void onPreExecute() {
                    // Runs on the main thread, so the item and its id are captured before the
                    // background request starts.
                    NewFindBean data = pendingItem;
                    if (data instanceof FindContentBean) {
                        contentBean = (FindContentBean) data;
                        quanId = contentBean.getContentData().quanId;
                        targetType = "content";
                    } else if (data instanceof FindVideoBean) {
                        videoBean = (FindVideoBean) data;
                        quanId = videoBean.getVideoData().quanId;
                        targetType = "video";
                    }
                }
            }.execute();
        }
    }

    /**
     * Values go in as strings or as the item's fields; the id, scene, trace, flag and trace-info
     * keys are added only for video and content cards, so other types send only the common keys.
     */
    public final void trackEvent(NewFindBean item, int eventId, int itemPosition) {
        Map params = new HashMap<>();
        params.put("item_type", item.getType());
        params.put("position", itemPosition + "");
        params.put("imei", AppConfig.deviceId);
        params.put("longitude", longitude + "");
        params.put("latitude", latitude + "");
        if (item instanceof FindVideoBean) {
            FindVideoBean.VideoData videoData = ((FindVideoBean) item).getVideoData();
            params.put("item_id", videoData.dmItemId);
            params.put("scene_id", videoData.dmSceneId);
            params.put("trace_id", videoData.dmTraceId);
            params.put("flag_id", videoData.flagId);
            params.put("trace_info", videoData.traceInfo);
        } else if (item instanceof FindContentBean) {
            FindContentBean.ContentData contentData = ((FindContentBean) item).getContentData();
            params.put("item_id", contentData.dmItemId);
            params.put("scene_id", contentData.dmSceneId);
            params.put("trace_id", contentData.dmTraceId);
            params.put("flag_id", contentData.flagId);
            params.put("trace_info", contentData.traceInfo);
        }
        StatUtil.onEvent(eventId, params);
    }

    /**
     * Takes effect for events tracked after the call, including pending impressions flushed later.
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
