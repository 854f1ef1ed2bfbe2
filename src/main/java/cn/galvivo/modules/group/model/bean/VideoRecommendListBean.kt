/*
 * Wraps a nullable list of recommendations, which each caller must pass explicitly.
 */
package cn.galvivo.modules.group.model.bean

data class VideoRecommendListBean(
    var list: List<VideoRecommendBean>?
)
