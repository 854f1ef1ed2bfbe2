/*
 * Event announcing a newly chosen MV music track. The typed constructor sends an empty message,
 * while the string constructor leaves the music bean null, so receivers must check getMvMusicBean.
 */
package cn.galvivo.modules.album_new.model.msgevent;

import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.bean.eventbus.NewMessageEvent;

public class MvMusicChangeEvent extends NewMessageEvent {

    private MusicNetBeanResponse.MusicBean mMvMusicBean;


    public MvMusicChangeEvent(String msg) {
        super(msg);
    }

    public MvMusicChangeEvent(MusicNetBeanResponse.MusicBean mMvMusicBean) {
        super("");

        this.mMvMusicBean = mMvMusicBean;
    }

    public MusicNetBeanResponse.MusicBean getMvMusicBean() {
        return mMvMusicBean;
    }
}
