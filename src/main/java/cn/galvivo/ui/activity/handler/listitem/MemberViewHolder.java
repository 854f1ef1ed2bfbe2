/*
 * Holds one member row's views in public fields and has no logic of its own, so each field stays
 * null until the code that builds the row assigns it.
 */
package cn.galvivo.ui.activity.handler.listitem;

import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.modules.main.ui.views.NameMedalView;
import cn.galvivo.ui.view.HeadIconView;

/** The views of a post bar member's row (item_member_hint). */
public class MemberViewHolder {
    public HeadIconView headIcon;
    public NameMedalView nameMedal;
    public ImageView followButton;
    public TextView hintText;
    public ImageView selectIcon;
    public TextView infoText;
    public TextView sceneCountText;
    public TextView videoCountText;
    public ImageView operationButton;
}
