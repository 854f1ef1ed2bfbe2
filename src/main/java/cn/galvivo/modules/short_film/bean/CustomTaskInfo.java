/*
 * Describes a task for a template: its template id, cloud code, status, name and logo, plus three
 * downloadable assets (a text video, a mask video and a config), each recorded as an etag, a path
 * and a URL, and a cdn string. The class implements Parcelable so a task can be carried through an
 * Android Parcel; writeToParcel and the Parcel constructor list the fields in one shared order
 * that differs from the declaration order.
 */
package cn.galvivo.modules.short_film.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomTaskInfo implements Parcelable {


    private String template_id;
    private String cloud_code;
    private String status;
    /**
     * Each asset has the same triple of etag, path and url, kept as separate strings; nothing in
     * this class keeps the three consistent, so callers set each one.
     */
    private String text_video_etag;
    private String text_video_path;
    private String text_video_url;
    private String mask_video_etag;
    private String mask_video_path;
    private String mask_video_url;
    private String config_etag;
    private String config_path;
    private String config_url;
    private String cdn;
    private String name;
    private String logo_url;

    public String getCdn() {
        return cdn;
    }

    public void setCDn(String cdn) {
        this.cdn = cdn;
    }



    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public String getCloud_code() {
        return cloud_code;
    }

    public void setCloud_code(String cloud_code) {
        this.cloud_code = cloud_code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getText_video_etag() {
        return text_video_etag;
    }

    public void setText_video_etag(String text_video_etag) {
        this.text_video_etag = text_video_etag;
    }

    public String getText_video_path() {
        return text_video_path;
    }

    public void setText_video_path(String text_video_path) {
        this.text_video_path = text_video_path;
    }

    public String getText_video_url() {
        return text_video_url;
    }

    public void setText_video_url(String text_video_url) {
        this.text_video_url = text_video_url;
    }

    public String getMask_video_etag() {
        return mask_video_etag;
    }

    public void setMask_video_etag(String mask_video_etag) {
        this.mask_video_etag = mask_video_etag;
    }

    public String getMask_video_path() {
        return mask_video_path;
    }

    public void setMask_video_path(String mask_video_path) {
        this.mask_video_path = mask_video_path;
    }

    public String getMask_video_url() {
        return mask_video_url;
    }

    public void setMask_video_url(String mask_video_url) {
        this.mask_video_url = mask_video_url;
    }

    public String getConfig_etag() {
        return config_etag;
    }

    public void setConfig_etag(String config_etag) {
        this.config_etag = config_etag;
    }

    public String getConfig_path() {
        return config_path;
    }

    public void setConfig_path(String config_path) {
        this.config_path = config_path;
    }

    public String getConfig_url() {
        return config_url;
    }

    public void setConfig_url(String config_url) {
        this.config_url = config_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    /**
     * No-arg constructor; all fields start null and are filled through the setters.
     */
    public CustomTaskInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.template_id);
        dest.writeString(this.text_video_etag);
        dest.writeString(this.text_video_path);
        dest.writeString(this.text_video_url);
        dest.writeString(this.mask_video_etag);
        dest.writeString(this.mask_video_path);
        dest.writeString(this.mask_video_url);
        dest.writeString(this.config_etag);
        dest.writeString(this.config_path);
        dest.writeString(this.config_url);
        dest.writeString(this.cloud_code);
        dest.writeString(this.status);
        dest.writeString(this.name);
        dest.writeString(this.logo_url);
    }

    /**
     * Mirrors writeToParcel line for line; adding a field means inserting a write and a read at
     * the same position in both methods.
     */
    public CustomTaskInfo(Parcel in) {
        this.template_id = in.readString();
        this.text_video_etag = in.readString();
        this.text_video_path = in.readString();
        this.text_video_url = in.readString();
        this.mask_video_etag = in.readString();
        this.mask_video_path = in.readString();
        this.mask_video_url = in.readString();
        this.config_etag = in.readString();
        this.config_path = in.readString();
        this.config_url = in.readString();
        this.cloud_code = in.readString();
        this.status = in.readString();
        this.name = in.readString();
        this.logo_url = in.readString();
    }

    /**
     * Lets Android rebuild a CustomTaskInfo from a Parcel through the Parcel constructor and
     * allocate typed arrays of it.
     */
    public static final Creator<CustomTaskInfo> CREATOR = new Creator<CustomTaskInfo>() {
        @Override
        public CustomTaskInfo createFromParcel(Parcel source) {
            return new CustomTaskInfo(source);
        }

        @Override
        public CustomTaskInfo[] newArray(int size) {
            return new CustomTaskInfo[size];
        }
    };
}
