/*
 * Runs an album screen's network work: it loads album detail, deletes a feed and deletes a batch
 * of materials. Each is an asynchronous Retrofit call whose result goes to the view from
 * ViewDelegate. Success is judged by the state field in the response body being 200, not by the
 * HTTP code. A successful material delete also removes those materials from the selection that
 * MaterialSelection holds, so the selection matches the server. A feed delete reports both to the
 * caller's TaskCallback and to the view.
 */
package album.presenter

import album.contract.AlbumPresenterContract
import album.contract.AlbumView
import material.MaterialSelection
import api.ApiClient
import app.base.mvp.ViewDelegate
import cn.galvivo.modules.material.bean.DeleteFeedBean
import cn.galvivo.modules.material.bean.MaterialDeleteBean
import cn.galvivo.modules.material.bean.PhotoAlbumDetialBean
import cn.galvivo.modules.material.bean.PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import material.album.TaskCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MaterialAlbumPresenter(view: AlbumView) : ViewDelegate<AlbumView>(view), AlbumPresenterContract {
    override fun loadAlbum(albumId: Int, w: Int, h: Int, isOwner: Boolean, upLoaderId: String) {
        val apiService = ApiClient.getInstance().apiService
        // The width and height are sent with the album id and uploader id.
        apiService.getPhotoAlbumDetail(albumId, upLoaderId, w, h).enqueue(object : Callback<BaseResponse<PhotoAlbumDetialBean>> {
            override fun onFailure(call: Call<BaseResponse<PhotoAlbumDetialBean>>, t: Throwable) {
                view?.showAlbumError()
            }

            override fun onResponse(call: Call<BaseResponse<PhotoAlbumDetialBean>>, response: Response<BaseResponse<PhotoAlbumDetialBean>>) {
                // A null body, a state other than 200 or null data all lead to showAlbumError, the
                // same call a network failure makes.
                if (response.body()?.state == 200 && response.body()?.data != null) {
                    // isOwner is not sent in the request. It is only passed on to the view along
                    // with the returned data.
                    view?.showAlbumData(response.body()!!.data, isOwner)
                } else {
                    view?.showAlbumError()
                }
            }
        })
    }

    override fun deleteFeed(bean: DeleteFeedBean, listener: TaskCallback) {
        val apiService = ApiClient.getInstance().apiService
        apiService.deleteFeed(bean).enqueue(DeleteFeedCallback(listener, this))
    }

    override fun deleteMaterials(list: MutableList<MaterialsBean>) {
        // The ids are copied in list order and duplicates are kept. An empty list still sends a
        // request, with no ids in it.
        val bean = MaterialDeleteBean()
        for (material in list) {
            bean.material_ids.add(material.material_id)
        }
        val apiService = ApiClient.getInstance().apiService
        apiService.deleteGroupMaterial(bean).enqueue(object : Callback<BaseResponse<EmptyResponse>> {
            override fun onFailure(call: Call<BaseResponse<EmptyResponse>>, t: Throwable) {
                view?.showDeleteResultFail()
            }

            override fun onResponse(call: Call<BaseResponse<EmptyResponse>>, response: Response<BaseResponse<EmptyResponse>>) {
                // This check needs non-null data as well as state 200, while DeleteFeedCallback
                // checks the state only.
                if (response.body()?.state == 200 && response.body()?.data != null) {
                    // Drop the deleted materials from the shared list
                    MaterialSelection.getSelectedMaterials().removeAll(list)
                    // The caller's list is not changed; only the shared selection loses those
                    // elements, matched by MaterialsBean equality.
                    view?.showDeleteMaterialSuccess()
                } else {
                    view?.showDeleteResultFail()
                }
            }
        })
    }

    /**
     * Named callback for deleteFeed. It keeps the presenter so it can reach that presenter's
     * current view when the response comes back.
     */
    class DeleteFeedCallback : Callback<BaseResponse<EmptyResponse>> {
        val listener: TaskCallback
        val presenter: MaterialAlbumPresenter

        constructor(listener: TaskCallback, presenter: MaterialAlbumPresenter) {
            this.listener = listener
            this.presenter = presenter
        }

        override fun onFailure(call: Call<BaseResponse<EmptyResponse>>, t: Throwable) {
            listener.fail()
        }

        override fun onResponse(call: Call<BaseResponse<EmptyResponse>>, response: Response<BaseResponse<EmptyResponse>>) {
            // Only state is checked here. On success the view is told before listener.success
            // runs.
            if (response.body()?.state == 200) {
                presenter.view?.showDeleteResultSuccess()
                listener.success()
            } else {
                listener.fail()
            }
        }
    }
}
