/*
 * Dialog for editing a film's director and lead-actor names. It prefills two length-limited fields
 * from the given LocalDataJSONBean. Confirming writes the Chinese text and its pinyin back into
 * that bean and into the manager's tail data. When the dialog was opened from
 * VideoDetailEditActivity, it then refreshes the activity's header data on a worker thread and its
 * player on the handler's thread. Cancel only dismisses.
 */
package cn.galvivo.modules.short_film.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.galvivo.R;
import cn.galvivo.modules.short_film.activity.VideoDetailEditActivity;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.util.ViewStyleUtil;
import cn.galvivo.util.PinyinUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DirectorEditDialog extends BaseDialog {

    public EditText authorEdit;
    public EditText starEdit;
    public TextView authorLabel;
    public TextView cancelButton;
    public TextView confirmButton;
    public int authorMaxLength = 7;
    public int starMaxLength = 7;
    /**
     * Bound to the looper of the thread that builds the dialog, normally the main thread, so
     * runnables posted to it run there.
     */
    public Handler handler = new Handler();


    public DirectorEditDialog(@NonNull Context context, final LocalDataJSONBean data) {
        super(context, true, null);
        // The content must be set before initViews, because findViewById searches this layout.
        setContentView(2131559022);
        initViews(data);
    }

    @Override
    public String getTitle() {
        return "编辑导演/主演";
    }

    public final void initViews(final LocalDataJSONBean data) {
        authorEdit = (EditText) this.findViewById(R.id.dialog_author_edit);
        starEdit = (EditText) this.findViewById(R.id.dialog_star_edit);
        authorLabel = (TextView) this.findViewById(R.id.dialog_author_label);

        cancelButton = (TextView) this.findViewById(R.id.dialog_cancel_tv);
        confirmButton = (TextView) this.findViewById(R.id.dialog_confirm_tv);

        ViewStyleUtil.INSTANCE.applyStyle(authorLabel, true);
        ViewStyleUtil.INSTANCE.applyStyle(confirmButton, true);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                String author = authorEdit.getText().toString();
                String star = starEdit.getText().toString();

                //author
                data.author_zh = author;
                // The _en fields take the pinyin conversion of the typed text and have no input of
                // their own.
                data.author_en = PinyinUtils.toPinyin(author,false,true);
                //star
                data.star_zh = star;
                data.star_en = PinyinUtils.toPinyin(star,false,true);

                // Copies the new names into the tail data as well, when the manager has one, so
                // both beans carry the same names.
                LocalDataJSONBean tailData = ShortFilmJSONManager.INS.getTailData();
                if (tailData != null) {
                    tailData.author_zh = data.author_zh;
                    tailData.author_en = data.author_en;
                    tailData.star_zh = data.star_zh;
                    tailData.star_en = data.star_en;
                }

                Activity ownerActivity = getOwnerActivity();
                // getOwnerActivity may be null or another activity; in that case only the beans
                // change and nothing is refreshed.
                if (ownerActivity instanceof VideoDetailEditActivity) {
                    final VideoDetailEditActivity activity = (VideoDetailEditActivity) ownerActivity;
                    if (activity.keyboardIsShow) {  //键盘显示时，拦截键盘收起的回调
                        activity.interceptOnKeyboardDismissCallback = true;
                    }
                    // updateHeadUserData runs off the UI thread, and refreshPlayer is posted back
                    // only after it returns. The dialog dismisses without waiting for either.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            activity.updateHeadUserData();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    activity.refreshPlayer();
                                }
                            });
                        }
                    }).start();
                }

                dismiss();
                // Reports the click to Sensors Data auto-tracking after the dialog is dismissed,
                // as the cancel listener also does.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        authorEdit.setText(data.author_zh);
        starEdit.setText(data.star_zh);
        // The filters are installed after the initial text is set, so they limit later edits to 7
        // characters but do not cut a longer preloaded name.
        authorEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(authorMaxLength)});
        starEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(starMaxLength)});
    }

}
