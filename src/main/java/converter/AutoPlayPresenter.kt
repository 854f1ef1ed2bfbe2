package converter

import app.media3.ResourcePaths
import cn.galvivo.bean.UploadFile
import cn.galvivo.modules.album_new.model.bean.MediaInfo
import cn.galvivo.modules.material.bean.MRSpaceMaterialBean
import cn.galvivo.upload.CloudAdapter
import cn.galvivo.util.FileMd5Util
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Turns a picked photo or video (PhotoSelectConfirmActivity's upload into a group album) into the
 * material the album's feed is created with: the file goes up to the storage (CloudAdapter, place
 * group_material) and the material carries its cloud path, etag, size and measures. Called on a
 * worker thread: it waits for the upload. Null when the file is missing or the upload fails.
 */
object AutoPlayPresenter {
    private const val TYPE_PHOTO = 1
    private const val TYPE_VIDEO = 2

    @JvmStatic
    fun toPhotoMaterial(info: MediaInfo): MRSpaceMaterialBean? {
        val local = info.imagePath ?: return null
        val up = upload(local, false) ?: return null
        val bean = MRSpaceMaterialBean()
        bean.logo_path = up.path
        bean.logo_etag = up.md5
        bean.logo_size = up.length.toInt()
        bean.width = info.width
        bean.height = info.height
        bean.type = TYPE_PHOTO
        return bean
    }

    @JvmStatic
    fun toVideoMaterial(info: MediaInfo): MRSpaceMaterialBean? {
        val local = info.videoPath ?: return null
        val up = upload(local, true) ?: return null
        val bean = MRSpaceMaterialBean()
        bean.file_path = up.path
        bean.file_etag = up.md5
        bean.file_size = up.length
        val cover = info.imagePath
        if (cover != null && cover != local) {
            val c = upload(cover, false)
            if (c != null) {
                bean.logo_path = c.path
                bean.logo_etag = c.md5
                bean.logo_size = c.length.toInt()
            }
        }
        bean.duration = (info.videoClipEnd - info.videoClipStart).toInt()
        bean.width = info.width
        bean.height = info.height
        bean.type = TYPE_VIDEO
        return bean
    }

    private fun upload(localPath: String, video: Boolean): UploadFile? {
        val file = File(localPath)
        if (!file.exists()) return null
        val md5 = FileMd5Util.getFileMd5(localPath)
        val dot = localPath.lastIndexOf('.')
        val suffix = if (dot >= 0) localPath.substring(dot) else if (video) ".mp4" else ".jpg"
        val up = UploadFile()
        up.setLocalPath(localPath)
        up.path = if (video) ResourcePaths.cloudVideoPathWithSuffix(md5, suffix) else ResourcePaths.cloudPhotoPathWithSuffix(md5, suffix)
        up.length = file.length()
        up.md5 = md5
        val done = CountDownLatch(1)
        var ok = false
        CloudAdapter.INSTANCE.upload(up, CloudAdapter.UPLOAD_PLACE_GROUP_MATERIAL, object : CloudAdapter.UploadCallback {
            override fun onFileUploaded(key: String?, uploaded: UploadFile?) {
                ok = true
                done.countDown()
            }

            override fun onProgress(progress: Int) {
            }

            override fun onFailure(err: String?) {
                done.countDown()
            }
        })
        done.await(60, TimeUnit.SECONDS)
        return if (ok) up else null
    }
}
