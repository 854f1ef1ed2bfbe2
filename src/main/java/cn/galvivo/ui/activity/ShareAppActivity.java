/*
 * Bottom share panel that offers five targets for sharing the app itself. onCreate builds the
 * target list, wires the close view and the five item views, and slides the panel in. Tapping an
 * item looks up its target by index and hands ShareHandler a ShareContent with a fixed title,
 * text, icon bitmap and share link. Tapping close slides the panel out and finishes the activity
 * when that animation ends.
 */
package cn.galvivo.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import cn.galvivo.DialogActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.ShareContent;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.server.bean.ShareItem;
import cn.galvivo.ui.activity.hanlder.ShareHandler;

import cn.galvivo.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class ShareAppActivity extends DialogActivity implements View.OnClickListener {
    private View closeView;
    private ShareHandler shareHelper;
    /**
     * Order matters: indexes 0 to 4 here must line up with share_item_1 to share_item_5 in
     * onClick.
     */
    private List<ShareItem> shareItems = new ArrayList<>();
    private LinearLayout panel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_app_activity);
        panel = (LinearLayout) findViewById(R.id.panel);

        shareHelper = new ShareHandler(this);
        // The list is filled before any click listener is set, so share(index) never sees an empty
        // list.
        initShareItems();

        closeView = findViewById(R.id.close);
        closeView.setOnClickListener(this);

        findViewById(R.id.share_item_1).setOnClickListener(this);
        findViewById(R.id.share_item_2).setOnClickListener(this);
        findViewById(R.id.share_item_3).setOnClickListener(this);
        findViewById(R.id.share_item_4).setOnClickListener(this);
        findViewById(R.id.share_item_5).setOnClickListener(this);

        Animation animIn = AnimationUtils.loadAnimation(this, R.anim.bottom_menu_anim_in);
        panel.startAnimation(animIn);
    }

    @Override
    public void onClick(View v) {

        if(v == closeView) {
            Animation animOut = AnimationUtils.loadAnimation(this, R.anim.bottom_menu_anim_out);
            panel.startAnimation(animOut);
            // Fill-after keeps the panel at its end position, so it does not jump back into view
            // before finish runs.
            animOut.setFillEnabled(true);
            animOut.setFillAfter(true);
            animOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    finish();
                }
            });
        }

        // The close view's id matches no case, so closing never triggers a share.
        switch (v.getId()) {
            case R.id.share_item_1:
                share(0);
                break;
            case R.id.share_item_2:
                share(1);
                break;
            case R.id.share_item_3:
                share(2);
                break;
            case R.id.share_item_4:
                share(3);
                break;
            case R.id.share_item_5:
                share(4);
                break;
        }
    }

    private void initShareItems() {
        shareItems.add(new ShareItem(MyApplication.getResString(R.string.wechat),
                R.drawable.wechat_icon, "1"));
        shareItems.add(new ShareItem(MyApplication.getResString(R.string.wechat_timeline),
                R.drawable.wx_circle_icon, "2"));
        // Only the last three entries carry a SHARE_MEDIA value; the first two pass just a name,
        // an icon and a code.
        shareItems.add(new ShareItem("QQ", R.drawable.qq_icon, "6",
                SHARE_MEDIA.QQ));
        shareItems.add(new ShareItem(MyApplication.getResString(R.string.qzone),
                R.drawable.qzone_icon, "7", SHARE_MEDIA.QZONE));
        shareItems.add(new ShareItem(MyApplication.getResString(R.string.sina_weibo),
                R.drawable.sina_icon, "4", SHARE_MEDIA.SINA));
    }

    /**
     * index must be between 0 and 4. For example, share_item_3 passes 2, which selects the QQ
     * entry. The icon bitmap is decoded again on every call.
     */
    public void share(int index) {
        ShareItem item = shareItems.get(index);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.notification_icon);
        ShareContent param = new ShareContent(PathConsts.SHARE_TITLE, bitmap,
                PathConsts.SHARE_TEXT, PathConsts.getShareUrl(), item);
        shareHelper.share(param);
    }

}
