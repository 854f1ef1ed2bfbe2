/*
 * Picks up to three groups of local camera photos for quick video creation and chooses a cover
 * photo. On first access the object starts a background query that groups photos by day and drops
 * shots taken almost at once. It measures each image with ImageHasher, removes dark, flat or
 * near-duplicate shots, and merges short neighbouring days when together they reach
 * limitSizePhoto. Each chosen group is sorted, trimmed to its last limitSizePhoto photos and
 * stored in mSelectMediaList, and then SelectLocalPhotoEvent is posted. Callers read the groups
 * through getPhotos, which first drops groups already tied to a video, and pickCoverPhoto scores
 * faces in the first group to set mCurrentCover.
 */
package cn.galvivo.modules.album_new.presenter

import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.FaceDetector
import analytics2.StatUtil
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.album_new.model.bean.MediaInfo
import cn.galvivo.modules.album_new.model.msgevent.SelectLocalPhotoEvent
import cn.galvivo.modules.album_new.util.GPSUtils
import cn.galvivo.modules.main.model.bean.MainHotLocalPhotoItemBean
import cn.galvivo.util.AppUtil
import cn.galvivo.util.DateUtils
import cn.galvivo.util.EmptyCheckUtil
import cn.galvivo.util.LogUtil
import app.draft.ImageHasher
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.json.JSONException
import org.json.JSONObject
import java.util.Random
import java.util.TreeMap
import java.util.TreeSet

object ChoosePhotoPresenter {
    var isActive = false
    /**
     * Set only at the end of the background query; once it is true, newQueryPhotos returns at
     * once.
     */
    private var queryDone = false
    /**
     * Photos of the first group, set by pickCoverPhoto.
     */
    var mediaInfoList: ArrayList<MediaInfo>? = null
    /**
     * Last result of pickCoverPhoto, returned by getFaceResult; stays null until a cover has been
     * picked.
     */
    var mCurrentCover: PhotoFaceScore? = null
    val TAG = "ChoosePhotoPresenter"
    /**
     * Stays -1 until setPosition stores a position.
     */
    var pendingIndex = -1
    /**
     * Minimum and final size of a group; the background query reads it again on each pass, so a
     * change made while it runs affects the dates still to come.
     */
    var limitSizePhoto = 6
    /**
     * Chosen groups, appended on the background thread and pruned in place by removeVideoGroups;
     * the query adds at most three.
     */
    private val mSelectMediaList: ArrayList<MainHotLocalPhotoItemBean> = ArrayList()
    /**
     * When false, the background query calls pickCoverPhoto itself as soon as the groups are
     * ready.
     */
    var enabled = true
    /** Set once a quick-create video is being shared (QuickCreateSharePresenter). */
    var isSelectionDirty = false

    /**
     * Cover candidate holding a face count, an image path and a display title.
     */
    class PhotoFaceScore : Comparable<PhotoFaceScore> {
        var faceCount: Int = 0
        var imagePath: String = ""
        var title: String = ""

        override operator fun compareTo(other: PhotoFaceScore): Int {
            // Descending by faceCount: for 3 faces against 1, 1 - 3 = -2, so the photo with more
            // faces sorts first.
            return other.faceCount - this.faceCount
        }
    }

    init {
        // Kotlin runs this on first access to the object, so touching any member starts the photo
        // query.
        newQueryPhotos()
    }

    /**
     * describe:根据方向排序，方向相同时按均衡化后的灰度方差排序
     */
    private fun sortByOrientation(photoList: ArrayList<MediaInfo>) {
        // Portraits (orientation 0) come before landscape or square photos (1), and ties go by
        // ascending equalized gray variance. The caller keeps the tail, so 4 portraits and 5
        // landscapes with a limit of 6 yield all 5 landscapes plus the portrait with the highest
        // variance.
        photoList.sortWith(Comparator { o1, o2 ->
            if (o1.orientation - o2.orientation != 0) {
                return@Comparator o1.orientation - o2.orientation
            } else {
                return@Comparator o1.equa_gray_distribution_var.compareTo(o2.equa_gray_distribution_var)
            }
        })
    }

