/*
 * Runs the same quick-create flow as QuickCreatePopDialog with a different layout. Here bindViews
 * finds a logo, a title text, a close icon and a right-hand text, and both the title text and the
 * right-hand text act as the action. No code here writes the payload title into titleView;
 * bindLogo only loads logo_url. A click records an event, chooses the hot-photo or selection
 * source by isCover, opens StudioPreviewActivity and dismisses. show() is a no-op while
 * QuickCreateAlbumActivity2 is the top activity.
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

public class QuickCreatePopNewDialog extends BaseDialog implements View.OnClickListener {

    public ImageView logoView;
    public TextView titleView;
    public ImageView closeButton;
    public TextView actionButton;

    public Context context;
    public JSONObject data;
    public String tempIds;
    public boolean isCover;
    public Map<String, String> trackParams = new HashMap<>();

    /**
     * A null payload leaves tempIds null, isCover false and trackParams empty. Both cancel flags
     * are off, so only the views handled in onClick can close the dialog.
     */
    public QuickCreatePopNewDialog(Context context,JSONObject data){
        this(context, 2131951913);
        this.data = data;
        this.context = context;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        if (this.data!=null){
            JSONArray t = this.data.optJSONArray("temp_ids");
            // A missing temp_ids stores null in trackParams, while an array like [1,2] is kept as
            // the text "[1,2]".
            tempIds= t!=null?t.toString():null;
            // A missing kind becomes null, which never equals "cover", so the selection path is
            // used.
            isCover ="cover".equals((String) data.opt("kind"));
            trackParams.put("temp_ids",tempIds);
        }
        LogUtil.d("QuickCreatePopNewDialog","temp_ids = "+tempIds);
    }

    public QuickCreatePopNewDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public String getTitle() {
        return "查看我的回忆";
    }

    @Override
    public void show() {
        Reference activity = ActivityManagerUtils.INS.getTopActivity();
        // If the reference has been cleared, get() is null and fails instanceof, so the dialog is
        // shown.
        if (activity!=null && activity.get() instanceof QuickCreateAlbumActivity2){
            return;
        }
        super.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this line has to precede
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131560427);
        // bindViews has to run first because bindLogo and bindClickListeners both read the fields
        // it fills.
        bindViews();
        bindLogo();
        bindClickListeners();
    }

    public final void bindClickListeners() {
        logoView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    public final void bindViews() {
        logoView = findViewById(R.id.iv_logo);
        // Looked up by a raw numeric id, and onClick compares the same number, so the two must
        // change together.
        titleView = findViewById(2131369292);
        closeButton = findViewById(R.id.iv_close);
        actionButton = findViewById(R.id.tv_right);
    }

    public final void bindLogo() {
        String dir= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+"/Camera";
        // A missing logo_url gives "", which cannot start with the non-empty camera path, so it
        // reaches the simple loader.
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
        }else if(2131369292==id || R.id.tv_right==id){
            StatUtil.onEvent(52011003,trackParams);
            if (isCover){
                openPreviewFromHotPhotos();
            }else{
                openPreviewFromSelection();
            }
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void openPreviewFromHotPhotos(){
        // Only the first group's media list is published, and a null or empty result keeps the
        // earlier selectMediaList.
        ArrayList<MainHotLocalPhotoItemBean> beans = ChoosePhotoPresenter.INSTANCE.removeVideoGroups();
        if (ValidationUtils.isCollectionNotEmpty(beans)){
            MediaSingleInstance.INSTANCE.selectMediaList = beans.get(0).mediaInfoList;
        }
        StudioPreviewActivity.showActivity((Activity) this.context,"",true);
    }

    public final void openPreviewFromSelection(){
        ChoosePhotoPresenter presenter = ChoosePhotoPresenter.INSTANCE;
        // An empty presenter list leaves the earlier selection unchanged, and the preview still
        // opens.
        if (ValidationUtils.isCollectionNotEmpty(presenter.getMediaInfoList())){
            MediaSingleInstance.INSTANCE.selectMediaList = presenter.getMediaInfoList();
        }
        StudioPreviewActivity.showActivity((Activity) this.context,"",true);
    }

}
