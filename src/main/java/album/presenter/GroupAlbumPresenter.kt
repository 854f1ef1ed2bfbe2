/*
 * Fetches one page of a group's albums in the background with Retrofit and passes the result to
 * the view held by ViewDelegate. The view is looked up only when the response arrives, so it may
 * be null by then.
 */
package album.presenter

import album.contract.GroupAlbumContract
import album.contract.GroupAlbumView
import api.ApiClient
import app.base.mvp.ViewDelegate
import cn.galvivo.modules.material.bean.GroupPhotoAlbumBean
import cn.galvivo.network.bean.BaseResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GroupAlbumPresenter(view: GroupAlbumView) : ViewDelegate<GroupAlbumView>(view), GroupAlbumContract {
    override fun loadGroupAlbums(grouId: String, page: Int) {
        ApiClient.getInstance().apiService.getGroupAlbumsByKind(grouId, "all", page).enqueue(object : Callback<BaseResponse<GroupPhotoAlbumBean>> {
            override fun onFailure(call: Call<BaseResponse<GroupPhotoAlbumBean>>, t: Throwable) {
            }

            override fun onResponse(call: Call<BaseResponse<GroupPhotoAlbumBean>>, response: Response<BaseResponse<GroupPhotoAlbumBean>>) {
                // showAlbum runs only when the HTTP code is 200 and the body, its data and its
                // albums are all non-null. Any other response, or a network failure, leaves the
                // view untouched.
                if (response.code() == 200 && response.body() != null && response.body()!!.data != null
                        && response.body()!!.data.albums != null)
                    view?.showAlbum(response.body()!!.data)
            }
        })
    }

}
