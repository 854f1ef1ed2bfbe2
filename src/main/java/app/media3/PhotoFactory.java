/*
 * Builds new `Photo` records with file paths under a per-device folder, and converts stored photos
 * into `StudioPhoto` beans.
 */
package app.media3;

import cn.galvivo.ormlite.model.Photo;
import cn.galvivo.server.bean.film.StudioPhoto;
import cn.galvivo.util.DateUtils;

import app.config.AppConfig;

import java.util.Date;

public class PhotoFactory {

    public static Photo createPhoto(String code) {
        Photo photo = new Photo();
        photo.setCode(code);
        // Paths are relative and are joined to `AppConfig.externalDir` elsewhere. For code "abc",
        // the photo is `photos/<deviceId>/abc.jpg` and the thumbnail is
        // `photos/<deviceId>/abc_1.jpg`.
        photo.setPhotoPath( "photos/" + AppConfig.deviceId + "/" + code + ".jpg"  );
        photo.setLogoPath( "photos/" + AppConfig.deviceId + "/" + code + "_1.jpg"  );
        photo.setCreatedAt( new Date() );
        return photo;
    }

    public static StudioPhoto toStudioPhoto(Photo photo) {
        if (photo == null)
            return null;

        StudioPhoto p = new StudioPhoto();
        p.setCode(photo.getCode());
        // A photo without a creation date is reported with the current time.
        Date date = photo.getCreatedAt() == null ? new Date() : photo.getCreatedAt();
        p.setCreateTime( DateUtils.formatDateTime( date ) );
        p.setEtag(photo.getPhotoEtag());
        p.setPath(photo.getPhotoPath());
        p.setLogoEtag(photo.getLogoEtag());
        p.setLogoPath(photo.getLogoPath());
        return p;
    }
}
