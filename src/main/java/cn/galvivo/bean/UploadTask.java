package cn.galvivo.bean;

import cn.galvivo.consts.PathConsts;

/**
 * One file upload to the cloud store (CloudAdapter): the object key it goes to, the local file,
 * the content etag that the store's answer must repeat, and the upload token the server signs for
 * the key.
 */
public class UploadTask {
    public String key;
    public String etag;
    public String token;
    private String filePath;

    /** The local file: the one set, else the key's place under PathConsts.BASE_DIR. */
    public String getFilePath() {
        if (filePath == null || filePath.isEmpty()) {
            return PathConsts.BASE_DIR + key;
        }
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
