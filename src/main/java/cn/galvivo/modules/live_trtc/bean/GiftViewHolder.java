/*
 * Inflates the gift banner layout once and keeps direct references to its views. Callers can then
 * fill in the sender avatar, name, action text, gift icon and count without repeated lookups.
 */
package cn.galvivo.modules.live_trtc.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.ui.view.VipPendantHeaderView;

public class GiftViewHolder {

    public View rootView;

    public LinearLayout linearLayoutGiftView;
    public LinearLayout linearLayoutGiftDetail;
    public LinearLayout linearLayoutGiftItem;
    public VipPendantHeaderView headIconViewUserPhoto;
    public TextView textViewUserName;
    public TextView textViewUserAction;
    public ImageView imageViewGift;
    public LinearLayout linearLayoutGiftCount;

    public GiftViewHolder(Context context) {
        // Inflating with a null parent means the layout root's layout_ attributes are not applied.
        // The caller must add rootView to a container itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_gift, null, false);
        // Each cast assumes the view type declared in view_gift. A mismatch throws
        // ClassCastException here, and a missing id leaves the field null.
        linearLayoutGiftView = (LinearLayout) rootView.findViewById(R.id.ll_gift_view);
        linearLayoutGiftDetail = (LinearLayout) rootView.findViewById(R.id.ll_gift_text);
        linearLayoutGiftItem = (LinearLayout) rootView.findViewById(R.id.ll_gift_item);
        headIconViewUserPhoto = (VipPendantHeaderView) rootView.findViewById(R.id.head_view);
        textViewUserName = (TextView) rootView.findViewById(R.id.tv_user_name);
        textViewUserAction = (TextView) rootView.findViewById(R.id.tv_action);
        imageViewGift = (ImageView) rootView.findViewById(R.id.iv_gift_icon);
        linearLayoutGiftCount = (LinearLayout) rootView.findViewById(R.id.ll_gift_count);
    }

}
