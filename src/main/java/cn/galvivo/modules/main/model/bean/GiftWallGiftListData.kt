/*
 * Bundles required, non-null gift wall data; toString prints it as Data and omits doer_data and
 * older_route.
 */
package cn.galvivo.modules.main.model.bean

data class GiftWallGiftListData(
    val doer_data: DoerData,
    val older_route: OlderRoute,
    val old_url: String,
    val rankings: List<Ranking>,
    val video_data: VideoData
) {


    override fun toString(): String {
        return "Data(old_url='$old_url', rankings=$rankings, video_data=$video_data)"
    }
}