    /**
     * describe:筛选，留下最好的照片
     * 先去掉拍摄时间过近的照片，然后每张照片和已选照片对比，如果结构相似，则只保留blur值较大的一张
     */
    private fun filterPhotoList(photoList: ArrayList<MediaInfo>) {
        // Order matters: the stats must be computed before selectUniquePhotos reads gray_py, blur,
        // dhash and the variances.
        val sourcePhotoList =  filterByDate(photoList)
        //计算图像的一些属性
        computeImageStats(sourcePhotoList);
        val list = selectUniquePhotos(sourcePhotoList);
        // The caller's list is refilled in place, so the grouped map entry now holds the filtered
        // photos.
        photoList.clear()
        photoList.addAll(list)

        LogUtil.d(TAG, "photoList.size = " + photoList.size)
    }

    /**
     * describe:去掉拍摄时间相差不到1秒的照片，其余保持原有顺序
     */
    private fun filterByDate(photoList: ArrayList<MediaInfo>): Set<MediaInfo> {
        // A photo within 1000 ms of an element it is compared with counts as equal and is not
        // added; otherwise it is placed after that element, so iteration follows the input order.
        val set = TreeSet<MediaInfo>(Comparator { o1, o2 ->
            if (Math.abs(o1.date_modified.time.minus(o2.date_modified.time)) < 1000) {
                return@Comparator 0   //表示同时拍摄
            } else {
                return@Comparator 1   //保持原有顺序
            }
        })
        set.addAll(photoList)
        return set
    }

    /**
     * describe:
     * 过滤掉过暗和灰度方差异常的照片，结构相似的照片只保留一张
     */
    private fun selectUniquePhotos(sourcePhotoList: Set<MediaInfo>): ArrayList<MediaInfo> {
        //过滤后的放到这里
        val targetMediaInfoList = ArrayList<MediaInfo>()
        for (photo in sourcePhotoList) {
            //过滤掉过暗和灰度方差过小或过大的图片
            if (photo.gray_py < 25 || photo.gray_distribution_var < 1000 || photo.gray_distribution_var > 1000000) {
                continue
            }
            //把合适的图片放在targetMediaInfoList中
            if (targetMediaInfoList.isEmpty()) {
                targetMediaInfoList.add(photo)
                continue
            }
            //和已选的照片比较之后再选择是否加入
            var hashSimilar = false
            val iterator = targetMediaInfoList.iterator()
            while (iterator.hasNext()) {
                val hashedPhotoInfo = iterator.next()
                val hashDistance = ImageHasher.hammingDistance(hashedPhotoInfo.dhash, photo.dhash)
                // A distance under 5 bits counts as the same scene; because of the break, only the
                // first similar kept photo is checked.
                if (hashDistance < 5) {
                    //如果是相似图片，且图片的模糊度小于当前图片，则删除
                    if (hashedPhotoInfo.blur < photo.blur) {
                        iterator.remove()
                        targetMediaInfoList.add(photo)
                    }
                    hashSimilar = true
                    // The loop breaks right after the list changes, so the iterator is never
                    // advanced after add.
                    break
                }
            }
            if (!hashSimilar) {
                targetMediaInfoList.add(photo)
            }
        }
        return targetMediaInfoList
    }

