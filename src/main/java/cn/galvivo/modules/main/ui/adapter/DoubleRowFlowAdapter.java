/*
 * Binds feed items into a two-column card grid, sizes each cover from its source dimensions,
 * toggles likes, and records exposure analytics. convert picks a branch from resolveItemType,
 * which maps the item's target_type string to a code from 0 to 4. Only codes 2, 3 and 4 fill
 * views; codes 1 and 0 bind nothing before the exposure step. Each bound item is either reported
 * at once when reportImmediately is true, or parked in exposureTempMap until
 * reportPendingExposures sends them all and clears the map. toggleLike checks login, flips the
 * like state in the model, redraws the visible counter, then sends the request on a background
 * thread through sendLikeRequest.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.richtext.DisplayUtils;
import app.util2.ImageLoader;
import app.util2.StringUtil;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.model.bean.MainHot3Bean.ItemsBean;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.util.AppUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoubleRowFlowAdapter extends BaseQuickAdapter<MainHot3Bean.ItemsBean, BaseViewHolder> {
    public Context context;
    /**
     * Pixel width of one column card. It is the screen width minus 38dp of gutters, halved; if
     * 38dp converts to 114px, a 1080px screen gives (1080 - 114) / 2 = 483.
     */
    public int itemWidth;
    public ItemsBean selectedItem;
    public Double ratio = 0.0;
    public Double baseRatio = 0.0;

    // 埋点相关
    public boolean reportImmediately = false; // 是否在convert中上报
    /**
     * Copied unchanged into every exposure event as the "position" and "place" parameters.
     */
    public String position = "";
    public String place = "";
    /**
     * Keyed by adapter position, so binding the same slot again overwrites the pending entry
     * instead of queuing a duplicate.
     */
    public HashMap<Integer, ItemsBean> exposureTempMap = new HashMap<>(); // 暂存曝光未上报的Map

    public DoubleRowFlowAdapter(Context context, List<MainHot3Bean.ItemsBean> data, String position, String place) {
        super(R.layout.layout_double_row_flow_item, data);
        this.context = context;
        this.position = position;
        this.place = place;

        itemWidth = (DisplayUtils.getScreenWidth(context.getApplicationContext()) - AppUtil.dp2px(38.0F)) / 2;

        // These child views report taps through the base adapter's child-click callback rather
        // than the whole-item click. They are the like counter, the avatar, a view referenced only
        // by numeric id, and the location icon.
        addChildClickViewIds(R.id.tv_favour);
        addChildClickViewIds(R.id.riv_header);
        addChildClickViewIds(2131363839);
        addChildClickViewIds(R.id.iv_location);
    }

    @Override
    public void convert(BaseViewHolder holder, MainHot3Bean.ItemsBean itemsBean) {
        TextView tvFavour = (TextView) holder.getView(R.id.tv_favour);

        // 2 is content, 3 is video, album or short, 4 is adv, 1 is banner, and 0 is empty or
        // unknown.
        int type = resolveItemType(itemsBean);

        ItemsBean.TargetBean target = itemsBean.getTarget();

        if (type == 2) {
            holder.setVisible(R.id.tv_title, true);
            holder.setVisible(R.id.tv_album_name, false);
            holder.setGone(R.id.topic_tag, true);
            int picWidth = target.getPic_width();
            int picHeight = target.getPic_height();
            ViewGroup.LayoutParams params = holder.getView(R.id.iv_cover).getLayoutParams();
            params.width = itemWidth;
            // Landscape sources get a box three quarters as tall as it is wide; everything else,
            // including square or zero sizes, gets one four thirds as tall. With itemWidth 483
            // that is 362 or 644 pixels after integer division.
            if (picWidth > picHeight) {
                params.height = itemWidth * 3 / 4;
            } else {
                params.height = itemWidth * 4 / 3;
            }
            holder.getView(R.id.iv_cover).setLayoutParams(params);
            ImageLoader.loadImageSimple(MyApplication.getAppContext(),
                    target.getCover_image_url(), (ImageView) holder.getView(R.id.iv_cover));

            // Only liked == 1 shows the filled icon; any other value shows the unselected one.
            tvFavour.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, (itemsBean.getLiked() == 1) ? R.drawable.ic_favour_bg_selected : R.drawable.ic_favour_bg_unselected), null, null, null);
            tvFavour.setText(itemsBean.getLike_count() + "");

            holder.setText(R.id.tv_name, itemsBean.getUser().getName());
            ImageLoader.loadImageSimple(MyApplication.getAppContext(), itemsBean.getUser().icon_url, (ImageView) holder.getView(R.id.riv_header));
            TextView tvDesc = (TextView) holder.getView(R.id.tv_desc);
            String desc = target.getTitle();
            // The title falls back to the content text. When both are empty the description is
            // removed with GONE so it takes no space in the card.
            if (TextUtils.isEmpty(desc)) {
                desc = target.getContent();
            }
            if (TextUtils.isEmpty(desc)) {
                tvDesc.setVisibility(View.GONE);
            } else {
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(desc);
            }
        } else if (type == 3) {
            holder.setVisible(R.id.tv_title, true);
            holder.setVisible(R.id.tv_album_name, true);
            holder.setGone(R.id.topic_tag, true);
            int mp4_width = target.getMp4_width();
            int mp4_height = target.getMp4_height();
            ViewGroup.LayoutParams params = holder.getView(R.id.iv_cover).getLayoutParams();
            // The view with the numeric id gets exactly the cover's width and height, so the two
            // occupy the same box.
            ViewGroup.LayoutParams params1 = holder.getView(2131363839).getLayoutParams();
            params.width = itemWidth;
            if (mp4_width > mp4_height) {
                params.height = itemWidth * 3 / 4;
            } else {
                params.height = itemWidth * 4 / 3;
            }
            params1.width = itemWidth;
            params1.height = params.height;
            holder.getView(R.id.iv_cover).setLayoutParams(params);
            holder.getView(2131363839).setLayoutParams(params1);
            ImageLoader.loadImageSimple(MyApplication.getAppContext(),
                    target.getLogo_url(), (ImageView) holder.getView(R.id.iv_cover));
            tvFavour.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, (itemsBean.getLiked() == 1) ? R.drawable.ic_favour_bg_selected : R.drawable.ic_favour_bg_unselected), null, null, null);
            tvFavour.setText(itemsBean.getLike_count() + "");

            holder.setText(R.id.tv_name, itemsBean.getUser().getName());
            ImageLoader.loadImageSimple(MyApplication.getAppContext(), itemsBean.getUser().icon_url, (ImageView) holder.getView(R.id.riv_header));
            TextView tvDesc = (TextView) holder.getView(R.id.tv_desc);
            // For video-like targets the name is preferred and the description is the fallback.
            String desc = target.getName();
            if (TextUtils.isEmpty(desc)) {
                desc = target.getDesc();
            }
            if (TextUtils.isEmpty(desc)) {
                tvDesc.setVisibility(View.GONE);
            } else {
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(desc);
            }
        } else if (type == 4) {
            // Ads size their cover from image_width and image_height, hide the title, and never
            // touch the like or user views.
            int pic_width = target.getImage_width();
            int pic_height = target.getImage_height();
            ViewGroup.LayoutParams params = holder.getView(R.id.iv_cover).getLayoutParams();
            params.width = itemWidth;
            if (pic_width > pic_height) {
                params.height = itemWidth * 3 / 4;
            } else {
                params.height = itemWidth * 4 / 3;
            }
            holder.getView(R.id.iv_cover).setLayoutParams(params);
            ImageLoader.loadImageSimple(MyApplication.getAppContext(),
                    target.getImage_url(), (ImageView) holder.getView(R.id.iv_cover));

            holder.setGone(R.id.tv_title, true);

            String desc = target.getTitle();
            if (TextUtils.isEmpty(desc)) {
                holder.setGone(R.id.tv_desc, true);
            } else {
                TextView tvDesc = (TextView) holder.getView(R.id.tv_desc);
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(desc);
            }

            ImageView tag = (ImageView) holder.getView(R.id.topic_tag);
            // The right-side tag is shown only when its URL is non-empty. Otherwise it is hidden,
            // so a recycled holder does not keep an earlier item's tag.
            if (StringUtil.isNotEmpty(target.getRight_tag_url())) {
                tag.setVisibility(View.VISIBLE);
                ImageLoader.loadImageSimple(MyApplication.getAppContext(), target.getRight_tag_url(), tag);
            } else {
                tag.setVisibility(View.GONE);
            }
        }

        // Looked up by item identity. This local shadows the position field, and reportExposure
        // still sends the field value.
        int position = getItemPosition(itemsBean);
        if (reportImmediately) {
            reportExposure("feed_content_exp", itemsBean);
        } else {
            exposureTempMap.put(position, itemsBean);
        }
    }

    /**
     * Takes a data index, not an adapter position. An out-of-range index returns without doing
     * anything.
     */
    public void toggleLike(int position) {
        if (position < 0 || position >= this.getData().size()) return;
        ItemsBean item = this.getData().get(position);
        // When not logged in, checkLogin opens the login screen, and nothing is changed or sent.
        if (!checkLogin("like")) {
            return;
        }
        // View lookup uses adapter positions, which are shifted by one when a header layout is
        // present.
        int adapterPos = position;
        if (hasHeaderLayout()) {
            adapterPos += 1;
        }
        TextView tvFavour = (TextView) getViewByPosition(adapterPos, R.id.tv_favour);
        // If no bound view is found for that position, the method returns before touching the
        // model or sending a request.
        if (tvFavour == null) return;
        final boolean finalShouldLike;
        // Any liked value of 0 or below counts as not liked. For example, liked 0 with count 5
        // becomes liked 1 with count 6; liked 1 with count 6 goes back to 0 and 5.
        if (item.getLiked() <= 0) {
            item.setLiked(1);
            item.setLike_count(item.getLike_count() + 1);
            finalShouldLike = true;
            tvFavour.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, (R.drawable.ic_favour_bg_selected)), null, null, null);
            tvFavour.setText(item.getLike_count() + "");
        } else {
            item.setLiked(0);
            item.setLike_count(item.getLike_count() - 1);
            finalShouldLike = false;
            tvFavour.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, (R.drawable.ic_favour_bg_unselected)), null, null, null);
            tvFavour.setText(item.getLike_count() + "");
        }

        // The network call runs on AsyncTask's worker thread. item and finalShouldLike are
        // captured as effectively final values from this call.
        new AsyncTask<String, Void, Boolean>(){
            @Override
            public Boolean doInBackground(String... params1) {
                return sendLikeRequest(item, finalShouldLike);
            }
        }.execute();
    }

    /**
     * Returns true when logged in. Otherwise it opens the login screen, passes fromTo as the
     * source label, and returns false.
     */
    public final boolean checkLogin(String fromTo) {
        if (ServerHandler.isLoggedIn()) {
            return true;
        } else {
            DefaultWechatLoginActivity.showActivity(context, fromTo, false);
            return false;
        }
    }

    public int resolveItemType(MainHot3Bean.ItemsBean item) {
        String targetType = item.getTarget_type();
        // Null or empty types, and any string not listed below, resolve to 0, which convert does
        // not render.
        if (TextUtils.isEmpty(targetType)) return 0;
        switch (targetType) {
            case "content":
                return 2;
            case "video":
            case "album":
            case "short":
                return 3;   //短视频 影集 演绎
            case "banner":
                return 1;
            case "adv":
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Blocking call made from the background task. It sends the quan id, the like direction, the
     * hot_page place name and the target's three dm tracking ids.
     */
    public final Boolean sendLikeRequest(MainHot3Bean.ItemsBean item, boolean shouldLike) {
        return ServerApi.likeQuan(item.getQuan_id(),
                shouldLike,
                ColorvPlace.hot_page.name(),
                item.getTarget().getDm_trace_id(),
                item.getTarget().getDm_scene_id(),
                item.getTarget().getDm_item_id());
    }

    /**
     * HashMap iteration order is not position order, so events go out in arbitrary order. The map
     * is cleared afterwards, so each pending item is sent once per flush.
     */
    public void reportPendingExposures() {
        for (Map.Entry<Integer, MainHot3Bean.ItemsBean> entry : exposureTempMap.entrySet()) {
            reportExposure("feed_content_exp", entry.getValue());
        }
        exposureTempMap.clear();
    }

    /**
     * Matches on the target's id, not the item's own fields, and removes only the first match. If
     * nothing matches, the list is left unchanged.
     */
    public void removeItemById(int contentId) {
        for (int i = 0; i < getData().size(); i++) {
            ItemsBean item = this.getData().get(i);
            if (item.getTarget().getId() == contentId) {
                removeAt(i);
                break;
            }
        }
    }

    public final void reportExposure(String eventID, ItemsBean item) {
        HashMap<String, String> m = new HashMap<>();
        String itemType = item.getTarget_type();
        // item_id is filled only for "video" and "content" targets. An "album" or "adv" item sends
        // an empty string.
        m.put("item_id", (
                ("video".equals(itemType)
                        || "content".equals(itemType))
                        ? (item.getTarget().getId() + "") : ""));
        m.put("item_type", itemType);
        m.put("position", position);
        m.put("place", place);
        StatUtil.onStringIdEvent(eventID, m);
    }

    public void setRatio(Double ratio) {
        this.ratio = ratio;
    }

    public void setBaseRatio(Double baseRatio) {
        this.baseRatio = baseRatio;
    }
}
