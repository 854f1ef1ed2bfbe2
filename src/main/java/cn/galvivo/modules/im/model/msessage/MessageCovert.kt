package cn.galvivo.modules.im.model.msessage

import cn.galvivo.modules.im.model.bean.ContentBean
import cn.galvivo.modules.im.model.bean.ImageBean
import cn.galvivo.modules.im.model.bean.MsgBody
import cn.galvivo.modules.im.model.bean.MsgContent
import cn.galvivo.modules.im.model.bean.NoteMsgBean
import cn.galvivo.util.ByteStringUtils
import cn.galvivo.util.ValidationUtils

import com.google.gson.Gson
import com.tencent.imsdk.v2.V2TIMFaceElem
import com.tencent.imsdk.v2.V2TIMTextElem
import com.tencent.imsdk.v2.V2TIMValueCallback

/**
 * Converts SDK-backed Message subclasses into a NoteMsgBean whose msgBody lists typed bodies.
 */
object MessageCovert {
    /**
     * Returns an empty bean when the message is none of the handled subclasses. For voice
     * messages, the body is added only inside the URL callback, so the bean may still lack it when
     * returned.
     */
    fun convertMsg(mMessage: Message): NoteMsgBean {
        val bean = NoteMsgBean()
        if (mMessage is TextMessage) {
            val message = mMessage.message
            // Element types 1 and 8 run the same text and face extraction below.
            if (message.elemType == 1) {
                val body = MsgBody()
                val mElem = message.textElem
                // An empty first text leaves body with no type or content unless a later element
                // sets them.
                if (ValidationUtils.isStringNotEmpty(mElem.text)) {
                    body.MsgType = "TIMTextElem"
                    val content = MsgContent()
                    content.Text = mElem.text
                    body.MsgContent = content
                }
                // Walks the chained elements. Each face or text element overwrites the same body's
                // type and content, so the last element seen decides what body holds.
                var nextElem = mElem.nextElem
                while (nextElem != null) {
                    if (nextElem is V2TIMFaceElem) {
                        body.MsgType = "TIMFaceElem"
                        val content = MsgContent()
                        content.Index = nextElem.index
                        body.MsgContent = content
                    } else if (nextElem is V2TIMTextElem) {
                        body.MsgType = "TIMTextElem"
                        val content = MsgContent()
                        content.Text = nextElem.text
                        body.MsgContent = content
                    }
                    // The same body instance is appended once per chained element, not once per
                    // message.
                    bean.MsgBody.add(body)
                    nextElem = nextElem.nextElem
                }
            } else if (message.elemType == 8) {
                val body = MsgBody()
                val mElem = message.textElem
                if (ValidationUtils.isStringNotEmpty(mElem.text)) {
                    body.MsgType = "TIMTextElem"
                    val content = MsgContent()
                    content.Text = mElem.text
                    body.MsgContent = content
                }
                var nextElem = mElem.nextElem
                while (nextElem != null) {
                    if (nextElem is V2TIMFaceElem) {
                        body.MsgType = "TIMFaceElem"
                        val content = MsgContent()
                        content.Index = nextElem.index
                        body.MsgContent = content
                    } else if (nextElem is V2TIMTextElem) {
                        body.MsgType = "TIMTextElem"
                        val content = MsgContent()
                        content.Text = nextElem.text
                        body.MsgContent = content
                    }
                    bean.MsgBody.add(body)
                    nextElem = nextElem.nextElem
                }
            }
        } else if (mMessage is ImageMessage) {
            val message = mMessage.message
            val body = MsgBody()
            body.MsgType = "TIMImageElem"
            val content = MsgContent()
            val mElem = message.imageElem
            // With no image element, the body is still added, with an empty image list.
            if (mElem != null) {
                for (image in mElem.imageList) {
                    val bean1 = ImageBean()
                    bean1.Height = image.height
                    bean1.Size = image.size
                    bean1.Width = image.width
                    bean1.URL = image.url
                    // map the SDK image type to the note's image type
                    bean1.Type = when (image.type) {
                        0 -> {
                            1
                        }
                        1 -> {
                            3
                        }
                        2 -> {
                            2
                        }
                        else -> {
                            1
                        }
                    }
                    content.ImageInfoArray += bean1
                    // UUID takes the value from the last image that has one. The first two
                    // characters are dropped, so "abXYZ" becomes "XYZ". A non-empty uuid shorter
                    // than two characters would make substring throw.
                    if (ValidationUtils.isStringNotEmpty(image.uuid)) {
                        content.UUID = image.uuid.substring(2, image.uuid.length)
                    }
                }
            }
            body.MsgContent = content
            bean.MsgBody.add(body)

        } else if (mMessage is VoiceMessage) {
            val message = mMessage.message
            val body = MsgBody()
            val content = MsgContent()
            body.MsgType = "TIMSoundElem"
            val mElem = message.soundElem
            content.Second = mElem.duration
            content.Size = mElem.dataSize.toLong()
            content.UUID = mElem.uuid
            // The URL is fetched asynchronously. Both outcomes add the body, so the voice entry
            // appears whether or not the URL resolves.
            mElem.getUrl(object : V2TIMValueCallback<String?> {
                override fun onSuccess(url: String?) {
                    // A null URL is stored as "" so url is never null on success.
                    content.Url = url ?: ""
                    body.MsgContent = content
                    bean.MsgBody.add(body)
                }

                override fun onError(errCode: Int, errMsg: String?) {
                    body.MsgContent = content
                    bean.MsgBody.add(body)
                }
            })

        } else if (mMessage is VideoMessage) {
            val message = mMessage.message
            val body = MsgBody()
            val content = MsgContent()
            body.MsgType = "TIMVideoElem"
            val mElem = message.videoElem
            content.ThumbSize = mElem.snapshotSize
            content.ThumbHeight = mElem.snapshotHeight
            content.ThumbWidth = mElem.snapshotWidth
            content.ThumbUUID = mElem.snapshotUUID
            // Fetches the snapshot URL first, then the video URL. Video metadata is filled on
            // either snapshot outcome, with thumbUrl set to "" on failure.
            mElem.getSnapshotUrl(object : V2TIMValueCallback<String?> {
                override fun onSuccess(url: String?) {
                    content.ThumbUrl = url ?: ""
                    content.VideoSecond = mElem.duration
                    content.VideoSize = mElem.videoSize
                    content.VideoUUID = mElem.videoUUID
                    mElem.getVideoUrl(object : V2TIMValueCallback<String?> {
                        override fun onSuccess(url: String?) {
                            content.VideoUrl = url ?: ""
                            // Content is attached to the body only after the video URL callback
                            // fires, whatever its result.
                            body.MsgContent = content
                        }

                        override fun onError(errCode: Int, errMsg: String?) {
                            body.MsgContent = content
                        }
                    })
                }

                override fun onError(errCode: Int, errMsg: String?) {
                    content.ThumbUrl = ""
                    content.VideoSecond = mElem.duration
                    content.VideoSize = mElem.videoSize
                    content.VideoUUID = mElem.videoUUID
                    mElem.getVideoUrl(object : V2TIMValueCallback<String?> {
                        override fun onSuccess(url: String?) {
                            content.VideoUrl = url ?: ""
                            body.MsgContent = content
                        }

                        override fun onError(errCode: Int, errMsg: String?) {
                            body.MsgContent = content
                        }
                    })
                }
            })
        } else if (mMessage is CustomMessage) {
            val message = mMessage.message
            val body = MsgBody()
            val content = MsgContent()
            body.MsgType = "TIMCustomElem"
            val mElem = message.customElem
            // Custom data is decoded as JSON into ContentBean. Any failure while decoding is
            // ignored, leaving data unset, and the body is still added.
            try {
                val string = ByteStringUtils.bytesToString(mElem.data)
                val data = Gson().fromJson(string, ContentBean::class.java)
                content.Data = data
            } catch (e: Exception) {
            }
            body.MsgContent = content
            bean.MsgBody.add(body)
        }
        return bean
    }
}
