package cn.galvivo.modules.main.model.bean;

import java.io.Serializable;

import cn.galvivo.modules.album_new.model.bean.MediaInfo;

/**
 * One row of the material lists (choosing and uploading materials): its kind (type: 0 the upload page's head, 1
 * a date header or the "public" switch row, 2 a photo or video, 3 the foot), the date a header shows, the photo
 * or video itself, and its upload state (needUpload, uploadStatus, and storage, the cloud storage the upload's
 * prepare step named; isSelect, picked in the material picker).
 */
public class MediaDataItem implements Serializable {
    public int type;
    public String date;
    public MediaInfo mediaInfo;
    public boolean needUpload;
    public int uploadStatus;
    public String storage;
    public boolean isSelect;
}
