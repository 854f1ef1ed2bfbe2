package cn.galvivo.bean.eventbus;

import cn.galvivo.utils.event.EventBusMessage;

/**
 * The photo picked and cropped in album_new's PhotoSelectActivity: the crop's file, the storage and
 * place the asker gave for its upload, and the identity of the screen that asked.
 */
public class SelectPhotoEvent extends EventBusMessage {
    public String imageCropPath;
    public String fileStorage;
    public String filePlace;
    private int identity;

    public SelectPhotoEvent(String eventName) {
        super(eventName);
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }
}
