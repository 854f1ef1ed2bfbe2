/*
 * Holds one honour as a Serializable bean filled only through its setters, one per field, each
 * storing its argument as given with no check.
 */
package cn.galvivo.bean;

import cn.galvivo.ormlite.model.Video;

/**
 * An honour (award) of a user, as ServerHandler.parseHonour reads it.
 */
public class Honour implements java.io.Serializable {
    private String name;
    private String date;
    private String kind;
    /**
     * The logo is held three ways, its ETag, path and URL, each set on its own.
     */
    private String logoETag;
    private String logoPath;
    private String logoUrl;
    private String message;
    /**
     * Boxed, so a channel id that was never set stays null, not 0.
     */
    private Integer channelId;
    private String channelType;
    /**
     * Serialized along with the honour, so writing an Honour succeeds only if this Video is
     * Serializable too.
     */
    private Video video;

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setLogoETag(String logoETag) {
        this.logoETag = logoETag;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setVideo(Video video) {
        this.video = video;
    }
}
