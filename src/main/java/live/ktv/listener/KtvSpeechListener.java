/*
 * Avatar-menu callbacks: gifting receives a User, while settings, pinning and card viewing
 * identify the seat by list position.
 */
package live.ktv.listener;

import cn.galvivo.modules.song_room.model.bean.User;

/**
 * 点击点亮，头像弹出菜单监听器
 */

public interface KtvSpeechListener {
    void onClickSendGift(User user);//点击送礼

    void onClickSetting(boolean isCandidate, int position);//点击设置弹出相应的创建

    void onClickSettop(int position);//点击置顶

    void onClickUserIcon(int position);//点击头像查看名片
}
