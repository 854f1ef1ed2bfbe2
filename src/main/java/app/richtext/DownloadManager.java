package app.richtext;

import cn.galvivo.modules.album_new.model.bean.SubTitleTypeFaceBody.SubTitleTypeFace;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.short_film.bean.TextFontBean;

/**
 * Downloads a short-film text font (its config and the resources the config lists) the way the
 * album's subtitle fonts are downloaded, reporting to handler: 124 when it starts, 126 with a
 * DownloadBean (position, downloadSuccess) when it ends.
 */
public class DownloadManager extends DownloadPresenter {

    public void download(TextFontBean.Font font, int position) {
        SubTitleTypeFace face = new SubTitleTypeFace();
        face.font_id = font.font_id;
        face.cdn = font.cdn;
        face.pic_0 = font.pic_0;
        face.pic_1 = font.pic_1;
        face.pic_0_url = font.pic_0_url;
        face.pic_1_url = font.pic_1_url;
        face.config_url = font.config_url;
        face.config_path = font.config_path;
        face.config_etag = font.config_etag;
        face.cloud_code = font.cloud_code;
        downloadSubTitleTypeFace(face, position);
    }

    // ShortFilmConverter fetches a scenario template's config (path, etag, its cdn)
    public boolean download(String path, String etag, String cdn) {
        return downloadConfigFile(path, path, etag, cdn);
    }
}
