/*
 * Carries one String demo_id taken from the constructor argument.
 */
package cn.galvivo.modules.main.model.bean

class CollectionCollectBody(demo_id: String) {
    var demo_id: String = demo_id
}
