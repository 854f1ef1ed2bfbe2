package cn.galvivo.bean.eventbus

import cn.galvivo.modules.im.model.bean.RateGuideInfo
import cn.galvivo.utils.event.EventBusMessage

/**
 * 版本评分getui
 */
class RateDlgPopEvent(message: String?, var rateInfo: RateGuideInfo) : EventBusMessage(message)
