/*
 * Material square page data: banners, a category list and material items, all Serializable.
 * MaterialItem describes one photo, video or music material and converts itself into editor types.
 * transMediaInfo builds a MediaInfo and transToCloudBgVideo builds a CloudBgVideo. Both pass
 * stored paths through FilePathUtil.resolvePath, and both take the author name from the attached
 * user with its pinyin from PinyinUtils.
 */
package cn.galvivo.modules.short_film.bean.synergism;

import androidx.annotation.NonNull;

import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.main.model.bean.Banner;
import cn.galvivo.modules.short_film.bean.cloud.CloudBgVideo;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.PinyinUtils;

import json.JsonUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MaterialSquareInfo implements Serializable {

    /**
     * Values of MaterialItem.kind; transMediaInfo tests kind against the literals 0 and 1, which
     * equal KIND_PHOTO and KIND_VIDEO.
     */
    public static final int KIND_PHOTO = 0;
    public static final int KIND_VIDEO = 1;
    public static final int KIND_MUSIC = 2;

    public List<Banner> banners;
    public List<Cat> cat_list;
    public List<MaterialItem> material_list;

    @NonNull
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    public static class Cat implements Serializable {
        public String name;
        public int id;
    }

    public static class MaterialItem implements Serializable {
        public boolean isSelect;

        public String logo_etag;
        public int logo_height;
        public String logo_path;
        public String logo_url;
        public int logo_width;
        public String photo_etag;
        public int photo_height;
        public String photo_path;
        public String photo_url;
        public int photo_width;
        public String code;
        public String name;
        public String created_at;
        public int share_count;
        public long id;
        public int kind;
        public String audio_url;
        public String audio_etag;
        public int selectNum;
        public String audio_path;
        public String imageTempPath;//视频缩略图本地路径
        public boolean faved;//是否被收藏
        public List<Cat> cat_list;
        public String mp4_path;//视频
        public String mp4_url;//视频
        public int mp4_width;//视频
        public int mp4_height;//视频
        public String mp4_etag;//视频
        public int duration;
        public int fav_count;
        public int state;
        public User user;//用户
        public Map share_route;
        public boolean hot_flag;
        public boolean isNewFollow;

        /**
         * Copies by writing this item to JSON with JsonUtil and parsing the text back into a new
         * MaterialItem, so nested user, cat_list and share_route are rebuilt from the text; any
         * field JsonUtil leaves out of the text is absent in the copy.
         */
        public MaterialItem deepCopy() {
            String tmp = JsonUtil.toJson(this);
            MaterialItem materialItem = JsonUtil.parseObject(tmp, MaterialItem.class);
            return materialItem;
        }

        @NonNull
        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }

        public MediaInfo transMediaInfo() {
            MediaInfo media = new MediaInfo();

            // videoPath and videoTempPath both receive the resolved mp4_path, whatever the kind.
            media.videoPath = FilePathUtil.resolvePath(mp4_path);
            media.videoTempPath = FilePathUtil.resolvePath(mp4_path);
            // Kind 0 takes md5 and image from the photo fields; every other kind, including
            // KIND_MUSIC, takes the mp4 etag and uses the logo as the image.
            if (kind == 0) {
                media.md5 = photo_etag;
                media.imagePath = FilePathUtil.resolvePath(photo_path);
            } else {
                media.md5 = mp4_etag;
                media.imagePath = FilePathUtil.resolvePath(logo_path); //视频用 缩略图作为 imagePath
            }
            // The clip spans the whole material: a duration of 15 gives videoClipStart 0 and
            // videoClipEnd 15.
            media.duration = duration;
            media.videoClipStart = 0;
            media.videoClipEnd = duration;
            media.imageTempPath = FilePathUtil.resolvePath(imageTempPath);
            media.selectNum = selectNum;
            // Width and height always come from mp4_width and mp4_height, even for kind 0, where
            // photo_width and photo_height are not read.
            media.width = mp4_width;
            media.height = mp4_height;
            media.material_id = id;
            media.material_code = code;
            // Author names are filled only when a user is attached; the English name is
            // PinyinUtils.toPinyin applied to User.getName() with the flags false and true.
            if (user != null) {
                media.material_user_name_zh = user.getName();
                media.material_user_name_en = PinyinUtils.toPinyin(media.material_user_name_zh, false, true);
            }
            // Only kinds 0 and 1 set type; a kind 2 item leaves media.type at MediaInfo's default.
            if (kind == 0) {
                media.type = "type_photo";
            } else if (kind == 1) {
                media.type = "type_video";
            }
            return media;
        }

        /**
         * Builds a background video covering the whole material: start is 0, end and length equal
         * duration, and scene_id is id as decimal text, so an id of 42 becomes "42".
         */
        public CloudBgVideo transToCloudBgVideo() {
            CloudBgVideo bgVideo = new CloudBgVideo();
            bgVideo.path = FilePathUtil.resolvePath(mp4_path);
            bgVideo.length = duration;
            bgVideo.scene_id = "" + id;
            bgVideo.start = 0;
            bgVideo.end = duration;
            bgVideo.etag = mp4_etag;
            bgVideo.material_id = id;
            bgVideo.material_code = code;
            if (user != null) {
                bgVideo.material_user_name_zh = user.getName();
                bgVideo.material_user_name_en = PinyinUtils.toPinyin(bgVideo.material_user_name_zh, false, true);
            }
            return bgVideo;
        }
    }
}
