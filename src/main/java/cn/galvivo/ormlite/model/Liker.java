/*
 * Stores a user who liked something in the ORMLite liker table, adding to User's fields the time
 * of the like and the server id of the video it refers to.
 */
package cn.galvivo.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "liker")
public class Liker extends User {

	private static final long serialVersionUID = -1506814385948338696L;
	@DatabaseField(columnName = "liked_at")
	private Date likedAt;
	@DatabaseField(columnName = "fk_video_id_in_server")
	private Integer fkVideoIdInServer;

	public Integer getFkVideoIdInServer() {
		return fkVideoIdInServer;
	}

	public void setFkVideoIdInServer(Integer fkVideoIdInServer) {
		this.fkVideoIdInServer = fkVideoIdInServer;
	}

	public Date getLikedAt() {
		return likedAt;
	}

	public void setLikedAt(Date likedAt) {
		this.likedAt = likedAt;
	}
	

	
}