    /**
     * Writes the measurements onto each photo in place; selectUniquePhotos and sortByOrientation
     * read them later.
     */
    private fun computeImageStats(sourcePhotoList: Set<MediaInfo>) {
        for (photo in sourcePhotoList) {
            try {
                // Despite its name this is an Options object, reused for both the bounds pass and
                // the real decode.
                var bitmap = BitmapFactory.Options()
                //inJustDecodeBounds为true，不会解析图片本身，只会得到图片的边界信息
                bitmap.inJustDecodeBounds = true
                bitmap.inSampleSize = 1
                // In bounds-only mode no pixels are decoded; only outWidth and outHeight matter
                // here.
                val decodeFile = BitmapFactory.decodeFile(photo.imagePath, bitmap)
                // A failed bounds decode leaves -1 in the size fields, and the photo's stats are
                // then left untouched.
                if (bitmap.outWidth != -1 && bitmap.outHeight != -1) {
                    //根据图片的宽度和高度着照片方向
                    
                    photo.orientation = computeOrientation(photo, bitmap)
                    //计算合适的缩放尺寸
                    bitmap.inSampleSize = calculateSampleSize(bitmap)
                    //这个属性为true后BitmapFactory.decodeFile()方法将返回一个空的对象，但是bitmap中的宽度和高度将被设置
                    bitmap.inJustDecodeBounds = false
                    if (decodeFile != null && !decodeFile.isRecycled) {
                        decodeFile.recycle()
                    }
                    // The second decode uses the sample size and loads a reduced bitmap for the
                    // measurements.
                    val resizedBitmap = BitmapFactory.decodeFile(photo.imagePath, bitmap)
                    //计算亮度、模糊度、哈希和灰度方差
                    val hasher = ImageHasher(resizedBitmap)
                    photo.gray_py = hasher.meanBrightness()
                    photo.blur = hasher.getEdgeScore()
                    photo.dhash = hasher.getHash()
                    photo.gray_distribution_var = hasher.getHistogramVariance()
                    photo.equa_gray_distribution_var = hasher.getEqualizedVariance()
                    if (resizedBitmap != null && !resizedBitmap.isRecycled) {
                        resizedBitmap.recycle()
                    }

                }
            } catch (e: Exception) {
                // A failure on one photo is logged and the loop moves on; that photo keeps
                // whatever stat values it already had.
                LogUtil.e(e)
            }

        }
    }


    private fun calculateSampleSize(options: BitmapFactory.Options): Int {
        val width = options.outWidth.toDouble()
        val height = options.outHeight.toDouble()
        //按短边把图片缩放到360左右
        val v = Math.min(Math.floor(width / 360), Math.floor(height / 360)).toInt()
        return Math.max(v, 1)
    }

    private fun computeOrientation(photoInfo: MediaInfo, options: BitmapFactory.Options): Int {
        photoInfo.width = options.outWidth
        photoInfo.height = options.outHeight
        // Also stores the decoded size on the photo; 0 means portrait and 1 means landscape or
        // square.
        return if (photoInfo.width < photoInfo.height) 0 else 1
    }

