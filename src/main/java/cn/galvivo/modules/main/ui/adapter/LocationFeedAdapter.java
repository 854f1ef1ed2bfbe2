/*
 * Binds a mixed list of content feeds and video feeds into the same grid cell layout, each cell
 * half the screen width less a 20dp margin. On every bind, the cover image's size and scale type
 * are first reset to values captured from the first bound cell. Only then does a wide video resize
 * the cover, so a recycled cell never keeps another item's shape. Each branch sets the text,
 * cover, avatar and both type indicators. Every bind then reports an analytics event with the
 * item's type, ids and adapter position.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import analytics2.StatUtil;

import app.richtext.DisplayUtils;
import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.LocationContentFeed;
import cn.galvivo.bean.LocationVideoFeed;
import cn.galvivo.bean.NewFindBean;
import cn.galvivo.ui.view.OvalImageView;
import cn.galvivo.util.ValidationUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationFeedAdapter extends BaseQuickAdapter<NewFindBean, BaseViewHolder> {

    public Context context;
    public Double longitude = 0d;
    public Double latitude = 0d;
    public int itemWidth;

    public NewFindBean currentBean;

    private boolean coverDefaultsSaved;
    private int coverDefaultWidth;
    private int coverDefaultHeight;
    private ImageView.ScaleType coverDefaultScaleType;

    public LocationFeedAdapter(Context context, List<NewFindBean> data) {
        super(R.layout.item_main_find_cont, data);
        this.context = context;
        // Integer arithmetic on pixels: a 1080px screen at density 3 gives (1080 - 60) / 2 = 510
        // for each column.
        itemWidth = (DisplayUtils.getScreenWidth(context.getApplicationContext()) - DisplayUtils.dp2px(this.context.getApplicationContext(), 20.0F)) / 2;
        // Registering these ids makes BaseQuickAdapter route taps on them to its child-click
        // listener instead of the item click.
        addChildClickViewIds(R.id.avatar_view);
        addChildClickViewIds(R.id.cover_view);
    }

    /**
     * Must run after addAll so the size already includes the new rows. Header rows shift adapter
     * positions: with 10 items, 4 appended and 1 header, the insert starts at 14 - 4 + 1 = 11 with
     * count 4.
     */
    public void appendData(List<NewFindBean> data) {
        getData().addAll(data);
        notifyItemRangeInserted(getData().size() - data.size() + getHeaderLayoutCount(), data.size());
    }

    @Override
    public void convert(BaseViewHolder helper, NewFindBean item) {
        TextView tvLocationDistance = helper.getView(R.id.tv_location_distance);
        ImageView cover = helper.getView(R.id.iv_find_cont);
        ViewGroup.LayoutParams coverParams = cover.getLayoutParams();
        // Defaults are read once, from whichever cell binds first, on the assumption that every
        // cell is inflated from the same layout with the same cover params.
        if (!coverDefaultsSaved) {
            coverDefaultWidth = coverParams.width;
            coverDefaultHeight = coverParams.height;
            coverDefaultScaleType = cover.getScaleType();
            coverDefaultsSaved = true;
        }
        // The reset runs before the type branches because a recycled holder may still carry the
        // 4:3 size a wide video set on it.
        coverParams.width = coverDefaultWidth;
        coverParams.height = coverDefaultHeight;
        cover.setLayoutParams(coverParams);
        cover.setScaleType(coverDefaultScaleType);
        // A NewFindBean that is neither subtype skips both branches, so only the cover reset and
        // the event report run for it.
        if (item instanceof LocationContentFeed) {
            LocationContentFeed contentData = (LocationContentFeed) item;
            ImageLoader.loadImageSimple(MyApplication.getAppContext(), contentData.content.logo_url.logo_path, (ImageView) helper.getView(R.id.iv_find_cont));
            helper.setText(R.id.tv_find_content_desc, contentData.content.desc);
            helper.setText(R.id.tv_find_user_name, contentData.content.user.name);
            tvLocationDistance.setText(contentData.content.distance);
            String iconUrl = contentData.content.user.icon_url;
            // With an empty icon URL the default avatar is set directly, so a recycled cell does
            // not keep the previous user's picture.
            if (ValidationUtils.isStringNotEmpty(iconUrl)) {
                ImageLoader.loadImageWithKeyTransform(MyApplication.getAppContext(), iconUrl, R.mipmap.ic_default_avatar, (ImageView) helper.getView(R.id.iv_find_user_avatar));
            } else {
                helper.setImageResource(R.id.iv_find_user_avatar, R.mipmap.ic_default_avatar);
            }
            // Both branches set both indicators, so whichever type reused the cell last, only the
            // right one shows.
            helper.setVisible(R.id.iv_location_video_icon, (false));
            helper.setVisible(R.id.tv_location_content_num, (true));

            helper.setText(R.id.tv_location_content_num, contentData.content.photoCount + "图");
        } else if (item instanceof LocationVideoFeed) {
            LocationVideoFeed videoFeed = (LocationVideoFeed) item;
            LocationVideoFeed.VideoData data = videoFeed.video;

            // Only images wider than about 4:3 are resized. Narrower ones keep the layout's default
            // size and scale type, which are restored on every bind.
            if (data.width > data.height * 1.34) {
                // A 1920x1080 frame passes (1080 * 1.34 = 1447.2 < 1920); 800x600 does not (600 *
                // 1.34 = 804).
                ViewGroup.LayoutParams layoutParams = helper.getView(R.id.iv_find_cont).getLayoutParams();
                layoutParams.width = itemWidth;
                // Integer division happens before the multiply: 510 / 4 = 127, then 127 * 3 = 381
                // pixels high.
                layoutParams.height = layoutParams.width / 4 * 3;
                helper.getView(R.id.iv_find_cont).setLayoutParams(layoutParams);
                ((OvalImageView) helper.getView(R.id.iv_find_cont)).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            ImageLoader.loadImageSimple(MyApplication.getAppContext(), videoFeed.video.logoUrl, (ImageView) helper.getView(R.id.iv_find_cont));
            helper.setText(R.id.tv_find_content_desc, videoFeed.video.desc);
            helper.setText(R.id.tv_find_user_name, videoFeed.video.user.name);
            tvLocationDistance.setText(videoFeed.video.distance);
            String iconUrl = videoFeed.video.user.icon_url;
            if (ValidationUtils.isStringNotEmpty(iconUrl)) {
                ImageLoader.loadImageWithKeyTransform(MyApplication.getAppContext(), iconUrl, R.mipmap.ic_default_avatar, (ImageView) helper.getView(R.id.iv_find_user_avatar));
            } else {
                helper.setImageResource(R.id.iv_find_user_avatar, R.mipmap.ic_default_avatar);
            }
            helper.setVisible(R.id.iv_location_video_icon, true);
            helper.setVisible(R.id.tv_location_content_num, false);

        }
        // Runs on every bind, so scrolling a cell back into view reports it again.
        reportItemEvent(item, 53205009, getItemPosition(item));
    }

    /**
     * Feed types other than the two subtypes send only itemType and position. The position is sent
     * as a string.
     */
    public final void reportItemEvent(NewFindBean bean, int eventId, int position) {
        Map params = new HashMap<>();
        params.put("itemType", bean.getType());
        params.put("position", position + "");
        if (bean instanceof LocationContentFeed) {
            LocationContentFeed contentFeed = (LocationContentFeed) bean;
            params.put("itemId", contentFeed.content.id);
            params.put("userId", contentFeed.content.user.id);
        } else if (bean instanceof LocationVideoFeed) {
            LocationVideoFeed contentFeed = (LocationVideoFeed) bean;
            params.put("itemId", contentFeed.video.id);
            params.put("userId", contentFeed.video.user.id);
        }

        StatUtil.onEvent(eventId, params);
    }


    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }


}
