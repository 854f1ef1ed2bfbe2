package cn.galvivo.modules.main.model.bean

/**
 * A medal as /v2/medal/{id}/info answers it for one user: what it is and whether that user owns
 * it.
 */
class MedalDetailInfoRes {
    var medal_id: Int = 0
    var name: String = ""
    var desc: String = ""
    var logo_url: String = ""
    var owned: Boolean = false
}
