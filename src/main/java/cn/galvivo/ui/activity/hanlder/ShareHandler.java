package cn.galvivo.ui.activity.hanlder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import cn.galvivo.bean.ShareContent;
import cn.galvivo.util.ToastUtil;

/**
 * Sends a share to its target. WeChat friends (code "1") and Moments ("2") go through the WeChat
 * SDK as a web page card; the platforms the Umeng share SDK served (QQ, Qzone, Weibo: that SDK
 * isn't served here) go through Android's share sheet with the title, text and link.
 */
public class ShareHandler {
    /** The WeChat app id MyApplication registers. */
    static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private final Activity activity;

    public ShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void share(ShareContent content) {
        String code = content.item.code;
        if ("1".equals(code) || "2".equals(code)) {
            shareToWeixin(content, "2".equals(code));
        } else {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, content.title);
            send.putExtra(Intent.EXTRA_TEXT, content.text + " " + content.url);
            activity.startActivity(Intent.createChooser(send, content.item.name));
        }
    }

    private void shareToWeixin(ShareContent content, boolean moments) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true);
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(activity, "未安装微信");
            return;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = content.url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = content.title;
        message.description = content.text;
        if (content.image != null) {
            Bitmap thumb = Bitmap.createScaledBitmap(content.image, 120, 120, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
            message.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = moments ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
