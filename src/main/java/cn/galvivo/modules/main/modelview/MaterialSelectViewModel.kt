/*
 * Loads one type of media for a selection screen, along with the user's material space capacity,
 * and publishes each through a LiveData that starts its own load on first access. Reading
 * mediaData runs MediaGroupLoader on the given executor. The loader fetches the list from the
 * repository, buckets the items by the day they were modified, sorts the days newest first, and
 * labels today and yesterday. It then posts a flat list of date headers, each followed by its
 * media entries. Reading materialSpace sends a network request on the IO scheduler and sets the
 * result on the main thread.
 */
package cn.galvivo.modules.main.modelview

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.ApiClient
import cn.galvivo.modules.album_new.model.bean.MediaInfo
import cn.galvivo.modules.album_new.model.bean.MediaSelectInfo
import cn.galvivo.modules.main.model.bean.MaterialSpaceBean
import cn.galvivo.modules.main.model.bean.MediaDataItem
import cn.galvivo.modules.main.repository.MediaListProvider
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.DateUtils
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.concurrent.ExecutorService

class MaterialSelectViewModel(
    val repository: MediaListProvider,
    val type: Int,
    private val threadPoolExecutor: ExecutorService
) : ViewModel() {

    /**
     * 相册数据
     */
    val mediaData: MutableLiveData<MutableList<MediaDataItem>> by lazy {
        // The load starts inside the initializer, so the first read of mediaData triggers it, and
        // later reads reuse the same LiveData without reloading.
        MutableLiveData<MutableList<MediaDataItem>>().apply { requestMediaList(this@MaterialSelectViewModel) }
    }

    /**
     * 素材空间容量
     */
    val materialSpace: MutableLiveData<MaterialSpaceBean> by lazy {
        // The first read sends the request once; nothing here sends it again.
        MutableLiveData<MaterialSpaceBean>().apply { requestMaterialSpace(this@MaterialSelectViewModel) }
    }

    companion object {

        private fun requestMaterialSpace(vm: MaterialSelectViewModel) {
            vm.loadMaterialSpace()
        }

        private fun requestMediaList(vm: MaterialSelectViewModel) {
            vm.loadMediaList()
        }

    }

    private fun loadMaterialSpace() {
        ApiClient.getInstance().orCreateApiService
            .getMaterialSpaceInfo(ServerHandler.getCurrentUserId().toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<MaterialSpaceBean>> {
                override fun onSubscribe(d: Disposable) {}

                // Errors are dropped, so materialSpace keeps whatever value it already had, which
                // is none after a failed first load.
                override fun onError(e: Throwable) {}

                override fun onSuccess(t: BaseResponse<MaterialSpaceBean>) {
                    // A response without data leaves the current value unchanged.
                    if (t.data != null) {
                        materialSpace.value = t.data
                    }
                }

            })
    }

    private fun loadMediaList() {
        val runnable = MediaGroupLoader()
        // Grouping runs on the supplied executor instead of the main thread, which is why the
        // result is delivered with postValue.
        threadPoolExecutor.execute(runnable)
    }

    // Groups the media by modification date (newest first) and publishes them as a flat list
    private inner class MediaGroupLoader : Runnable {
        /**
         * A null or empty list posts nothing, so mediaData keeps its earlier value.
         */
        private fun groupByDate(imageInfos: List<MediaInfo>?) {
            if (!imageInfos.isNullOrEmpty()) {
                var todayDate: String? = null
                var yesterdayDate: String? = null


                val selectInfos = mutableListOf<MediaSelectInfo>()
                val map = LinkedHashMap<String, MutableList<MediaInfo>>()

                for (info in imageInfos) {
                    val dateAdd = info.date_modified
                    // A fresh Calendar per item gives today and yesterday as day-of-year and year
                    // pairs, and the same instance is then moved to the item's own time.
                    val instance = Calendar.getInstance()
                    val today = instance.get(Calendar.DAY_OF_YEAR)
                    val thisYear = instance.get(Calendar.YEAR)
                    instance.add(Calendar.DAY_OF_YEAR, -1)
                    val yesterday = instance.get(Calendar.DAY_OF_YEAR)
                    val yesterdayYear = instance.get(Calendar.YEAR)
                    instance.time = dateAdd
                    val curDay = instance.get(Calendar.DAY_OF_YEAR)
                    val curYear = instance.get(Calendar.YEAR)
                    // The bucket key is the day string, so items from the same calendar day share
                    // one group whatever their time.
                    val day = DateUtils.formatDateWithPattern(dateAdd, "yyyy-MM-dd")
                    // If today is day 61, an item on day 61 of this year sets todayDate, and an
                    // item on day 60 sets yesterdayDate.
                    if (thisYear == curYear && today == curDay) {
                        todayDate = day
                    } else {
                        // Yesterday is the day before today, which on 1 January is 31 December.
                        if (yesterdayYear == curYear && yesterday == curDay) {
                            yesterdayDate = day
                        }
                    }

                    var o = map[day]
                    if (o == null) {
                        o = mutableListOf()
                        map[day] = o
                    }

                    o.add(info)
                }

                val toList = map.keys.toMutableList()
                // The yyyy-MM-dd keys have fixed-width fields, so a reversed string comparison
                // puts the later year, month or day first.
                toList.sortWith(Comparator { first, second -> second.compareTo(first) })
                toList.forEachIndexed { index: Int, s: String ->
                    val mediaSelectInfo = MediaSelectInfo()

                    var date = ""
                    // todayDate is set only when some item falls on today, so this label goes to
                    // that one key.
                    if (!TextUtils.isEmpty(todayDate) && TextUtils.equals(s, todayDate)) {
                        date = "今天"
                    } else if (!TextUtils.isEmpty(
                            yesterdayDate
                        )
                        && TextUtils.equals(s, yesterdayDate)
                    ) {
                        date = "昨天"
                    } else {
                        date = s
                    }

                    mediaSelectInfo.date = date
                    val infos = map[s]
                    mediaSelectInfo.mediaInfos = infos
                    // outerPos is the group's index in sorted order and innerPos is the item's
                    // index within its group; for example, the third item of the second-newest
                    // group gets 1 and 2.
                    infos!!.forEachIndexed { index1: Int, mediaInfo: MediaInfo ->
                        mediaInfo.outerPos = index
                        mediaInfo.innerPos = index1
                    }

                    selectInfos.add(mediaSelectInfo)
                }

                flattenSelectInfos(selectInfos)
            }
        }

        private fun flattenSelectInfos(selectInfos: List<MediaSelectInfo>) {
            val data = mutableListOf<MediaDataItem>()

            if (!selectInfos.isNullOrEmpty()) {
                selectInfos.forEach { selectInfo: MediaSelectInfo ->
                    val item = MediaDataItem()
                    // date header
                    item.type = 1
                    item.date = selectInfo.date
                    data.add(item)

                    selectInfo.mediaInfos.forEach { mediaInfo: MediaInfo ->
                        val subItem = MediaDataItem()
                        // media entry
                        subItem.type = 2
                        subItem.mediaInfo = mediaInfo
                        data.add(subItem)
                    }
                }

                // postValue is used because this runs on the executor thread. An empty selection
                // list posts nothing.
                mediaData.postValue(data)
            }
        }

        override fun run() {
            // The repository call blocks the executor thread, not the main thread.
            val mediaList = repository.getMediaList(type)
            groupByDate(mediaList)
        }
    }

}
