/*
 * Describes a downloadable sticker with a single config, display and access fields, and
 * client-side selection and download flags. Equality uses code only.
 */
package cn.galvivo.modules.split_body.bean;

import cn.galvivo.modules.album_new.model.bean.AlertConfig;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;

import java.io.Serializable;
import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class SplitBodyStickerBean implements Serializable {
    public String name;
    public String left_tag_url;
    public String right_tag_url;
    public String logo_url;
    public String logo_path;
    public String config_url;
    public String cdn;
    public String code;

    public boolean available;
    public AlertConfig alert_config;

    public String cloud_code;
    /**
     * Gson fills sticker_id from the JSON key template_id.
     */
    @SerializedName("template_id")
    public int sticker_id;
    public String config_etag;
    public int config_width;
    public int config_height;
    public String config_path;
    public String config_image_url;
    public String config_image_path;

    //others
    public boolean isSelect;
    public boolean isLocal;       //是否有本地数据
    public boolean isDownloading; //正在下载
    public int position;
    public int downloadProgress;  //下载进度


    public boolean checkAllFilesDownloaded() {
        // A stale or missing config clears isLocal; a passing check leaves the flag unchanged.
        boolean isFine = DownloadPresenter.isResourceUpToDate(config_path);
        if (!isFine) {
            isLocal = false;
        }
        return isFine;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SplitBodyStickerBean that = (SplitBodyStickerBean) o;
        // Matches hashCode, which also uses only code.
        return code.equals(that.code);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code);
    }
}
