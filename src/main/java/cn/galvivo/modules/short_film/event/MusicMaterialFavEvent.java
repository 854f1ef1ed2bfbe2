/*
 * Plain event object, not an EventBusMessage, carrying a music bean and its faved flag exactly as
 * given to the constructor.
 */
package cn.galvivo.modules.short_film.event;

import cn.galvivo.bean.MusicNetBeanResponse;

public class MusicMaterialFavEvent {

    public MusicNetBeanResponse.MusicBean musicBean;
    public boolean faved;

    public MusicMaterialFavEvent(MusicNetBeanResponse.MusicBean musicBean, boolean faved) {
        this.musicBean = musicBean;
        this.faved = faved;
    }
}
