package cn.galvivo.bean;

/**
 * An ad shown in a feed (image or video ad); ServerHandler.fillAdvertisement fills the fields both
 * kinds share. Screens pass it on as a Serializable extra.
 */
public interface Advertisement extends java.io.Serializable {

    void setId(Integer id);

    void setTitle(String title);

    void setUrl(String url);

    void setLogoPath(String logoPath);

    void setLogoEtag(String logoEtag);

    void setLogoWidth(Integer logoWidth);

    void setLogoHeight(Integer logoHeight);

    void setTel(String tel);

    void setTelInfo(String telInfo);

    Integer getId();

    String getTitle();

    String getUrl();

    String getTel();

    String getTelInfo();
}
