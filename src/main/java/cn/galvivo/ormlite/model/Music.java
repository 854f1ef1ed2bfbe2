package cn.galvivo.ormlite.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * A piece of music on the device; the columns are shared by the tables of its subclasses
 * (MusicLocal). MusicLocalDao fills one from a ResourceAudio that ServerHandler parses (category id
 * as text, size as the server's m4a_size number), so the two take the same types.
 */
public class Music implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;
    @DatabaseField(columnName = "cat_id")
    private String catId;
    @DatabaseField(columnName = "etag")
    private String etag;
    @DatabaseField(columnName = "length")
    private Integer length;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "path", index = true)
    private String path;
    @DatabaseField(columnName = "singer")
    private String singer;
    @DatabaseField(columnName = "size")
    private Integer size;
    @DatabaseField(columnName = "type")
    private Integer type;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getCatId() { return catId; }
    public void setCatId(String catId) { this.catId = catId; }
    public String getEtag() { return etag; }
    public void setEtag(String etag) { this.etag = etag; }
    public Integer getLength() { return length; }
    public void setLength(Integer length) { this.length = length; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getSinger() { return singer; }
    public void setSinger(String singer) { this.singer = singer; }
    public Integer getSize() { return size; }
    public void setSize(Integer size) { this.size = size; }
    public Integer getType() { return type; }
    public void setType(Integer type) { this.type = type; }
}
