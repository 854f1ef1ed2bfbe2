package cn.galvivo.bean;

import android.graphics.Bitmap;

import cn.galvivo.server.bean.ShareItem;

/**
 * What one share sends: title, image, text and link, and the target it goes to.
 */
public class ShareContent {
    public final String title;
    public final Bitmap image;
    public final String text;
    public final String url;
    public final ShareItem item;

    public ShareContent(String title, Bitmap image, String text, String url, ShareItem item) {
        this.title = title;
        this.image = image;
        this.text = text;
        this.url = url;
        this.item = item;
    }
}
