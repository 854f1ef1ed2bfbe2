/*
 * Deletes one material by id. It wraps the id in a one-element MaterialDeleteBean and sends it to
 * the same group-material delete endpoint that batch deletes use.
 */
package album.presenter

import album.contract.MaterialDeleteContract
import album.contract.MaterialDeleteView
import api.ApiClient
import app.base.mvp.ViewDelegate
import cn.galvivo.modules.material.bean.MaterialDeleteBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MaterialDeletePresenter(view: MaterialDeleteView) : ViewDelegate<MaterialDeleteView>(view), MaterialDeleteContract {
    override fun deleteMaterial(material: Int) {
        val bean = MaterialDeleteBean()
        bean.material_ids.add(material)
        ApiClient.getInstance().apiService.deleteGroupMaterial(bean).enqueue(object : Callback<BaseResponse<EmptyResponse>> {
            override fun onFailure(call: Call<BaseResponse<EmptyResponse>>, t: Throwable) {
            }

            override fun onResponse(call: Call<BaseResponse<EmptyResponse>>, response: Response<BaseResponse<EmptyResponse>>) {
                // The view hears only of success, when state is 200 and data is non-null. Any
                // other response, or a network failure, makes no view call.
                if (response.body()?.state == 200 && response.body()?.data != null) view?.showDeleteSuccess()
            }
        })
    }
}
