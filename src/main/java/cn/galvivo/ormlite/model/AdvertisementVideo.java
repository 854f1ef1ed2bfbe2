/*
 * Holds one advertisement video as a table row: title, url, tel, the path and etag of both the
 * logo and the mp4, the logo's size, and a downloaded flag. Every field except telInfo is mapped
 * to its own named column, so renaming a Java field leaves the schema alone.
 */
package cn.galvivo.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * AdvertisementVideo row (table "advertisement_video").
 */
@DatabaseTable(tableName = "advertisement_video")
public class AdvertisementVideo implements java.io.Serializable, cn.galvivo.bean.Advertisement {

    /**
     * A fixed serialVersionUID keeps serialized copies readable after the class gains or loses
     * fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * generatedId makes the database assign the id on insert, so a row not yet stored has a null
     * id.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;
    @DatabaseField(columnName = "downloaded")
    private Boolean downloaded;
    @DatabaseField(columnName = "logo_etag")
    private String logoEtag;
    @DatabaseField(columnName = "logo_height")
    private Integer logoHeight;
    @DatabaseField(columnName = "logo_path")
    private String logoPath;
    @DatabaseField(columnName = "logo_width")
    private Integer logoWidth;
    @DatabaseField(columnName = "mp4_etag")
    private String mp4Etag;
    @DatabaseField(columnName = "mp4_path")
    private String mp4Path;
    @DatabaseField(columnName = "tel")
    private String tel;
    @DatabaseField(columnName = "title")
    private String title;
    @DatabaseField(columnName = "url")
    private String url;
    /**
     * telInfo has no DatabaseField, so it is never stored: a row read back from the table has it
     * null until setTelInfo is called, though Java serialization still carries it.
     */
    private String telInfo;

    public void setTelInfo(String telInfo) {
        this.telInfo = telInfo;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLogoEtag() {
        return logoEtag;
    }

    public void setLogoEtag(String logoEtag) {
        this.logoEtag = logoEtag;
    }

    public void setLogoHeight(Integer logoHeight) {
        this.logoHeight = logoHeight;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public void setLogoWidth(Integer logoWidth) {
        this.logoWidth = logoWidth;
    }

    public void setMp4Etag(String mp4Etag) {
        this.mp4Etag = mp4Etag;
    }

    public String getMp4Path() {
        return mp4Path;
    }

    public void setMp4Path(String mp4Path) {
        this.mp4Path = mp4Path;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTel() {
        return tel;
    }

    public String getTelInfo() {
        return telInfo;
    }
}
