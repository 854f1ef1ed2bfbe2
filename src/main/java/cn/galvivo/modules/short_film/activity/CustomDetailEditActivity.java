/*
 * Lets the user fill in the text rows of a template and submit them for rendering. The launcher
 * puts the detail parcelable and the template id into a "bundle" extra. initData reads them and
 * builds one empty request item per content row, so list positions match request positions. The
 * adapter writes each row's trimmed text into its request item as the user types. submit checks
 * every stored value against that row's min..max and sends the request; a 200 state with data
 * shows a result dialog fragment, and the submit button stays hidden until that dialog is
 * cancelled.
 */
package cn.galvivo.modules.short_film.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import analytics2.StatUtil;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;

import app.config.AppConfig;

import app.richtext.RichTextHelper;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.short_film.bean.CustomDetailEditInfo;
import cn.galvivo.modules.short_film.bean.CustomListDetailInfo;
import cn.galvivo.modules.short_film.fragment.CustomProgressDialogFragment;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.NumberFormatUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomDetailEditActivity extends BaseActivity {
    /**
     * Null when the launch carries no "bundle" extra; onCreate then finishes before any view
     * setup.
     */
    public CustomListDetailInfo detailInfo;
    /**
     * Its content list holds exactly one item per row of detailInfo.getContent(), matched by
     * index.
     */
    public CustomDetailEditInfo.CustomDetailEditRequestInfo requestInfo;
    public ContentAdapter adapter;

    public String templateId;

    public RecyclerView contentList;
    public TopBar topBar;
    public Button submitButton;

    public Map<String,String> trackParams = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_detai_edit);

        trackParams.put("udId",""+ AppConfig.deviceId);
        trackParams.put("videoType","short");
        if (ServerHandler.getCurrentUser()!=null) {
            trackParams.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        }

        contentList = findViewById(R.id.recycler_view);
        submitButton = findViewById(R.id.btn_submit);
        topBar = (TopBar) findViewById(R.id.top_bar);

        initData();
        // Finishing and returning here keeps setupAdapter and setListener from dereferencing a
        // null detailInfo.
        if (detailInfo == null) {
            finish();
            return;
        }
        setupAdapter();
        setListener();
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public final void setupAdapter() {
        // The adapter shows the same content list the request was sized from, so adapter position
        // i pairs with requestInfo.content[i].
        adapter = new ContentAdapter(R.layout.item_custom_detail_edit,detailInfo.getContent());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contentList.setLayoutManager(layoutManager);
        contentList.setAdapter(adapter);
    }

    public final void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
            detailInfo = bundle.getParcelable("customListDetailInfo");
            templateId = bundle.getString("templateId");
            requestInfo = new CustomDetailEditInfo.CustomDetailEditRequestInfo();
            // Items start with a null value, which convert shows as empty text and submit treats
            // as "".
            requestInfo.content = new ArrayList<>();
            for (int i = 0; i < detailInfo.getContent().size(); i++) {
                CustomDetailEditInfo.CustomDetailEditRequestInfo.CustomDetailEditItemInfo itemInfo = new CustomDetailEditInfo.CustomDetailEditRequestInfo.CustomDetailEditItemInfo();
                requestInfo.content.add(itemInfo);
            }
        }
    }

    /**
     * Only warns with a toast and never blocks input. With min "2" and max "10", text "a" has
     * length 1 < 2 and triggers the toast. An empty text with min "0" also triggers it, even
     * though 0 lies within range.
     */
    public final void validateItemLength(CustomListDetailInfo.ContentBean item,String text) {

        int start = NumberFormatUtil.parseInt(item.getMin());
        int end = NumberFormatUtil.parseInt(item.getMax());
        if (text.length() < start || text.length() > end || (text.length() == 0 && start == 0)) {
            ToastUtils2.showShortToast(CustomDetailEditActivity.this, "该行字数需为" + item.getMin() + "-" + item.getMax() + "个");
        }
    }

    public final void setListener() {
        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                StatUtil.onEvent(21007,trackParams);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                RichTextHelper.disableViewTemporarily(submitButton);
                StatUtil.onEvent(21008,trackParams);
                submit();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Declared as an inner class so convert can reach detailInfo, requestInfo, trackParams and
     * validateItemLength.
     */
    public class ContentAdapter extends BaseQuickAdapter<CustomListDetailInfo.ContentBean,BaseViewHolder> {

        public ContentAdapter(int layoutResId, @Nullable List<CustomListDetailInfo.ContentBean> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, CustomListDetailInfo.ContentBean item) {
            // The first equal element's index is used only to choose the analytics event for the
            // first two rows.
            int index = detailInfo.getContent().indexOf(item);

            final EditText evContent = helper.getView(R.id.ev_content);
            final CustomDetailEditInfo.CustomDetailEditRequestInfo.CustomDetailEditItemInfo itemInfo = requestInfo.content.get(helper.getLayoutPosition());
            // A recycled EditText still carries the previous row's watcher in this tag. Removing
            // it before setText keeps the old row's request item from being overwritten with this
            // row's text.
            Object oldWatcher = evContent.getTag(R.id.ev_content);
            if (oldWatcher instanceof TextWatcher) {
                evContent.removeTextChangedListener((TextWatcher) oldWatcher);
            }
            // The stored value is restored before the new watcher is attached, so restoring it
            // does not trigger validation or a write-back.
            evContent.setText(itemInfo.value == null ? "" : itemInfo.value.toString());

            evContent.setHint(item.getHint());

            final int max = NumberFormatUtil.parseInt(item.getMax());

            evContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Reads the view's current focus instead of the hasFocus argument, so the
                    // check and the events fire only when the field gains focus.
                    if (evContent.hasFocus()) {
                        String text = evContent.getText().toString().trim();
                        validateItemLength(item,text);

                       if (index == 0) {
                           StatUtil.onEvent(61010005,trackParams);
                       } else if (index == 1) {
                           StatUtil.onEvent(61010006,trackParams);
                       }
                    }
                }
            });

            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String text = evContent.getText().toString().trim();
                    // cut the input down to the allowed maximum length
                    if (text.length() > max) {
                        // The text is trimmed before it is cut. With max 10 and 12 typed
                        // characters, the field keeps the first 10 and the cursor goes to 10.
                        // setText re-enters afterTextChanged with the shortened text, but
                        // validateItemLength below still receives the 12-character text and shows
                        // the toast.
                        evContent.setText(text.substring(0, max));
                        evContent.setSelection(max);
                    }

                    validateItemLength(item, text);
                    // Stores the field's trimmed current text, so submit works from these values
                    // even for rows that are not laid out.
                    itemInfo.value = evContent.getText().toString().trim();
                }
            };
            evContent.addTextChangedListener(watcher);
            // Keyed by R.id.ev_content, so the next convert on this view can find and remove the
            // watcher.
            evContent.setTag(R.id.ev_content, watcher);
        }
    }

    /**
     * Reads the values kept in the request items and stops at the first row whose length is
     * outside min..max. Nothing is sent unless every row passes.
     */
    public final void submit() {
        showLoading();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            CustomDetailEditInfo.CustomDetailEditRequestInfo.CustomDetailEditItemInfo itemInfo = requestInfo.content.get(i);
            // Values are stored in the request items as they are typed, so rows not laid out count too.
            String text = itemInfo.value == null ? "" : itemInfo.value.toString().trim();
            CustomListDetailInfo.ContentBean item = adapter.getItem(i);

            // A row fails when its item is missing or its length is outside min..max. The toast
            // gives a 1-based row number, so index 2 reports row 3, and loading is hidden before
            // returning.
            if (item == null || text.length() < NumberFormatUtil.parseInt(item.getMin()) || text.length() > NumberFormatUtil.parseInt(item.getMax())) {
                ToastUtils2.showShortToast(this, "第" + (i + 1) + "行文字不符合规则，请修改");
                hideLoading();
                return;
            }

            // Writes the trimmed text back, so the request carries values without surrounding
            // spaces.
            itemInfo.value = text;
        }

        ApiClient.getInstance().getApiService().renderCustomTemplate(templateId, requestInfo).enqueue(new Callback<BaseResponse<CustomDetailEditInfo.CustomDetailEditResponseInfo>>() {
            @Override
            public void onFailure(Call<BaseResponse<CustomDetailEditInfo.CustomDetailEditResponseInfo>> call, Throwable t) {
                hideLoading();
            }

            @Override
            public void onResponse(Call<BaseResponse<CustomDetailEditInfo.CustomDetailEditResponseInfo>> call, Response<BaseResponse<CustomDetailEditInfo.CustomDetailEditResponseInfo>> response) {
                CustomDetailEditInfo.CustomDetailEditResponseInfo responseInfo = null;


                if (response.body() != null) {
                    responseInfo = response.body().data;

                    // The result dialog appears only for state 200 with non-null data; otherwise a
                    // non-empty server message is toasted. Loading is hidden on every response
                    // path.
                    if (response.body().state == 200 && responseInfo != null) {
                        showResultDialog(responseInfo);
                    } else if (ValidationUtils.isStringNotEmpty(response.body().msg)) {
                        ToastUtils2.showShortToast(CustomDetailEditActivity.this,response.body().msg);
                    }
                }

                hideLoading();
            }
        });
    }

    /**
     * Passes the response to the fragment as the "data" parcelable and hides the submit button
     * while the dialog is up. Cancelling the dialog shows the button again.
     */
    public final void showResultDialog(CustomDetailEditInfo.CustomDetailEditResponseInfo responseInfo) {
        FragmentManager manager = getFragmentManager();
        CustomProgressDialogFragment progressDialogFragment = new CustomProgressDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", responseInfo);
        progressDialogFragment.setArguments(bundle);
        progressDialogFragment.show(manager, "");
        submitButton.setVisibility(View.GONE);

        progressDialogFragment.setCancelCallback(new CustomProgressDialogFragment.CancelCallback() {
            @Override
            public void onCancel() {
                submitButton.setVisibility(View.VISIBLE);
            }
        });
    }


    public static void showActivity(Activity activity) {
        Intent intent = new Intent(activity,CustomDetailEditActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The bundle keys written here must match the ones initData reads.
     */
    public static void showActivity(Activity activity, CustomListDetailInfo detailInfo, String templateId) {
        Intent intent = new Intent(activity,CustomDetailEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customListDetailInfo",detailInfo);
        bundle.putString("templateId",templateId);
        intent.putExtra("bundle",bundle);
        activity.startActivity(intent);
    }
}
