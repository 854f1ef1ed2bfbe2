/*
 * Exposes tag search recommendations as LiveData: getSearchRecommendData forwards a keyword to the
 * repository and routes the result to recommendData, or the error message to errorMsg.
 */
package cn.galvivo.modules.main.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.galvivo.modules.main.model.bean.LabelListBean
import cn.galvivo.modules.main.model.bean.TagRecommendBean
import cn.galvivo.modules.main.repository.TaggingSearchRepository

class TaggingSearchViewModel(private val repository: TaggingSearchRepository) : ViewModel() {
    val searchData by lazy {
        MutableLiveData<LabelListBean>()
    }

    //获取搜索标签推荐的返回
    val recommendData by lazy {
        MutableLiveData<TagRecommendBean>()
    }

    val errorMsg by lazy {
        MutableLiveData<String>()
    }


    //获取推荐的标签列表
    fun getSearchRecommendData(keyword: String) {
        // Each delivered response replaces the previous recommendData value.
        repository.getSearchRecommendData(keyword, {
            recommendData.value = it
        }, {
            errorMsg.value = it
        })
    }
}
