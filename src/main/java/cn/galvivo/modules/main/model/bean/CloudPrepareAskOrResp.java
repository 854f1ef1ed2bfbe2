package cn.galvivo.modules.main.model.bean;

import java.util.List;

/**
 * The cloud upload's prepare step (POST /v1/cloud/upload/prepare), asked and answered in one
 * shape: the app sends the work's id (null for a first upload) and the files it holds; the server
 * answers the work id to upload under, the storage to use and the files still to send.
 */
public class CloudPrepareAskOrResp {
    public String work_id;
    public String storage;
    public List<FileCloudBean> file_list;
}
