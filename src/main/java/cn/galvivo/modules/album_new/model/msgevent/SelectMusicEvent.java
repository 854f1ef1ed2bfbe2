/*
 * Event carrying a message and a public list of audio resources, which stays null until the sender
 * assigns it.
 */
package cn.galvivo.modules.album_new.model.msgevent;

import cn.galvivo.bean.eventbus.NewMessageEvent;
import cn.galvivo.server.bean.film.ResourceAudio;

import java.util.List;

public class SelectMusicEvent extends NewMessageEvent {

    public List<ResourceAudio> audioList;

    public SelectMusicEvent(String msg) {
        super(msg);
    }

}
