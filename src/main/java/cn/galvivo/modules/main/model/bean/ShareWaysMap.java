package cn.galvivo.modules.main.model.bean;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

import app.model.ItemInfo;
import cn.galvivo.R;

/**
 * The share channels the blurred share dialogs offer, by channel number (1 朋友圈, 2 微信, 6 QQ,
 * 16 彩友, 18 群组), each with its name and icon: code and resourceId are the icon, priority the
 * channel. Filled once by initShareWayMap. No file holds this class: written from
 * GroupDialogActivity and CommonBlurDialogActivity, with the channels the share screens list.
 */
public class ShareWaysMap {

    /** One channel: an ItemInfo (name, icon as code, channel as priority) whose icon is also resourceId. */
    public static class ShareWay extends ItemInfo {
        public int resourceId;

        public ShareWay(String name, int icon, int channel) {
            super(name, icon, channel);
            this.resourceId = icon;
        }
    }

    @SuppressLint("UseSparseArrays")
    public static Map<Integer, ShareWay> shareWayMap;

    public static synchronized void initShareWayMap() {
        Map<Integer, ShareWay> map = new HashMap<>();
        put(map, new ShareWay("朋友圈", R.drawable.share_channel_friendcircle_selectable, 1));
        put(map, new ShareWay("微信", R.drawable.share_channel_wechat_selectable, 2));
        put(map, new ShareWay("QQ", R.drawable.share_channel_qq_selectable, 6));
        put(map, new ShareWay("彩友", R.drawable.share_channel_friend_selectable, 16));
        put(map, new ShareWay("群组", R.drawable.share_channel_group_selectable, 18));
        shareWayMap = map;
    }

    private static void put(Map<Integer, ShareWay> map, ShareWay way) {
        map.put(way.priority, way);
    }
}
