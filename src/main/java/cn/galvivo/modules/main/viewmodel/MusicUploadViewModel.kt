/*
 * Turns a music upload flow into LiveData events for an observing screen: each method calls one
 * MusicUploadRepository operation and routes its success or failure callback into a matching
 * lazily created LiveData. Uploading runs in stages: clipsMusic wraps the clipped result in a
 * MaterialPrepareList for prepareUpload, which prepares the list, publishes the returned storage,
 * then uploads one file while reporting progress, failure and success. Fetching details,
 * publishing and submitting labels are each a single call. errorMsg is shared by most methods, so
 * its value alone does not tell which call failed.
 */
package cn.galvivo.modules.main.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.galvivo.bean.MaterialPublishInfo
import cn.galvivo.bean.MusicNetBeanResponse
import cn.galvivo.modules.main.model.bean.MaterialPrepareList
import cn.galvivo.modules.main.model.bean.MusicLabelInfo
import cn.galvivo.modules.main.repository.MusicUploadRepository
import cn.galvivo.modules.main.utils.VideoCloudUtil
import cn.galvivo.modules.short_film.bean.synergism.MaterialItemDetailInfo
import cn.galvivo.util.ValidationUtils

class MusicUploadViewModel(private val uploadRepository: MusicUploadRepository) : ViewModel() {
    //错误回调
    val errorMsg by lazy {
        MutableLiveData<String>()
    }

    //获取素材详情
    val taggingData by lazy {
        MutableLiveData<MaterialItemDetailInfo>()
    }

    //发布成功回调
    val publishSuccess by lazy {
        MutableLiveData<String>()
    }

    //上传进度
    val progressData by lazy {
        MutableLiveData<Int>()
    }

    //上传失败
    val uploadFailData by lazy {
        MutableLiveData<String>()
    }

    //上传成功
    val uploadSuccessData by lazy {
        MutableLiveData<String>()
    }

    //上传开始
    val uploadStartData by lazy {
        MutableLiveData<String>()
    }

    //标签栏返回数据
    val labelData by lazy {
        MutableLiveData<String>()
    }

    //接收当前的储存空间
    val storage by lazy {
        MutableLiveData<String>()
    }

    //获取素材详情
    fun getMusicDetail(code: String, source: String) {
        // Success fills taggingData and failure fills errorMsg, both through value rather than
        // postValue.
        uploadRepository.getMaterialDetail(code, source, {
            taggingData.value = it
        }, {
            errorMsg.value = it
        })
    }

    //准备数据并上传到服务器
    fun prepareUpload(uploadList: MaterialPrepareList) {
        uploadRepository.prepareUploadMusic(uploadList, {
            // A null or empty file_list skips the upload and reports success at once.
            if (ValidationUtils.isCollectionNotEmpty(it?.file_list)) {
                storage.postValue(it?.storage)
                //这里需要兼容拿到的是一个上传列表的数据
                val absolutePath = it?.file_list?.get(0)?.absolute_path ?: ""
                // This local hides the storage LiveData property for the rest of the block.
                val storage = it?.storage ?: ""
                // Progress, failure and success are sent with postValue, so they reach observers
                // asynchronously. A failure sets both errorMsg and uploadFailData to the same
                // text.
                uploadRepository.uploadVideo(absolutePath, storage, {
                    //刷新当前的进度
                    progressData.postValue(it)
                }, {
                    errorMsg.postValue("上传失败")
                    uploadFailData.postValue("上传失败")
                }, {
                    uploadSuccessData.postValue("上传成功")
                })

                // The start signal is set only after the upload call has been issued.
                uploadStartData.value = "开始"
            } else {
                //没有待上传的文件，直接视为上传成功
                uploadSuccessData.value = "上传成功"
            }
        }, {
            // A preparation failure sends the repository message to errorMsg and a fixed failure
            // text to uploadFailData.
            errorMsg.value = it
            uploadFailData.value = "上传失败"

        })
    }

    //发布当前的音乐素材
    fun publishMusicMaterial(info: MaterialPublishInfo) {
        uploadRepository.publishMusicMaterial(info, {
            publishSuccess.value = it
        }, {
            errorMsg.value = it
            // The same message also goes to uploadFailData, so upload-failure observers react to
            // publish failures too.
            uploadFailData.value = it
        })
    }

    //裁剪音乐
    fun clipsMusic(bean: MusicNetBeanResponse.MusicBean) {
        uploadRepository.clipsMusic(bean) {
            //获取源文件
            val fileList = VideoCloudUtil.prepareMusicMaterials(it)
            val maList = MaterialPrepareList().apply {
                this.file_list = fileList
            }
            //构建准备上传数据
            prepareUpload(maList)
        }
    }

    //提交标签信息
    fun submitLabel(labelInfo: MusicLabelInfo) {
        uploadRepository.submitMusicLabel(labelInfo, {
            // Success sends a fixed confirmation text and ignores the callback's own value.
            labelData.value = "提交成功"
        }, { msg ->
            errorMsg.value = msg
        })
    }
}
