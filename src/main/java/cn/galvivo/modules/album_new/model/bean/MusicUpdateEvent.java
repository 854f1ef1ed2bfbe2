/*
 * A named event whose musicDataChange flag tells receivers whether music data changed.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.bean.eventbus.NewMessageEvent;

public class MusicUpdateEvent extends NewMessageEvent {
	public boolean musicDataChange;
	public MusicUpdateEvent(String name) {
		super(name);
	}
}
