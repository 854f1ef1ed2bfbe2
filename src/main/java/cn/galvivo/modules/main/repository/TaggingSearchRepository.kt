/*
 * Fetches drop-down label recommendations for a search keyword on the IO scheduler and hands the
 * result to the caller's callbacks on the main thread.
 */
package cn.galvivo.modules.main.repository

import android.annotation.SuppressLint
import api.ApiClient
import cn.galvivo.modules.main.model.bean.TagRecommendBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TaggingSearchRepository  : TaggingRepository{

    @SuppressLint("CheckResult")
    fun getSearchRecommendData(keyword:String,callBack: (TagRecommendBean) -> Unit, errorCallBack: (String) -> Unit){
        ApiClient.getInstance().orCreateApiService.getDownDropSearchLabel(keyword).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(
            {
                // A 200 state with null data calls neither callback; any other state passes the
                // server message, or an empty string when that message is null.
                if (it.state == 200) {
                    it.data?.let { its ->
                        callBack(its)
                    }
                } else {
                    errorCallBack(it.msg ?: "")
                }
            },{
                // A failed request reports a fixed message and drops the throwable's details.
                errorCallBack("网络异常")
            }
        )

    }
}
