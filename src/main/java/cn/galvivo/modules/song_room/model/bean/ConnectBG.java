/*
 * Serializable list of photos, each given by a path, an etag and a URL; KtvUpdateBG reuses the
 * Photo type.
 */
package cn.galvivo.modules.song_room.model.bean;

import java.io.Serializable;
import java.util.List;

public class ConnectBG implements Serializable {
    public List<ConnectBG.Photo> photos;


    public static class Photo implements Serializable {
        public String photo_path ;
        public String photo_etag ;
        public String photo_url ;
    }
}
