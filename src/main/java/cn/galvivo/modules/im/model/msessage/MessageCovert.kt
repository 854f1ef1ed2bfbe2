/*
 * Converts an instant-messaging SDK message into a NoteMsgBean whose MsgBody list holds typed
 * bodies for text, face, image, sound, video or custom elements. convertMsg checks the wrapper
 * subclass of the message, reads the matching SDK element and copies its fields into a MsgContent.
 * Sound and video URLs come from SDK callbacks. Those callbacks write into the same MsgContent
 * after the bean has been returned, so callers may see those fields change later. The object keeps
 * no state between calls.
 */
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

object MessageCovert {
    /**
     * Returns an empty bean when the message is none of the handled subclasses. For voice
     * messages, the URL is set only inside the URL callback, so it may still be unset when
     * returned.
     */
    fun convertMsg(mMessage: Message): NoteMsgBean {
        val bean = NoteMsgBean()
        if (mMessage is TextMessage) {
            val message = mMessage.message
            // Element types 1 and 8 run the same code: the first text element, then the chain that
            // hangs off it.
            if (message.elemType == 1) {
                val body = MsgBody()
                val mElem = message.textElem
                // An empty first text adds no body for it.
                if (ValidationUtils.isStringNotEmpty(mElem.text)) {
                    body.MsgType = "TIMTextElem"
                    val content = MsgContent()
                    content.Text = mElem.text
                    body.MsgContent = content
                    bean.MsgBody.add(body)
                }
                // Walks the chained elements. Each face or text element fills its own body.
                var nextElem = mElem.nextElem
                while (nextElem != null) {
                    // A chained element that is neither face nor text still gets a body, with
                    // MsgType and MsgContent left unset here.
                    val body = MsgBody()
                    if (nextElem is V2TIMFaceElem) {
                        body.MsgType = "TIMFaceElem"
                        val content = MsgContent()
                        // A face body carries only its index and no text.
                        content.Index = nextElem.index
                        body.MsgContent = content
                    } else if (nextElem is V2TIMTextElem) {
                        body.MsgType = "TIMTextElem"
                        val content = MsgContent()
                        content.Text = nextElem.text
                        body.MsgContent = content
                    }
                    // A separate body is appended for each chained element.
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
                    bean.MsgBody.add(body)
                }
                var nextElem = mElem.nextElem
                while (nextElem != null) {
                    val body = MsgBody()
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
            // All images of the message go into one body and one MsgContent, not one body per
            // image.
            val body = MsgBody()
            body.MsgType = "TIMImageElem"
            val content = MsgContent()
            val mElem = message.imageElem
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
                    // ImageInfoArray gains one entry per image, in imageList order.
                    content.ImageInfoArray += bean1
                    if (ValidationUtils.isStringNotEmpty(image.uuid)) {
                        // UUID is overwritten for each image whose uuid is not empty, so the last
                        // such image wins. Its first two characters are dropped, so a 10-character
                        // uuid keeps its last 8.
                        content.UUID = image.uuid.substring(2, image.uuid.length)
                    }
                }
            }
            // An image message with no image element still adds a body, with no image info added.
            body.MsgContent = content
            bean.MsgBody.add(body)

        } else if (mMessage is VoiceMessage) {
            val message = mMessage.message
            val body = MsgBody()
            val content = MsgContent()
            body.MsgType = "TIMSoundElem"
            val mElem = message.soundElem
            // Duration goes into Second, and dataSize is widened to Long for Size.
            content.Second = mElem.duration
            content.Size = mElem.dataSize.toLong()
            content.UUID = mElem.uuid
            // The body is added before the URL is fetched asynchronously, so the voice entry
            // appears whether or not the URL resolves.
            body.MsgContent = content
            bean.MsgBody.add(body)
            mElem.getUrl(object : V2TIMValueCallback<String?> {
                override fun onSuccess(url: String?) {
                    // This can run after convertMsg has returned. It changes the content object
                    // that is already in the bean, and a null URL becomes an empty string.
                    content.Url = url ?: ""
                }

                // On error, Url stays unset.
                override fun onError(errCode: Int, errMsg: String?) {
                }
            })

        } else if (mMessage is VideoMessage) {
            val message = mMessage.message
            val body = MsgBody()
            val content = MsgContent()
            body.MsgType = "TIMVideoElem"
            val mElem = message.videoElem
            // Only the snapshot fields are set before returning. Video duration, size and UUID
            // arrive later, in either snapshot callback.
            content.ThumbSize = mElem.snapshotSize
            content.ThumbHeight = mElem.snapshotHeight
            content.ThumbWidth = mElem.snapshotWidth
            content.ThumbUUID = mElem.snapshotUUID
            body.MsgContent = content
            bean.MsgBody.add(body)
            mElem.getSnapshotUrl(object : V2TIMValueCallback<String?> {
                override fun onSuccess(url: String?) {
                    content.ThumbUrl = url ?: ""
                    // The same three fields are copied in onError below, so they are set whether
                    // or not the snapshot URL resolves.
                    content.VideoSecond = mElem.duration
                    content.VideoSize = mElem.videoSize
                    content.VideoUUID = mElem.videoUUID
                    // The video URL is requested only after the snapshot call finishes, so the two
                    // URLs resolve one after the other.
                    mElem.getVideoUrl(object : V2TIMValueCallback<String?> {
                        override fun onSuccess(url: String?) {
                            content.VideoUrl = url ?: ""
                            // Content is attached to the body again after the video URL callback
                            // fires, whatever its result.
                            body.MsgContent = content
                        }

                        override fun onError(errCode: Int, errMsg: String?) {
                            body.MsgContent = content
                        }
                    })
                }

                override fun onError(errCode: Int, errMsg: String?) {
                    // A failed snapshot leaves ThumbUrl as an empty string, not unset, and then
                    // requests the video URL the same way as on success.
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
            try {
                // The raw custom data bytes are decoded to a string and parsed as JSON into a
                // ContentBean.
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
