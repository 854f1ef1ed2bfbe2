/*
 * Plays SVGA animations in an SVGAImageView from a Base64 string, a URL or a local file. Each
 * entry point feeds one shared parser, whose completion callback shows the view, loads the entity,
 * attaches a playback callback and starts it. The playback callback then reports the entity's
 * frame count to the optional SvgaListener on finish. Every failure path stops the view and calls
 * onError. AppContext must already hold an application, because the parser is created from
 * AppContext.context.
 */
package app.util2

import android.util.Base64
import android.view.View
import com.opensource.svgaplayer.SVGACache
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.io.ByteArrayInputStream
import java.io.FileInputStream
import java.net.URL

object SvgaUtil {
    val TAG = "SvgaUtil"

    /**
     * Created on first use by any entry point and then reused by all of them.
     */
    private var parser: SVGAParser? = null

    fun showBase64(base64String: String, view: SVGAImageView?, listener: SvgaListener?) {
        LogUtils2.logWithTag(TAG, "showBase64String,base64String=$base64String,startTime = ${System.currentTimeMillis()}")
        // An empty string returns silently, and the listener is not told.
        if (StringUtils.isEmpty(base64String)) return
        try {
            if (parser == null) parser = SVGAParser(AppContext.context)
            // Malformed Base64 throws here, and the catch below turns that into stopAnimation plus
            // onError.
            val decode = Base64.decode(base64String, Base64.DEFAULT)
            val byteArrayInputStream = ByteArrayInputStream(decode)
            // The cache key is built from the whole Base64 text, so identical strings share a
            // cache entry.
            val cacheKey = SVGACache.buildCacheKey(base64String)
            parser?.decodeFromInputStream(byteArrayInputStream, cacheKey, Base64SvgaCallback(view, listener), true)
        } catch (e: Exception) {
            LogUtils2.logException(e)
            view?.stopAnimation(true)
            listener?.onError()
        }
    }

    /**
     * Shows the view, loads the entity and starts it. onStart fires only after startAnimation has
     * been called.
     */
    class Base64SvgaCallback(private val view: SVGAImageView?, private val listener: SvgaListener?) : SVGAParser.ParseCompletion {
        override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
            LogUtils2.logWithTag(TAG, "decodeFromInputStream onComplete: $svgaVideoEntity")
            view?.visibility = View.VISIBLE
            view?.setVideoItem(svgaVideoEntity)
            view?.callback = Base64PlaybackCallback(view, listener, svgaVideoEntity)
            view?.startAnimation()
            listener?.onStart()
        }

        override fun onError() {
            LogUtils2.logWithTag(TAG, "decodeFromInputStream onError")
            view?.stopAnimation(true)
            listener?.onError()
        }

        /**
         * On finish the view is hidden and the listener gets the value from entity.frames.
         */
        class Base64PlaybackCallback(private val view: SVGAImageView?, private val listener: SvgaListener?, private val entity: SVGAVideoEntity) :
                SVGACallback {
            /**
             * INVISIBLE hides the view but keeps its layout space.
             */
            override fun onFinished() {
                view?.visibility = View.INVISIBLE
                view?.stopAnimation(true)
                listener?.onAnimationFinished(entity.frames)
            }

            override fun onRepeat() {
            }

            override fun onPause() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }
        }
    }

    /**
     * There is no empty check. A malformed URL string throws inside URL() and is reported through
     * onError.
     */
    fun showFromUrl(netPath: String, loops: Int, view: SVGAImageView?, listener: SvgaListener?) {
        try {
            if (parser == null) parser = SVGAParser(AppContext.context)
            parser?.decodeFromURL(URL(netPath), NetSvgaCallback(view, loops, listener), null)
        } catch (e: Exception) {
            LogUtils2.logException(e)
            view?.stopAnimation(true)
            listener?.onError()
        }
    }

    class NetSvgaCallback(private val view: SVGAImageView?, private val loops: Int, private val listener: SvgaListener?) : SVGAParser.ParseCompletion {
        override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
            LogUtils2.logWithTag(TAG, "decodeFromInputStream onComplete: $svgaVideoEntity")
            view?.visibility = View.VISIBLE
            view?.setVideoItem(svgaVideoEntity)
            // The loop count is applied before startAnimation, so it governs this run.
            view?.loops = loops
            view?.callback = NetPlaybackCallback(view, listener, svgaVideoEntity)
            view?.startAnimation()
            listener?.onStart()
        }

        override fun onError() {
            LogUtils2.logWithTag(TAG, "decodeFromInputStream onError")
            view?.stopAnimation(true)
            listener?.onError()
        }

        class NetPlaybackCallback(private val view: SVGAImageView?, private val listener: SvgaListener?, private val entity: SVGAVideoEntity) :
                SVGACallback {
            /**
             * Unlike the Base64 and file paths, this leaves the view visible after playback.
             */
            override fun onFinished() {
                view?.stopAnimation(true)
                listener?.onAnimationFinished(entity.frames)
            }

            override fun onRepeat() {
            }

            override fun onPause() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }
        }
    }

    fun showFromFile(path: String, view: SVGAImageView?, listener: SvgaListener?) {
        if (StringUtils.isEmpty(path)) return
        // Shadows the parameter so the normalized form below can be reassigned.
        @Suppress("NAME_SHADOWING") var path = path
        try {
            // The Kotlin literal "\\\\" is two backslash characters, so every doubled backslash
            // collapses to one.
            path = path.replace("\\\\", "\\")
            if (path.startsWith("file://")) path = path.substring(7)
            // A missing file throws FileNotFoundException before the parser is touched, and it
            // ends in onError.
            val fileInputStream = FileInputStream(path)
            if (parser == null) parser = SVGAParser(AppContext.context)
            val cacheKey = SVGACache.buildCacheKey(path)
            parser?.decodeFromInputStream(fileInputStream, cacheKey, FileSvgaCallback(view, listener), true)
        } catch (e: Exception) {
            LogUtils2.logException(e)
            view?.stopAnimation(true)
            listener?.onError()
        }
    }

    class FileSvgaCallback(private val view: SVGAImageView?, private val listener: SvgaListener?) : SVGAParser.ParseCompletion {
        override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
            LogUtils2.logWithTag(TAG, "decodeFromInputStream onComplete: $svgaVideoEntity")
            view?.visibility = View.VISIBLE
            view?.setVideoItem(svgaVideoEntity)
            view?.callback = FilePlaybackCallback(view, listener, svgaVideoEntity)
            view?.startAnimation()
            listener?.onStart()
        }

        override fun onError() {
            LogUtils2.logWithTag(TAG, "decodeFromInputStream onError")
            view?.stopAnimation(true)
            listener?.onError()
        }

        class FilePlaybackCallback(private val view: SVGAImageView?, private val listener: SvgaListener?, private val entity: SVGAVideoEntity) :
                SVGACallback {
            override fun onFinished() {
                view?.visibility = View.INVISIBLE
                view?.stopAnimation(true)
                listener?.onAnimationFinished(entity.frames)
            }

            override fun onRepeat() {
            }

            override fun onPause() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }
        }
    }

    /**
     * Notified on start, error, and finish with the value from entity.frames.
     */
    interface SvgaListener {
        /**
         * Called right after playback starts in every success path.
         */
        fun onStart()

        fun onError()

        fun onAnimationFinished(lastFrameNum: Int)
    }


}
