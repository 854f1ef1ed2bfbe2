/*
 * Lays out poetry template cards in a RecyclerView, using the same width rule as the topic cards.
 * The image height is 138/106 of that width. onBindViewHolder sizes the container and image, logs
 * an exposure event with templateId, channelType and position, and attaches a click handler. That
 * handler jumps to the template's route and logs a click event with the same map. channelType is
 * not part of the constructor and is only filled in once setChannelType is called.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ImageLoader;

public class MainHot3PoetryItemAdapter extends RecyclerView.Adapter {

    public List<MainHot3Bean.ItemsBean.TargetBean.PoetryData> poetryData;
    /**
     * The usable width, the screen minus 40dp, is divided by this value.
     */
    public double widthRatio = 3.1d;
    public Context context;
    public String channelType;
    public int itemWidth;

    public MainHot3PoetryItemAdapter(Context context, List<MainHot3Bean.ItemsBean.TargetBean.PoetryData> poetryData) {
        this.context = context;
        this.poetryData = poetryData;
        // Example: a 1080px screen at density 3 gives (1080 - 120) / 3.1 = 309px, truncated.
        itemWidth = (int) ((AppUtil.getScreenWidth(context) - AppUtil.dp2px(40.0F)) / widthRatio);
    }

    @Override
    public int getItemCount() {
        return poetryData == null ? 0 : poetryData.size();
    }

    /**
     * Until this is called, channelType is null, and that null is what the event maps carry.
     */
    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Unlike the other adapters, this one also checks for a null list before indexing.
        if (poetryData == null || poetryData.size() == 0) {
            return;
        }
        MainHot3PoetryItemHolder poetryHolder = (MainHot3PoetryItemHolder) holder;

        ViewGroup.LayoutParams layoutParams = poetryHolder.getContainer().getLayoutParams();
        layoutParams.width = itemWidth;
        poetryHolder.getContainer().setLayoutParams(layoutParams);

        ViewGroup.LayoutParams imageLayoutParams = poetryHolder.getImage().getLayoutParams();
        // Only the height is set here; the image width comes from the layout. A width of 309 gives
        // 309 * 138 / 106 = 402px.
        imageLayoutParams.height = itemWidth * 138 / 106;
        poetryHolder.getImage().setLayoutParams(imageLayoutParams);

        final MainHot3Bean.ItemsBean.TargetBean.PoetryData poetry = poetryData.get(position);
        final Map<String, String> params = new HashMap<>();
        params.put("templateId", poetry.getTemplate_id() + "");
        // Read at bind time, so a channel type set later only reaches items bound after that.
        params.put("channelType", channelType);
        params.put("position", position + "");
        // Fires on every bind, so a card that scrolls back into view is logged again.
        StatUtil.onEvent(53608005, params);
        poetryHolder.getContainer().setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                // Jumps first and then logs the click, using the same map as the exposure event.
                UnifyJumpHandler.INS.jump(context, poetry.getRoute(), false);
                StatUtil.onEvent(53608004, params);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        poetryHolder.getTitle().setText(poetry.getName());
        // The drawable is used as the placeholder while the logo loads with a cross-fade.
        ImageLoader.loadImageWithCrossFade(context, poetry.getLogo_url(), R.drawable.bg_main_hot_3_poetry_wx, poetryHolder.getImage());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new MainHot3PoetryItemHolder(inflater.inflate(R.layout.poetry_item_view, parent, false));
    }

    /**
     * Caches the container, image and title views that onBindViewHolder sizes and fills.
     */
    public class MainHot3PoetryItemHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public LinearLayout container;

        public MainHot3PoetryItemHolder(View view) {
            super(view);
            // The casts assume the poetry item layout declares these ids with these view types.
            container = (LinearLayout) view.findViewById(R.id.ll_poetry_container);
            image = (ImageView) view.findViewById(R.id.iv_poetry);
            title = (TextView) view.findViewById(R.id.tv_poetry_title);
        }

        public LinearLayout getContainer() {
            return container;
        }

        public ImageView getImage() {
            return image;
        }

        public TextView getTitle() {
            return title;
        }
    }
}
