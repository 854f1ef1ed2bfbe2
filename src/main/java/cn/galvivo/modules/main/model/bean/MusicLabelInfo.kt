package cn.galvivo.modules.main.model.bean

/**
 * desc：music_label_info
 */
data class MusicLabelInfo(
    var material_id: Long = 0,

    //音频标题
    var title: String ? = null,

    //音频类型
    var music_type: Int = 0

)
