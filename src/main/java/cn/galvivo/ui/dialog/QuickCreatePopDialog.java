/*
 * Shows a prompt built from a JSON payload that cannot be cancelled and, on a tap, opens
 * StudioPreviewActivity after placing a media list in MediaSingleInstance. The constructor turns
 * temp_ids into trackParams and the kind into isCover. onCreate finds the views, fills the title
 * and logo, and routes the close, logo and action views to onClick. Each of those views records
 * its own StatUtil event. Logo and action then pick a media source by isCover, open the preview
 * and dismiss. show() does nothing while QuickCreateAlbumActivity2 is the top activity.
 */
package cn.galvivo.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import analytics2.StatUtil;

import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.presenter.ChoosePhotoPresenter;
import cn.galvivo.modules.album_new.ui.activity.QuickCreateAlbumActivity2;
import cn.galvivo.modules.album_new.ui.activity.StudioPreviewActivity;
import cn.galvivo.modules.main.model.bean.MainHotLocalPhotoItemBean;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utils.ActivityManagerUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util2.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuickCreatePopDialog extends BaseDialog implements View.OnClickListener {

    public TextView titleView;
    public ImageView logoView;
    public ImageView actionButton;
    public ImageView closeButton;

    public Context context;
    public JSONObject data;
    public String tempIds;
    public boolean isCover;
    public Map<String, String> trackParams = new HashMap<>();

    /**
     * With a null payload, tempIds stays null, isCover stays false and trackParams stays empty.
     * Both cancel flags are off, so back presses and outside taps leave the dialog open, and only
     * the views handled in onClick close it.
     */
    public QuickCreatePopDialog(Context context,JSONObject data){
        this(context, 2131951913);
        this.data = data;
        this.context = context;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        if (this.data!=null){
            JSONArray t = this.data.optJSONArray("temp_ids");
            // A missing or non-array temp_ids gives null, and that null is still put into
            // trackParams. An array such as [1,2] is kept as its JSON text "[1,2]".
            tempIds= t!=null?t.toString():null;
            // A missing kind gives null here, and "cover".equals(null) is false, so such payloads
            // take the selection path.
            isCover ="cover".equals((String) data.opt("kind"));
            trackParams.put("temp_ids",tempIds);
        }
        LogUtil.d("QuickCreatePopDialog","temp_ids = "+tempIds);
    }

    public QuickCreatePopDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public String getTitle() {
        return "快速制作弹窗";
    }

    @Override
    public void show() {
        Reference activity = ActivityManagerUtils.INS.getTopActivity();
        // A cleared reference makes get() return null, which fails instanceof, so the dialog still
        // shows.
        if (activity!=null && activity.get() instanceof QuickCreateAlbumActivity2){
            return;
        }
        super.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131560426);
        titleView = findViewById(R.id.tv_title);
        logoView = findViewById(R.id.iv_logo);
        actionButton = findViewById(R.id.btn_action);
        closeButton = findViewById(R.id.iv_close);
        bindLogo();
        bindClickListeners();
    }

    public final void bindClickListeners() {
        logoView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    public final void bindLogo() {
        if (data!=null){
            titleView.setText(data.optString("title"));
        }
        String dir= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+"/Camera";
        // The logo is left unset when there is no data.
        if (data==null){
            return;
        }
        // optString gives "" for a missing logo_url. The camera path is never empty, so "" does
        // not start with it and goes to the simple loader.
        String url = data.optString("logo_url");
        // Local camera photos and remote images use different loaders
        if (url.startsWith(dir)){
            ImageLoader.loadImageWithCrossFade(context,url,0,logoView);
        }else{
            ImageLoader.loadImageSimple(context,url,logoView);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.iv_close == id){
            // The three views send different event codes, all with the same trackParams map.
            StatUtil.onEvent(52011001,trackParams);
            dismiss();
        }else if (R.id.iv_logo == id){
            StatUtil.onEvent(52011002,trackParams);
            if (isCover){
                openPreviewFromHotPhotos();
            }else{
                openPreviewFromSelection();
            }
            dismiss();
        }else if(R.id.btn_action == id){
            StatUtil.onEvent(52011003,trackParams);
            if (isCover){
                openPreviewFromHotPhotos();
            }else{
                openPreviewFromSelection();
            }
            dismiss();
        }
        // Runs for every click, including ids that none of the branches match.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Only the first group returned by removeVideoGroups feeds the selection. When that list is
     * null or empty, selectMediaList keeps its earlier value and the preview opens anyway.
     */
    public final void openPreviewFromHotPhotos(){
        ArrayList<MainHotLocalPhotoItemBean> beans = ChoosePhotoPresenter.INSTANCE.removeVideoGroups();
        if (ValidationUtils.isCollectionNotEmpty(beans)){
            MediaSingleInstance.INSTANCE.selectMediaList = beans.get(0).mediaInfoList;
        }
        StudioPreviewActivity.showActivity((Activity) this.context,"",true);
    }

    /**
     * getMediaInfoList is read twice, once to check it and once to assign it, and an empty list
     * leaves the earlier selection in place. Both open methods launch the preview with the same
     * arguments and differ only in the list they publish.
     */
    public final void openPreviewFromSelection(){
        ChoosePhotoPresenter presenter = ChoosePhotoPresenter.INSTANCE;
        if (ValidationUtils.isCollectionNotEmpty(presenter.getMediaInfoList())){
            MediaSingleInstance.INSTANCE.selectMediaList = presenter.getMediaInfoList();
        }
        StudioPreviewActivity.showActivity((Activity) this.context,"",true);
    }

}
