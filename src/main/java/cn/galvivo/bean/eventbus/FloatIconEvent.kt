package cn.galvivo.bean.eventbus

import cn.galvivo.bean.MainHotActivityEntity

/**
 * 首页 浮动领会员的view方法
 */
class FloatIconEvent(var floatBean: MainHotActivityEntity?)
