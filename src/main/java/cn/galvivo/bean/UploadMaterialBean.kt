/*
 * Wraps a FileCloudBean list that has no default, so every caller must pass one, even null.
 */
package cn.galvivo.bean

import cn.galvivo.modules.main.model.bean.FileCloudBean

data class UploadMaterialBean(
        var file_list: List<FileCloudBean>?
)
