/*
 * Describes one file by storage name, etag, size, path and dimensions, plus a nested result
 * holding a storage name and an upload flag.
 */
package cn.galvivo.modules.material.bean;

/**
 * 上传文件的Bean
 */

public class MRUploadFileBean {

    public String storage;      // 文件上传到七牛存放的空间
    public String file_etag;    // 文件base64
    public long file_size;      // 文件大小
    public String file_path;    // 文件生成的uid
    public int width;
    public int height;

    public static class MRUploadFileResultBean {
        public String storage;
        public boolean upload;
    }
}
