/*
 * Serializable wrapper holding one material item under material_detail.
 */
package cn.galvivo.modules.short_film.bean.synergism;

import java.io.Serializable;

public class MaterialItemDetailInfo implements Serializable {

    public MaterialSquareInfo.MaterialItem material_detail;
}
