/*
 * Turns tagging repository callbacks into LiveData: getTaggingData fills taggingData, submitData
 * fills the property of the same name, and both send failures to errorMsg.
 */
package cn.galvivo.modules.main.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.galvivo.modules.main.model.bean.LabelsInfo
import cn.galvivo.modules.main.repository.MaterialTaggingRepository
import cn.galvivo.modules.short_film.bean.synergism.MaterialItemDetailInfo

class MaterialTaggingViewModel(private val repository: MaterialTaggingRepository) : ViewModel() {

    /**
     * This property shares its name with the submitData function, and Kotlin tells them apart
     * because one is read and the other is called.
     */
    val submitData by lazy {
        MutableLiveData<String>()
    }

    val errorMsg by lazy {
        MutableLiveData<String>()
    }

    val taggingData by lazy {
        MutableLiveData<MaterialItemDetailInfo>()
    }

    /**
     * The callbacks assign value, which LiveData accepts only on the main thread.
     */
    fun getTaggingData(code: String, place: String){
        repository.getTaggingData(code, place, callBack = {
            taggingData.value = it
        }, errorCallback = {
            errorMsg.value = it
        })
    }

    fun submitData(labelsInfo: LabelsInfo){
        repository.submitInfo(labelsInfo, callBack = {
            submitData.value = it
        }, errorCallback = {
            errorMsg.value = it
        })
    }

}
