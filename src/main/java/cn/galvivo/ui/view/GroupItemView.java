/*
 * Shows one group entry, inflated from view_group_item, with its logo, name, member count and
 * level icon. setGroupData fills these from a group record and makes a tap on the row follow that
 * group's route.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.ImageLoader;
import cn.galvivo.R;
import cn.galvivo.bean.FindGroupBeanV3;
import cn.galvivo.ui.handler.UnifyJumpHandler;

/**
 * One group in the group page's header rows (my groups, hot groups): its logo, name, member
 * count and level badge; a tap opens the group's route.
 */
public class GroupItemView extends LinearLayout {

    private final ImageView logoView;
    private final TextView nameView;
    private final TextView membersView;
    private final ImageView levelView;

    public GroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int padding = cn.galvivo.util.AppUtil.dp2px(6);
        setPadding(0, padding, 0, padding);
        LayoutInflater.from(context).inflate(R.layout.view_group_item, this, true);
        logoView = findViewById(R.id.group_item_logo);
        nameView = findViewById(R.id.group_item_name);
        membersView = findViewById(R.id.group_item_members);
        levelView = findViewById(R.id.group_item_level);
    }

    public void setGroupData(final FindGroupBeanV3.GroupData group) {
        nameView.setText(group.name);
        // The member count is placed into the home_group_members format string, so its wording
        // comes from resources.
        membersView.setText(getContext().getString(R.string.home_group_members, group.member_count));
        // The logo is drawn with rounded corners of radius 4, and the placeholder is shown while
        // it loads or if there is no logo.
        ImageLoader.loadRoundedImage(getContext(), group.logoUrl, R.drawable.group_icon_placeholder, 4, logoView);
        ImageLoader.loadImageSimple(getContext(), group.level_icon, levelView);
        // The click listener is replaced on each call, so a reused view always opens the group it
        // shows now.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UnifyJumpHandler.INS.jump(getContext(), group.route, false);
            }
        });
    }
}
