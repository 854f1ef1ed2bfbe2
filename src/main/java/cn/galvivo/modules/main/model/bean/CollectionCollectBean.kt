package cn.galvivo.modules.main.model.bean

/**
 * The answer to collecting a template demo (ApiService.collectTemplate): status 1 when the demo is
 * now collected by the user, 0 when it is not (a second collect takes it back).
 */
data class CollectionCollectBean(
    var status: Int = 0
)
