/*
 * Declares an empty class with no fields, so its instances carry no data.
 */
package cn.galvivo.modules.im.model.bean

class MaterialUpLoadEvent
