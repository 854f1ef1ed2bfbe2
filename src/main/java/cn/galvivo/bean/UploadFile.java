/*
 * Holds one upload's description as public mutable fields: the remote key (path), the local source
 * (localPath), the storage backend (QCLOUD by default), size and hash values, progress, and extra
 * year-summary fields. Constructors fill different subsets, and toString serialises the whole
 * object to JSON through JsonUtils.toJson2. The Tencent adapter reads path, localPath, etag and
 * storage when it builds requests and error events, and writes progress during batch uploads.
 */
package cn.galvivo.bean;

import androidx.annotation.NonNull;

import app.util2.JsonUtils;

public class UploadFile {
    /**
     * Backend names. The Tencent adapter passes QCLOUD as the storage name in its success and
     * group-done callbacks.
     */
    public static final String OSS = "oss";
    public static final String QCLOUD = "qcloud";

    public static final String VIDEO = "video";
    public static final String TOPIC = "topic";
    public static final String MATERIAL = "material";
    public static final String GROUP_MATERIAL = "group_material";
    public static final String FEEDBACK = "feedback";
    public static final String USER_PHOTO = "user_photo";
    public static final String IM = "im";
    public static final String GROUP_PHOTO = "group_photo";
    public static final String USER_ICON = "user_icon";
    public static final String GROUP_ICON = "group_icon";
    public static final String OLD_PHOTO = "old_photo";
    public static final String LIVE_PHOTO = "live_photo";
    public static final String LIVE_CERT = "live_cert";
    public static final String LIVE_AUDIO = "live_audio";
    public static final String RENDER = "render";
    public static final String CLOUD_SPACE = "cloudspace";
    public static final String MATTING = "matting";
    public static final String OTHERS = "others";

    public boolean gzip = false;
    /**
     * Defaults to an empty string, not null. The adapter passes it as the source file of the put
     * request.
     */
    public String localPath = "";
    /**
     * Remote object key. In a batch upload, a null path ends the whole group as failed before that
     * file starts.
     */
    public String path;
    public String sign;
    public String secret_id;
    public String secret_key;
    public String token;
    public String bucket;
    public String region;
    public String media_type; // 文件资源类型
    public String storage = QCLOUD;
    public Long length = 0L; // 文件大小, byte
    public String sha1;
    public String md5;
    public String url;
    /**
     * The adapter sends this as the x-cos-meta-md5 object metadata, rather than the md5 field.
     */
    public String etag;
    public String showMsg;
    /**
     * Where the uploaded file is served from (the remote key once the upload finishes); set by
     * CloudAdapter.getSignAndUpload before it reports the result.
     */
    public String serverPath;

    /**
     * Batch uploads store a fraction from 0 to 1 here (bytes done over bytes total), not a
     * percentage.
     */
    public float progress;
    public float base;

    public float duration;//部分文件，表示视频时长
    /** The year summary's upload (YearEndUploadManager): "logo" or "video", and a video's cover and served places. */
    public String fileType;
    public String logoMd5;
    public String logoPath;
    public String logoUrl;
    public String videoPath;
    public String videoUrl;

    public int width;//图片宽度
    public int height;//图片高度

    public FILE_TYPE type;

    public UploadFile() {
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public UploadFile(String path) {
        this.path = path;
    }

    public UploadFile(String path, String localPath) {
        this.path = path;
        this.localPath = localPath;
    }

    public UploadFile(String showMsg, String path, FILE_TYPE type) {
        this.showMsg = showMsg;
        this.path = path;
        this.type = type;
    }


    public UploadFile(String showMsg, String path, FILE_TYPE type, boolean gz) {
        this.showMsg = showMsg;
        this.path = path;
        this.type = type;
        this.gzip = gz;
    }

    @NonNull
    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }

    /**
     * Set only through the three- and four-argument constructors or by direct assignment.
     */
    public enum FILE_TYPE {

        fmtp(),
        sp(),// small pic
        spm(),//small pic mask
        drama(),//剧本
        scbg(),//背景
        scconfig(),//script-config.json
        sclogo(),//logo
        zp(),//作品
        zplogo(),
        song(),
        song15(),
        sb(),
        pz();

    }

}
