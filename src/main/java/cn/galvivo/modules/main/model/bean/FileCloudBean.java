package cn.galvivo.modules.main.model.bean;

/**
 * A local file to put in the user's cloud materials: its path on the device, its MD5, its size,
 * and the storage path it is uploaded to.
 */
public class FileCloudBean {
    public String path;
    public String absolute_path;
    public String etag;
    public long file_size;
    // The work the file belongs to and the key the upload answered (the upload queue)
    public String work_id;
    public String serverPath;
}
