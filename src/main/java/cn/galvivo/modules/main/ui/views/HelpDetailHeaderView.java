package cn.galvivo.modules.main.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.ImageLoader;
import cn.galvivo.R;
import cn.galvivo.modules.main.model.bean.HelpDetailBean;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

/**
 * The head of a help post's or a group announcement's detail page: the author, the time and reads,
 * the title, the text and the photos one under another. No file holds this view: written from
 * GroupAnnounceDetailActivity, which binds an announcement into it.
 */
public class HelpDetailHeaderView extends LinearLayout {
    private final HeadIconView avatar;
    private final TextView name;
    private final TextView info;
    private final TextView title;
    private final TextView desc;
    private final LinearLayout images;

    public HelpDetailHeaderView(Context context) {
        this(context, null);
    }

    public HelpDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_help_detail_header, this, true);
        avatar = findViewById(R.id.help_avatar);
        name = findViewById(R.id.help_name);
        info = findViewById(R.id.help_info);
        title = findViewById(R.id.help_title);
        desc = findViewById(R.id.help_desc);
        images = findViewById(R.id.help_images);
    }

    /** HelpDetailActivity's name for bindData. */
    public void setData(HelpDetailBean data, boolean withReads) {
        bindData(data, withReads);
    }

    /** Shows the post; withReads: the reads follow the time (a help post's page), else the time alone. */
    public void bindData(HelpDetailBean data, boolean withReads) {
        if (data.user != null) {
            avatar.setUserIcon(ValidationUtils.isStringNotEmpty(data.user.id) ? Integer.parseInt(data.user.id) : 0, data.user.icon_url, 0);
            name.setText(data.user.name);
        }
        info.setText(withReads && data.pv_count != null ? data.time + "  " + data.pv_count : data.time);
        title.setText(data.title);
        desc.setText(data.desc);
        images.removeAllViews();
        if (data.images != null) {
            for (String url : data.images) {
                ImageView image = new ImageView(getContext());
                image.setAdjustViewBounds(true);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.topMargin = AppUtil.dp2px(8);
                images.addView(image, params);
                ImageLoader.loadImage(getContext(), url, R.drawable.default_place_holder, image);
            }
        }
    }
}
