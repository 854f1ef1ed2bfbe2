/*
 * Pairs a date label with the MediaInfo items listed under it as one list entry.
 */
package cn.galvivo.modules.album_new.model.bean;

import java.util.List;

import businessPresenter.ListItem;

public class MediaSelectInfo implements ListItem {
	public String date;
	public List<MediaInfo> mediaInfos;

}
