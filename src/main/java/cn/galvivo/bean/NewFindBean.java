package cn.galvivo.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One item of the "find" (discover) page: a feed item (content, video) or a header section
 * (banners, icons, topics, groups), told apart by its target_type.
 */
public abstract class NewFindBean implements java.io.Serializable {

    @SerializedName("target_type")
    private String type;

    public String getType() {
        return type;
    }
}
