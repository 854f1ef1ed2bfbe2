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
}
