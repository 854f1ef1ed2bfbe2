package cn.galvivo.modules.main.model.bean;

/**
 * An app update as UpgradeManager carries it out: upgrade_channel 0 downloads the apk from
 * download_url to apk_path and installs it when its MD5 is apk_md5; any other channel opens the
 * app market.
 */
public class UpdateDetail {
    public int upgrade_channel;
    public String download_url;
    public String apk_path;
    public String apk_md5;
    /** 1: the update is forced (UpdateAppDialog hides its close button). */
    public int forced;
    /** The update dialog's title, version line and notes; empty keeps the layout's own text. */
    public String upgrade_title;
    public String info;
    public String detail;
}
