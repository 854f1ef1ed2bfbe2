/*
 * Plays SVGA animations in an SVGAImageView, from app assets or from a remote URL cached on disk.
 * One parser is shared by every entry point and created on first use with the application context.
 * showSvga rejects a blank or "null" URL, then either decodes the file named by the URL's MD5 hex
 * in the gift directory, or downloads it there first and decodes it from the download callback. On
 * decode success each show method makes the view visible, sets the video item, attaches a finish
 * listener, starts the animation and only then reports onStart; they differ in what happens to the
 * view when playback ends.
 */
package cn.galvivo.util

import android.text.TextUtils
import android.view.View
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.util.LiveResourceUtil
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import app.config.AppConfig
import network.download.DownloadManager
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

object SvgaUtil {
    private val tag = "SvgaUtil"
    /**
     * Ends in a slash because playCachedSvga builds the file path by plain concatenation with the
     * MD5 name.
     */
    private val giftDir = AppConfig.tmpDir + "gift/"

    /**
     * onFinished receives the entity's total frame count, not the frame reached; onError covers a
     * bad URL, a failed download, a decode error and a caught exception.
     */
    interface SvgaCallback {
        fun onStart()
        fun onFinished(frame:Int)
        fun onError()
    }

    fun getTag():String {
        return tag
    }

    /**
     * Whichever method runs first creates the parser, and every later call reuses it.
     */
    private var parser:SVGAParser? = null

    /**
     * Hands both callbacks straight to the parser; an exception thrown during the call is only
     * logged, and neither callback hears of it.
     */
    fun parseSvga(name:String, callback: SVGAParser.ParseCompletion?, errorCallback: SVGAParser.PlayCallback?) {
        try {
            if (null == parser) {
                parser = SVGAParser(MyApplication.getAppContext())
            }
            parser?.decodeFromAssets(name, callback, errorCallback)
        } catch (e:Exception) {
            LogUtil.error(e)
        }
    }

    /**
     * The file is saved as md5(url) so playCachedSvga can find it. A failed download is
     * logged and reported through onError.
     */
    private fun downloadAndShow(url:String, view: SVGAImageView?, callback:SvgaCallback?) {
        val md5 = md5(url)
        DownloadManager.getInstance().downloadFile(url, giftDir, md5, object: DownloadManager.DownloadListener2 {
            override fun onStart() {

            }

            override fun onProgress(progress: Long, max: Long) {

            }

            override fun onFailure(failMsg: String?) {
                LogUtil.log(getTag(), "downloadAndShow onFailure: $failMsg")
                callback?.onError()
            }

            override fun onSuccess(path: String?) {
                // With a null or empty path neither playback nor onError happens. Playback
                // re-derives the file from the URL rather than using this path.
                if (path.isStringNotEmpty()) {
                    playCachedSvga(url, view, callback)
                }
            }
        })
    }

    fun showSvga(url:String?, view: SVGAImageView?, callback:SvgaCallback? = null) {
        // Either a null or an empty URL fails at once through onError, before any disk or network
        // work.
        if (url == null || TextUtils.isEmpty(url)) {
            LogUtil.log(tag, "parseSvgaAndShow,svgaUrl == null")
            callback?.onError()
            return
        }
        // The four-character text "null" is rejected the same way as an empty URL.
        if (url.equals("null")) {
            LogUtil.log(tag, "parseSvgaAndShow,url.equals(null) = true")
            callback?.onError()
            return
        }

        // A URL the cache check accepts is decoded from disk right away; otherwise playback waits
        // for the download to finish.
        if (LiveResourceUtil.isSvgaCached(url)) {
            playCachedSvga(url, view, callback)
        } else {
            downloadAndShow(url, view, callback)
        }
    }

