package cn.galvivo.bean;

import java.util.List;

import cn.galvivo.ormlite.model.HonorList;

/**
 * A work's honours as its honour dialog lists them (GET /cv_video/creation_honor_log/video/{id}/honor_info).
 * No file holds this bean; written from HonorDialogView's callers, which read its honor_list.
 */
public class HonorDialogBean {
    private List<HonorList> honor_list;

    public List<HonorList> getHonor_list() {
        return honor_list;
    }

    public void setHonor_list(List<HonorList> honor_list) {
        this.honor_list = honor_list;
    }
}
