package cn.galvivo.net

import cn.galvivo.bean.UploadFile

/**
 * The upload entry of the live and KTV rooms (a cover, a certificate photo, a voice message):
 * the files go up through the app's cn.galvivo.upload.CloudAdapter. No file holds this object;
 * written from its callers.
 */
object CloudAdapter {

    /** The upload callback as these callers name it; the upload adapter calls it. */
    interface UploadCallback : cn.galvivo.upload.CloudAdapter.UploadCallback

    /** Signs and uploads the files, as the upload adapter's getSignAndUpload; true when every file went up. */
    @JvmStatic
    fun getSignAndUpload(files: List<UploadFile>, storage: String?, type: String?, callback: UploadCallback?): Boolean {
        return cn.galvivo.upload.CloudAdapter.INSTANCE.getSignAndUpload(files, storage, type, callback)
    }

    /** Downloads the url to the file, as the upload adapter's downloadFile (the KTV create screen's cover). */
    @JvmStatic
    fun downloadFile(url: String?, destFilePath: String?): Boolean {
        return cn.galvivo.upload.CloudAdapter.INSTANCE.downloadFile(url, destFilePath)
    }
}