    /**
     * 资源为应用内assets
     */
    fun showAssetSvgaFile(name:String, view: SVGAImageView?, callback: SvgaCallback? = null) {
        LogUtil.log(tag, "showAssetSvgaFile2,name=$name,startTime = ${System.currentTimeMillis()}")
        try {
            if (null == parser) {
                parser = SVGAParser(MyApplication.getAppContext())
            }
            // Null is passed as the play callback, so only the ParseCompletion below reports back.
            parser?.decodeFromAssets(name, object: SVGAParser.ParseCompletion {
                override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
                    LogUtil.log(getTag(), "decodeFromInputStream onComplete: $svgaVideoEntity")
                    view?.visibility = View.VISIBLE
                    view?.videoItem = svgaVideoEntity
                    view?.setCallback(object: SVGACallback {
                        override fun onStep(frame: Int, percentage: Double) {

                        }

                        override fun onRepeat() {}

                        // The view is left visible and is not stopped here, unlike in showSvgaFile
                        // and playCachedSvga.
                        override fun onFinished() {
                            callback?.onFinished(svgaVideoEntity.frames)
                        }

                        override fun onPause() {
                            
                        }
                    })
                    view?.startAnimation()
                    callback?.onStart()
                }
                 // A decode error only notifies the caller; the view's state is not changed.
                 override fun onError() {
                    LogUtil.log(getTag(), "decodeFromInputStream onError")
                    callback?.onError()
                }

            }, null)
        } catch (e:Exception) {
            LogUtil.error(e)
            callback?.onError()
        }

    }

    /** The live room's name for showAssetSvgaFile (an asset, left shown when it ends). */
    fun showAssetSvga(name: String, view: SVGAImageView?, callback: SvgaCallback? = null) {
        showAssetSvgaFile(name, view, callback)
    }

    /** The live room's other name for showAssetSvgaFile. */
    fun showSvgaByName(name: String, view: SVGAImageView?) {
        // Passes no callback, so the caller learns of neither the finish nor an error.
        showAssetSvgaFile(name, view)
    }

    /** The voice message's name for showAssetSvgaFile. */
    fun loadSvga(name: String, view: SVGAImageView?) {
        showAssetSvgaFile(name, view)
    }

    /**
     * 资源为应用内assets, 播放结束后隐藏
     */
    fun showSvgaFile(name:String, view: SVGAImageView?, callback:SvgaCallback? = null) {
        try {
            if (null == parser) {
                parser = SVGAParser(MyApplication.getAppContext())
            }
            parser?.decodeFromAssets(name, object: SVGAParser.ParseCompletion {
                 override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
                    LogUtil.log(getTag(), "decodeFromInputStream onComplete: $svgaVideoEntity")
                    view?.visibility = View.VISIBLE
                    view?.videoItem = svgaVideoEntity
                    view?.setCallback(object: SVGACallback {
                        override fun onStep(frame: Int, percentage: Double) {

                        }

                        override fun onRepeat() {}

                        override fun onFinished() {
                            // Hides first, then stopAnimation(true) stops playback and clears what
                            // the view drew, so the last frame does not linger.
                            view?.visibility = View.GONE
                            view?.stopAnimation(true)
                            callback?.onFinished(svgaVideoEntity.frames)
                        }

                        override fun onPause() {
                            
                        }
                    })
                    view?.startAnimation()
                    callback?.onStart()
                }
                override fun onError() {
                    LogUtil.log(getTag(), "decodeFromInputStream onError")
                    // Unlike showAssetSvgaFile, a failed decode also stops the view.
                    view?.stopAnimation(true)
                    callback?.onError()
                }

            }, null)
        } catch (e:Exception) {
            LogUtil.error(e)
            view?.stopAnimation(true)
            callback?.onError()
        }

    }

    /**
     * On finish the view is stopped and cleared but stays visible; a decode error leaves the view
     * untouched.
     */
    fun showSvgaResource(name:String, view: SVGAImageView?, callback:SvgaCallback? = null) {
        try {
            if (null == parser) {
                parser = SVGAParser(MyApplication.getAppContext())
            }
            parser?.decodeFromAssets(name, object: SVGAParser.ParseCompletion {
                override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
                    LogUtil.log(getTag(), "decodeFromInputStream onComplete: $svgaVideoEntity")
                    view?.visibility = View.VISIBLE
                    view?.videoItem = svgaVideoEntity
                    view?.setCallback(object: SVGACallback {
                        override fun onStep(frame: Int, percentage: Double) {

                        }

                        override fun onRepeat() {}

                        override fun onFinished() {
                            view?.stopAnimation(true)
                            callback?.onFinished(svgaVideoEntity.frames)
                        }

                        override fun onPause() {
                            
                        }
                    })
                    view?.startAnimation()
                    callback?.onStart()
                }
                override fun onError() {
                    LogUtil.log(getTag(), "decodeFromInputStream onError")
                    callback?.onError()
                }

            }, null)
        } catch (e:Exception) {
            LogUtil.error(e)
            callback?.onError()
        }

    }

    /**
     * Reads the file that downloadAndShow wrote under the same MD5 name; a missing file makes
     * FileInputStream throw, which the catch turns into stopAnimation and onError.
     */
    private fun playCachedSvga(url:String, view: SVGAImageView?, callback: SvgaCallback?) {
        val md5 = md5(url)
        val svgaFile = File(giftDir + md5)
        try {
            val fis = FileInputStream(svgaFile)
            if (null == parser) {
                parser = SVGAParser(MyApplication.getAppContext())
            }
            // The MD5 doubles as the parser's cache key, so one URL always maps to one key; the
            // trailing true lets the parser close the stream once it is read.
            parser?.decodeFromInputStream(fis, md5, object:SVGAParser.ParseCompletion {
                override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
                    LogUtil.log(getTag(), "decodeFromInputStream,onComplete=$svgaVideoEntity")
                    view?.visibility = View.VISIBLE
                    view?.videoItem = svgaVideoEntity
                    view?.setCallback(object: SVGACallback {
                        override fun onStep(frame: Int, percentage: Double) {
                        }
                        override fun onRepeat() {}
                        // Same end-of-play handling as showSvgaFile: hide, stop with clearing,
                        // then report the frame count.
                        override fun onFinished() {
                            view?.visibility = View.GONE
                            view?.stopAnimation(true)
                            callback?.onFinished(svgaVideoEntity.frames)
                        }
                        override fun onPause() {
                            
                        }
                    })
                    view?.startAnimation()
                    callback?.onStart()
                }


                override fun onError() {
                    LogUtil.log(getTag(), "decodeFromInputStream onError")
                    view?.stopAnimation(true)
                    callback?.onError()
                }

            }, true)

        } catch (e:Exception) {
            LogUtil.error(e)
            view?.stopAnimation(true)
            callback?.onError()
        }
    }

    /**
     * Exposed as a static method so Java callers can use SvgaUtil.md5 directly.
     */
    @JvmStatic
    fun md5(str: String): String {
        val digest = MessageDigest.getInstance("MD5")
        // Encoding as UTF-8 gives a URL with non-ASCII characters the same hash, and so the same
        // file name, on every device.
        digest.update(str.toByteArray(charset("UTF-8")))
        var hex = ""
        for (b in digest.digest()) {
            // "%02x" turns each signed byte into two lowercase hex digits (byte 10 gives "0a",
            // byte -1 gives "ff"), so the 16-byte digest always gives 32 characters.
            hex += String.format("%02x", b)
        }
        return hex
    }
}
