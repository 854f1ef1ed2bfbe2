/*
 * A named event with no data beyond what NewMessageEvent holds.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.bean.eventbus.NewMessageEvent;

public class MvChangeEvent extends NewMessageEvent {

	public MvChangeEvent(String name) {
		super(name);
	}
}
