/*
 * Holds an image ad's fields as private properties behind the Advertisement getters and setters:
 * id, title, link, phone and phone info, and the logo's path, etag and size. Each setter stores
 * its value as given, null included. No getter is declared for the logo fields, so this class only
 * writes them.
 */
package cn.galvivo.bean;

/**
 * An image ad in a feed ("ad_image" target), filled by ServerHandler.fillAdvertisement.
 */
public class AdvertisementImage implements Advertisement {
    private Integer id;
    private String title;
    private String url;
    private String logoPath;
    private String logoEtag;
    /**
     * Width and height are boxed Integers, so each stays null until its setter is called with a
     * value.
     */
    private Integer logoWidth;
    private Integer logoHeight;
    private String tel;
    private String telInfo;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public void setLogoEtag(String logoEtag) {
        this.logoEtag = logoEtag;
    }

    public void setLogoWidth(Integer logoWidth) {
        this.logoWidth = logoWidth;
    }

    public void setLogoHeight(Integer logoHeight) {
        this.logoHeight = logoHeight;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setTelInfo(String telInfo) {
        this.telInfo = telInfo;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getTel() {
        return tel;
    }

    public String getTelInfo() {
        return telInfo;
    }
}
