/*
 * Maps one row of the ORMLite event table onto an object, adding a schedule, tags, a scene count
 * and a state to the fields inherited from EventStudioParent. Fields marked with DatabaseField are
 * the stored columns. The five scene lists are transient and unannotated, so neither ORMLite nor
 * Java serialization stores them, and they are filled in memory. Getters hand out the live lists,
 * so callers can add to them directly, while setters replace the list reference.
 */
package cn.galvivo.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "event")
public class Event extends EventStudioParent {

	private static final long serialVersionUID = 73804367521239328L;
	
	/**
	 * Both dates default to the moment the object is built, so a new, unsaved event has a
	 * zero-length span until they are set.
	 */
	@DatabaseField(columnName = "event_start_at")
	private Date eventStartAt = new Date();
	@DatabaseField(columnName = "event_finish_at")
	private Date eventFinishAt = new Date();
	@DatabaseField(columnName = "tags")
	private String tags;
	/**
	 * Starts at 0 and is kept apart from the scene lists; filling a list does not change this
	 * count.
	 */
	@DatabaseField(columnName = "scenes_count")
	private Integer scenesCount = 0;
	/**
	 * Has no default and stays null until it is set or loaded.
	 */
	@DatabaseField(columnName = "event_state")
	private Integer eventState;
	
	private transient List<Material> scenesTimeline = new ArrayList<Material>();
	private transient List<Material> scenesPoint = new ArrayList<Material>();
	private transient List<Material> scenesLike = new ArrayList<Material>();
	private transient List<Material> scenesReference = new ArrayList<Material>();
	private transient List<Material> scenesMine = new ArrayList<Material>();
	
	public Integer getEventState() {
		return eventState;
	}

	public void setEventState(Integer eventState) {
		this.eventState = eventState;
	}

	public Date getEventStartAt() {
		return eventStartAt;
	}
	public void setEventStartAt(Date eventStartAt) {
		this.eventStartAt = eventStartAt;
	}
	public Date getEventFinishAt() {
		return eventFinishAt;
	}
	public void setEventFinishAt(Date eventFinishAt) {
		this.eventFinishAt = eventFinishAt;
	}
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public Integer getScenesCount() {
		return scenesCount;
	}
	public void setScenesCount(Integer scenesCount) {
		this.scenesCount = scenesCount;
	}
	public List<Material> getScenesTimeline() {
		return scenesTimeline;
	}

	public void setScenesTimeline(List<Material> scenesTimeline) {
		this.scenesTimeline = scenesTimeline;
	}

	public List<Material> getScenesPoint() {
		return scenesPoint;
	}

	public void setScenesPoint(List<Material> scenesPoint) {
		this.scenesPoint = scenesPoint;
	}

	public List<Material> getScenesLike() {
		return scenesLike;
	}

	public void setScenesLike(List<Material> scenesLike) {
		this.scenesLike = scenesLike;
	}
	public List<Material> getScenesReference() {
		return scenesReference;
	}
	public void setScenesReference(List<Material> scenesReference) {
		this.scenesReference = scenesReference;
	}
	public List<Material> getScenesMine() {
		return scenesMine;
	}
	public void setScenesMine(List<Material> scenesMine) {
		this.scenesMine = scenesMine;
	}
}
