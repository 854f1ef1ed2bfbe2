/*
 * Message event for a change to a material square item's favourite state, carrying the item
 * reference as passed in and the new fave flag.
 */
package cn.galvivo.modules.short_film.event;

import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo;
import cn.galvivo.utils.event.EventBusMessage;

/**
 * 素材库  收藏项状态改变事件
 */

public class MaterialfaveStateChangedEvent extends EventBusMessage {

    public MaterialSquareInfo.MaterialItem material;
    public boolean fave;

    public MaterialfaveStateChangedEvent(String msg, MaterialSquareInfo.MaterialItem material, boolean fave) {
        super(msg);
        this.material = material;
        this.fave = fave;
    }
}