    /**
     * describe:后台查询图片，按日期分组，最多选出3组照片数量达到limitSizePhoto的分组
     */
    private fun newQueryPhotos() {
        // Prevents a repeat run only after an earlier query has completed.
        if (queryDone) return
        // The work runs on a background thread through Anko doAsync.
        doAsync {
            LogUtil.d(TAG, "newQueryPhotos")
            // Candidate subtitles; one is chosen at random for each saved group.
            val sentences: TypedArray? = MyApplication.getAppContext().resources
                    ?.obtainTypedArray(R.array.main_hot_local_photo_text_suggest)
            val mMediaInfo = AlbumMediaLoader.getInstance().cameraImages
            //按照时间维度来划分
            val targetMap = groupMediaByDate(mMediaInfo)
            val dateMap = HashMap<String, Int>()
            //target是满足条件的图片
            var targetMediaInfoList: ArrayList<MediaInfo>? = null
            //temp是未满足条件的图片
            var tempPhotoList: ArrayList<MediaInfo>? = null
            var photoCount = 0
            var tempDate = ""

            // Dates come in the order groupMediaByDate first saw them, which follows the loader's
            // order.
            for (strDate in targetMap.keys) {
                LogUtil.d(TAG, "newQueryPhotos LIMIT_SIZE_PHOTO = " + limitSizePhoto)
                val photoList = targetMap[strDate]
                if (photoList != null) {
                    filterPhotoList(photoList)
                    // A day that still has enough photos after filtering becomes a group on its
                    // own and discards any pending short day.
                    if (photoList.size >= limitSizePhoto) {
                        //对于满足条件的，记录分组设置
                        targetMediaInfoList = photoList
                        tempDate = ""
                        tempPhotoList = null
                        //记录分组日期和数量，之后打点用
                        dateMap[strDate] = photoList.size
                    } else {
                        //对于未满足条件的，尝试和之前的进行组合来达到limitSizePhoto
                        if (tempPhotoList != null && tempPhotoList.size > 0 && photoList.size > 0) {
                            //两个相隔2天内
                            val day = Math.abs(tempPhotoList[tempPhotoList.size -1].date_modified.time - photoList[0].date_modified.time)
                            // 1 * 48 * 60 * 60 * 1000 = 172800000 ms, or 48 hours, which fits in
                            // an Int.
                            if (day < (1 * 48 * 60 * 60 * 1000) && tempPhotoList.size + photoList.size >= limitSizePhoto) {
                                targetMediaInfoList = ArrayList()
                                targetMediaInfoList.addAll(tempPhotoList)
                                targetMediaInfoList.addAll(photoList)
                                //记录分组日期和数量，之后打点用
                                dateMap[strDate] = targetMediaInfoList.size
                                dateMap[tempDate] = tempPhotoList.size
                                tempPhotoList = null
                                tempDate = ""
                            } else {
                                // Otherwise this day replaces the pending one, so only the latest
                                // short day can be merged next.
                                tempPhotoList = photoList
                                targetMediaInfoList = null
                                tempDate = strDate
                            }
                        } else {
                            tempPhotoList = photoList
                            targetMediaInfoList = null
                            tempDate = strDate
                        }
                    }
                } else {
                    targetMediaInfoList = null
                }
                LogUtil.d(TAG, "tempPhotoList size = " + if (tempPhotoList != null) tempPhotoList.size else 0)
                logPhotoList(tempPhotoList)
                LogUtil.d(TAG, "targetMediaInfoList size = " + if (targetMediaInfoList != null) targetMediaInfoList.size else 0)
                logPhotoList(targetMediaInfoList)
                //最终选中的图片
                if (targetMediaInfoList != null && targetMediaInfoList.size >= limitSizePhoto) {
                    sortByOrientation(targetMediaInfoList)
                    //排序完成后取最后limitSizePhoto张照片
                    val size = targetMediaInfoList.size
                    // Keeps the tail after sorting, so landscape photos with the highest equalized
                    // variance are preferred; 7 photos are trimmed to 6, for example.
                    val subList = targetMediaInfoList.subList(size - limitSizePhoto, size)
                    targetMediaInfoList = ArrayList(subList)
                    //设置标题等信息
                    val date = DateUtils.parseDate(strDate, "yyyy-MM-dd")

                    var dateStr = DateUtils.formatDateWithPattern(date, "MM月dd日")
                    // Strips only a leading zero of the month: 03月05日 becomes 3月05日.
                    if (dateStr.startsWith("0")) {
                        dateStr = dateStr.substring(1)
                    }

                    // The group's first photo after sorting and trimming supplies both the
                    // location and the cover path.
                    val address = GPSUtils.reverseGeocode(targetMediaInfoList[0].latitude, targetMediaInfoList[0].longitude)
                    //打点
                    val stringObjectHashMap = HashMap<String, String>()
                    stringObjectHashMap["date"] = strDate
                    stringObjectHashMap["photo_count"] = targetMediaInfoList.size.toString() + ""
                    photoCount += targetMediaInfoList.size
                    StatUtil.onEvent(52011012, stringObjectHashMap)
                    //保存满足条件的图片
                    mSelectMediaList.add(MainHotLocalPhotoItemBean(if (EmptyCheckUtil.isStringNotEmpty(address)) address else dateStr,
                            sentences?.getString(Random().nextInt(sentences!!.length()))?:"",
                            targetMediaInfoList[0].imagePath, AppUtil.getUUID(),
                            targetMediaInfoList, date.time, address))
                }

                // Each pass adds at most one group, so the loop stops with exactly three groups
                // once three are saved.
                if (mSelectMediaList.size >= 3) {
                    break
                    //仅选3组有效照片
                }
            }
            sentences?.recycle()
            // Set after all groups are stored; from then on newQueryPhotos returns at once.
            queryDone = true
            // When the row is disabled, the cover is chosen here on the background thread from the
            // first group.
            if (!enabled) {
                pickCoverPhoto(mSelectMediaList)
            }
            // STAT
            val statParam = JSONObject()
            try {
                statParam.put("photo_count", photoCount)
                statParam.put("group", mSelectMediaList.size)
                // date_count maps each standalone or merged date to its photo count before
                // trimming; a merged current day records the combined count.
                statParam.put("date_count", JSONObject(dateMap as Map<*, *>))
                StatUtil.onEvent(52011013, statParam)
            } catch (e: JSONException) {
                LogUtil.e(e)
            }

            //通知UI
            EventBus.getDefault().post(SelectLocalPhotoEvent(""))
        }
    }


