/*
 * Declares a stateless class; receivers can tell it apart only by type.
 */
package cn.galvivo.bean.eventbus

class HotVideoEvent//编辑或者删除
