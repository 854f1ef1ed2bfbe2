/*
 * Carries a single MRSpaceMaterialBean in a public field set at construction.
 */
package cn.galvivo.modules.material.bean;

/**
 * 素材库下载事件
 */

public class MRSingleDownloadEvent {

    public MRSpaceMaterialBean bean;

    public MRSingleDownloadEvent(MRSpaceMaterialBean bean) {
        this.bean = bean;
    }
}