    /**
     * describe:按照时间维度将照片分组
     */
    private fun groupMediaByDate(imageList: List<MediaInfo>): Map<String, ArrayList<MediaInfo>> {
        // LinkedHashMap keeps days in first-seen order; keys are the yyyy-MM-dd of date_modified,
        // so photos of one calendar day share a list.
        val map = LinkedHashMap<String, ArrayList<MediaInfo>>()
        var sameDayList: ArrayList<MediaInfo>?
        for (photoInfo in imageList) {
            val mediaInfo = photoInfo
            val date = DateUtils.formatDateWithPattern(photoInfo.date_modified, "yyyy-MM-dd")
            sameDayList = map[date]
            if (sameDayList == null) {
                sameDayList = ArrayList()
                map[date] = sameDayList
            }
            sameDayList.add(mediaInfo)
        }
        return map
    }

    /**
     * describe: 打印照片关键信息
     */
    private fun logPhotoList(targetMediaInfoList: ArrayList<MediaInfo>?) {
        if (targetMediaInfoList == null)
            return
        for (info in targetMediaInfoList) {
            LogUtil.d(TAG, "path = " + info.imagePath
                    + " date = " + DateUtils.formatDateWithPattern(info.date_modified, "yyyy-MM-dd"))
        }
    }

    /**
     * describe: 去掉已经生成视频的分组后返回选中的照片分组
     */
    fun removeVideoGroups(): ArrayList<MainHotLocalPhotoItemBean> {
        // Removes groups in place and returns the shared list itself, so every call to getPhotos
        // prunes mSelectMediaList.
        val iterator = mSelectMediaList.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            // A group counts as used when its data has a non-null video_id; a group with null data
            // is kept.
            if (item.data?.video_id != null) {
                iterator.remove()
            }
        }
        return mSelectMediaList
    }


    private fun findMostFacesPhoto(selectMediaList: List<MediaInfo>): PhotoFaceScore {
        // Maps a face count to a photo index; a later photo with the same count overwrites the
        // earlier one.
        val map = TreeMap<Int, Int>()
        for (i in selectMediaList.indices) {
            val photo = selectMediaList[i]
            var faceCount = 0
            // Detection is capped at 10 faces per photo.
            val faces = arrayOfNulls<FaceDetector.Face>(10)
            if (EmptyCheckUtil.isStringNotEmpty(photo.imagePath)) {

                val options = BitmapFactory.Options()
                // Decodes at full size in RGB_565, the format Android's FaceDetector works on.
                options.inPreferredConfig = Bitmap.Config.RGB_565
                val source = BitmapFactory.decodeFile(photo.imagePath, options)

                if (source != null) {
                    val finder = FaceDetector(source.width,
                            source.height, 10)
                    faceCount = finder.findFaces(source, faces)
                }
                // Photos with an empty path never enter the map, and a decode failure records a
                // count of 0.
                map[faceCount] = i
                if (source != null && !source.isRecycled) {
                    source.recycle()
                }
            }
        }

        //人脸数最多的照片下标
        var index = 0
        if (map.size > 0) {
            // The highest key wins: counts [2, 0, 2] give the map {0=1, 2=2}, so index 2 with 2
            // faces. With an empty map the index stays 0 and faceCount 0.
            index = map.values.last()
        }

        val bean = PhotoFaceScore()
        // faceCount is set to the number of faces in the winning photo.
        bean.faceCount = if (map.size > 0) map.lastKey() else 0
        bean.imagePath = selectMediaList[index].imagePath
        return bean
    }

    /*
     *筛选一张封面图片
     * */
    fun pickCoverPhoto(list: ArrayList<MainHotLocalPhotoItemBean>?): PhotoFaceScore? {
        if (list != null && list.size > 0) {
            // Only the first group is scored.
            val maxFaceCountBean = findMostFacesPhoto(list[0].mediaInfoList)
            maxFaceCountBean.title = list[0].title
            // With one face or none, the group title is replaced by a generic slogan.
            if (maxFaceCountBean.faceCount <= 1) {
                // One of the three titles is picked at random.
                maxFaceCountBean.title = arrayOf("用生活做首歌", "记录点滴生活", "记录每一个瞬间")[Random().nextInt(3)]
            }
            // The shared state changes only for a non-empty list; a null or empty list returns
            // null and keeps the previous cover.
            mediaInfoList = list[0].mediaInfoList
            LogUtil.d(TAG, "max faceCount = " + maxFaceCountBean.faceCount)
            System.gc()
            mCurrentCover = maxFaceCountBean
            return maxFaceCountBean
        }
        return null
    }

    // What the home hot page's quick-make row (MainHot2Adapter) reads and sets
    private var quickCover = false
    private var shown = false
    private var refreshNeeded = false

    fun setLimitSize(size: Int) {
        limitSizePhoto = size
    }

    fun getLimitSize(): Int = limitSizePhoto

    /** Whether the server asks the row to show its quick-make entry over the photos. */
    fun setQuickCover(quickCover: Boolean) {
        this.quickCover = quickCover
    }

    /**
     * Returns the flag stored by setQuickCover.
     */
    fun isEntryVisible(): Boolean = quickCover

    /** No photo was offered on the row before (none kept in the preferences). */
    fun isNew(): Boolean = cn.galvivo.util.MyPreference.quickCreatePhoto == null

    /**
     * True when enabled is false, the case in which the query picks the cover itself.
     */
    fun isClosed(): Boolean = !enabled

    fun setPosition(position: Int) {
        // Stored in pendingIndex, which starts at -1.
        pendingIndex = position
    }

    /**
     * Prunes groups that already have a video on every call before returning the shared list.
     */
    fun getPhotos(): ArrayList<MainHotLocalPhotoItemBean> = removeVideoGroups()

    fun isShown(): Boolean = shown

    fun setShown(shown: Boolean) {
        this.shown = shown
    }

    /**
     * Null until pickCoverPhoto has succeeded.
     */
    fun getFaceResult(): PhotoFaceScore? = mCurrentCover

    /**
     * Within this object, only setNeedsRefresh changes this flag.
     */
    fun needsRefresh(): Boolean = refreshNeeded

    fun setNeedsRefresh(needed: Boolean) {
        refreshNeeded = needed
    }
}
