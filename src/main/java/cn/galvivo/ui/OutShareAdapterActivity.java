/*
 * Screen for publishing content shared from another app. It receives an OutShare extra, shows its
 * title and icon, mirrors the user's typed text into the share's content, and on publish submits
 * it in the background before closing. If the incoming share has no URL, a paste button lets the
 * user turn a clipboard link into a new OutShare that keeps the original share target. A help list
 * is filled asynchronously from the share data API.
 */
package cn.galvivo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.callback.ActionCallback;
import cn.galvivo.bean.OutShare;
import cn.galvivo.bean.share.ShareData;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.handler.ShareLinkHandler;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.ui.activity.HelpAdapter;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.CollectionUtil;

public class OutShareAdapterActivity extends Activity implements
        TextWatcher, OnClickListener {

    private OutShare shareContent;// 从别的应用跳转过来获取到的分享数据
    private TextView titleView;// 文章的标题
    private EditText contentInput;// 输入的说明想说的话
    private ImageView iconView;// 文章的预览图
    private View publishButton;// 发布按钮
    private View insertButton;// 粘贴链接按钮
    private ListView helpList;// 帮助 列表
    private HelpAdapter helpAdapter;// 帮助 适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_share_adapter);
        // The intent must carry this extra; onCreate and the listeners below use shareContent
        // without checking it for null.
        shareContent = (OutShare) getIntent().getSerializableExtra("shareContent");
        publishButton = findViewById(R.id.publish);
        publishButton.setOnClickListener(this);
        contentInput = (EditText) findViewById(R.id.info);
        contentInput.addTextChangedListener(this);
        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        insertButton = findViewById(R.id.insert);
        helpList = (ListView) findViewById(R.id.help_list);
        helpAdapter = new HelpAdapter(this);
        helpList.setAdapter(helpAdapter);
        helpList.setOnItemClickListener(helpAdapter);
        //判断传过来的数据是否包含url
        if (CollectionUtil.isNotEmpty(shareContent.getUrl())) {
            // With a URL, the preview is bound at once. Otherwise the insert button is made
            // visible and gets its click listener only in this branch.
            bindShareContent();
        } else {
            insertButton.setVisibility(View.VISIBLE);
            insertButton.setOnClickListener(this);
        }
        loadHelpItems();
    }

    /**
     * 获取帮助 列表数据
     */
    private void loadHelpItems() {
        new AsyncTask<Intent, Void, Boolean>() {
            private ShareData shareData;

            @Override
            protected Boolean doInBackground(Intent... urls) {
                // Fetches share data with the key "share" off the UI thread. Only a non-null
                // result reaches the adapter, and that happens on the UI thread in onPostExecute.
                ShareData data = ApiHandler.getShareData("share");
                if (data != null) {
                    this.shareData = data;
                    return true;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    helpAdapter.setItems(shareData.getItems());
                }
            }
        }.execute();
    }

    /**
     * 绑定 文章的标题、图片（文章预览图）
     */
    private void bindShareContent() {
        if (CollectionUtil.isNotEmpty(shareContent.getIcon())) {
            ImageLoader.displayImage(iconView, shareContent.getIcon());
        }
        if (CollectionUtil.isNotEmpty(shareContent.getTitle())) {
            titleView.setText(shareContent.getTitle());
        }
        //设置说明
        shareContent.setContent(contentInput.getText().toString());
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit overwrites the content of whichever object shareContent currently points to,
        // including one swapped in by the paste flow.
        shareContent.setContent(s.toString());
    }

    @Override
    public void onClick(View v) {
        if (v == publishButton) {
            submitShare(shareContent);
        } else if (v == insertButton) {
            final ShareLinkHandler linkHandler = new ShareLinkHandler(this);
            String url = null;
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Only the first clip item's text is read; a missing clip or an item without text
            // leaves url null, which shows the clipboard-empty toast.
            if (cm.getPrimaryClip() != null && cm.getPrimaryClip().getItemCount() > 0) {
                CharSequence clipText = cm.getPrimaryClip().getItemAt(0).getText();
                if (clipText != null) {
                    url = clipText.toString();
                }
            }
            if (CollectionUtil.isEmpty(url)) {
                ToastUtil.show(this, getString(R.string.clipboard_empty));
            } else if (CollectionUtil.isEmpty(ShareLinkHandler.extractUrl(url))) {
                ToastUtil.show(this, getString(R.string.invalid_url));
            } else {
                linkHandler.parseLink(url, null, new ActionCallback() {
                    @Override
                    public void onCallback(Object... params) {
                        // Empty params means the link could not be parsed. Otherwise the parsed
                        // share replaces the incoming one but copies over shareTo and shareToId,
                        // so publishing still targets the original destination.
                        if (CollectionUtil.isNotEmptyArray(params)) {
                            OutShare share = (OutShare) params[0];
                            share.setShareTo(shareContent.getShareTo());
                            share.setShareToId(shareContent.getShareToId());
                            shareContent = share;
                            bindShareContent();
                        } else {
                            ToastUtil.show(OutShareAdapterActivity.this, getString(R.string.invalid_url));
                        }
                    }
                });
            }
        }
    }

    /**
     * 上传数据
     */
    private void submitShare(final OutShare share) {
        new AsyncTask<String, Void, Boolean>() {
            private Dialog progressDialog;

            @Override
            protected void onPreExecute() {
                // The progress dialog is shown before the upload starts and dismissed in
                // onPostExecute, whatever the result.
                progressDialog = AppUtil.getProgressDialog(OutShareAdapterActivity.this, getString(R.string.handle));
                AppUtil.safeShow(progressDialog);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                return ApiHandler.submitOutShare(share);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                AppUtil.safeDismiss(progressDialog);
                // The activity finishes whether or not the submit succeeded, and only success sets
                // RESULT_OK, so a failure returns the default canceled result.
                if (result) {
                    ToastUtil.show(OutShareAdapterActivity.this, getString(R.string.share_success));
                    OutShareAdapterActivity.this.setResult(RESULT_OK);
                }
                OutShareAdapterActivity.this.finish();
            }
        }.execute();
    }


}
