/*
 * Shows the signed-in user's feedback conversation as a chat list. From it the user can type
 * messages, pick an image or video to upload, or tap suggested question options. fetchFeedbacks
 * loads pages from the server into the shared feedbacks list, which ItemAdapter renders with one
 * layout per action code. Scrolling near the top asks for an older page. sendMessage submits on a
 * background thread and then reloads the newest page. A picked file goes through uploadPickedFile
 * and UploadTask, which upload it and then send a tagged text message carrying its object key. The
 * loading flag stops fetchFeedbacks from starting a new request while one is pending.
 */
package cn.galvivo.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;

import app.config.AppConfig;
import app.tools.UrlMatcher;
import app.util2.ImageLoader;
import app.util2.JsonUtils;

import cn.galvivo.R;
import cn.galvivo.bean.FeedQuestionBean;
import cn.galvivo.consts.PromoteHandler;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.im.util.FileUtil;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.ui.activity.SimpleH5Activity;
import cn.galvivo.modules.main.ui.activity.PhotoMultiPreviewActivity;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.RxSchedulers;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.KeyboardUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedBackFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Also used by UploadTask as its log tag.
     */
    static final String TAG = "FeedBackFragment---";
    /**
     * Request code checked in onActivityResult; a RESULT_OK reply under it reloads the newest
     * page.
     */
    private static final int ACT_REQ_FEED_BACK_VIDEO_COMPOSITE = 1002;

    /**
     * Argument keys read in onCreate: a file path to upload and draft text to put back into the
     * input box.
     */
    private static final String ARG_PATH = "path";
    private static final String ARG_CONTENT = "content";

    /**
     * Draft text from the arguments, written back into the input after a page loads; sendMessage
     * clears it.
     */
    public String draftText;

    public EditText inputEdit;
    public ImageView sendButton;
    public ImageView attachButton;

    public BlankView emptyView;

    public RecyclerView messageList;
    public ItemAdapter adapter;
    public Context context;
    public LinearLayout bottomLayout;

    /**
     * Path handed in through the arguments, uploaded once by onResume and then set to null.
     */
    public String pendingPath;
    /**
     * Longest side of an image bubble: 160dp converted to pixels.
     */
    public int imageMaxSize = AppUtil.dp2px(160.0f);

    /**
     * Rows shown by ItemAdapter; index 0 supplies the paging cursor and the last index is the
     * scroll target after a top load.
     */
    public List<FeedQuestionBean.FeedbacksBean> feedbacks = new ArrayList<>();

    /**
     * True while a getFeedbacks request is pending; both callbacks reset it so later calls can
     * fetch again.
     */
    public boolean loading;
    /**
     * Storage value set by UploadCallback.onResult and passed with every later submitFeedback
     * call.
     */
    public String uploadedStorage;

    public FeedBackFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the path to null after the upload keeps later resumes from uploading the same
        // file again.
        if (ValidationUtils.isStringNotEmpty(pendingPath)) {
            uploadPickedFile(pendingPath);
            pendingPath = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            pendingPath = bundle.getString(ARG_PATH);
            draftText = bundle.getString(ARG_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        context = getActivity();

        inputEdit = view.findViewById(R.id.input_edit);
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                // Focusing the input while logged out opens the login screen instead of letting
                // the user type.
                if (focus && !ServerHandler.isLoggedIn()) {
                    RegisterAndLoginActivity.showActivity(getContext(), true, false);
                }
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // The send button looks selected only while the box holds text.
                sendButton.setSelected(ValidationUtils.isStringNotEmpty(content));
            }
        });
        sendButton = view.findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);
        attachButton = view.findViewById(R.id.attach_button);
        attachButton.setOnClickListener(this);

        emptyView = view.findViewById(R.id.empty);

        messageList = view.findViewById(R.id.message_list);
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        messageList.setLayoutManager(linearLayoutManager);

        bottomLayout = view.findViewById(R.id.bottom_container);

        adapter = new ItemAdapter();
        messageList.setAdapter(adapter);
        // Only logged-in users load history; the first load takes the newest page and scrolls to
        // the bottom.
        if (ServerHandler.isLoggedIn()) {
            fetchFeedbacks(true, true);
        }

        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll event, so it holds the position at the moment scrolling
            // stops.
            private int firstVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling stops with one of the first ten rows fully visible, an older
                    // page is requested. The -1 that comes back when no row is fully visible also
                    // passes this test. The loading flag absorbs repeated triggers.
                    if (firstVisiblePosition < 10) {
                        fetchFeedbacks(false, false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This cast relies on the manager set above being a LinearLayoutManager.
                firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            }
        });
        return view;
    }

    /**
     * With top true, loads the newest page and replaces the list. With top false and a non-empty
     * list, loads the page before the first item's seq and prepends it. A call made while another
     * is pending returns without doing anything.
     */
    public final void fetchFeedbacks(boolean top, boolean refresh) {
        if (loading) {
            return;
        }

        loading = true;

        //准备传参和请求条件
        String moreAfterID = null;
        // The cursor is the seq of item 0. It stays null for top loads and for an empty list, so
        // those fall back to a newest-first request.
        if (ValidationUtils.isCollectionNotEmpty(feedbacks) && !top) {
            moreAfterID = feedbacks.get(0).getSeq() + "";
        }
        // 网络获取数据
        ApiClient.getInstance().getApiService().getFeedbacks(
                moreAfterID, 20,(moreAfterID==null)?"newest":"oldest").enqueue(new Callback<BaseResponse<FeedQuestionBean>>() {
                @Override
                public void onFailure(Call<BaseResponse<FeedQuestionBean>> call, Throwable t) {
                    // Resetting the flag lets the next scroll retry. The draft is still restored
                    // so typed text is not lost when loading fails.
                    loading = false;
                    if (!TextUtils.isEmpty(draftText)) {
                        KeyboardUtils.showSoftInput(inputEdit);
                        inputEdit.setText(draftText);
                        inputEdit.setSelection(draftText.length());
                    }
                }

                @Override
                public void onResponse(Call<BaseResponse<FeedQuestionBean>> call, Response<BaseResponse<FeedQuestionBean>> response) {
                    loading = false;

                    if(response.body()!=null&&response.body().data!=null){
                        FeedQuestionBean data=response.body().data;
                        if (data != null && ValidationUtils.isCollectionNotEmpty(data.getFeedbacks())) {
                            // Reverses the page in place before merging, so it follows the list's
                            // layout of paged-from end first and scroll-target end last.
                            Collections.reverse(data.getFeedbacks());

                            //列表存在相同元素 不做任何处理直接退出
                            if(feedbacks.containsAll(data.getFeedbacks())) return;

                            //adapter刷新
                            if (top) {
                                // A top load replaces the list with this page alone, so older
                                // pages loaded earlier are dropped. The adapter reads the field on
                                // each call, so it sees the new list.
                                feedbacks = data.getFeedbacks();
                                adapter.notifyDataSetChanged();
                                messageList.scrollToPosition(feedbacks.size() - 1);
                            } else {
                                // Older pages go in front; notifying an insert at 0 keeps the rows
                                // already bound instead of rebinding the whole list.
                                feedbacks.addAll(0, data.getFeedbacks());
                                adapter.notifyItemRangeInserted(0, data.getFeedbacks().size());
                            }
                            LogUtil.d(TAG, "qas.size = " + feedbacks.size());

                            // The draft is restored only after a page that actually changed the
                            // list.
                            if (!TextUtils.isEmpty(draftText)) {
                                KeyboardUtils.showSoftInput(inputEdit);
                                inputEdit.setText(draftText);
                                inputEdit.setSelection(draftText.length());
                            }
                        }
                    }

                }
            });
    }



    /**
     * Builds the upload key for a non-image file. Example: md5 "abc" and suffix ".mp4" give
     * feedback/<today as yyyyMMdd>/<deviceId>/abc.mp4.
     */
    public String buildFileObjectKey(String md5, String suffix) {
        return "feedback/" +
                DateUtils.formatDateWithPattern(new Date(), "yyyyMMdd") + "/"
                + AppConfig.deviceId + "/" + md5 + suffix;
    }

    /**
     * Builds the upload key for an image, with its size in the name and always ending in .jpg.
     * Example: md5 "abc" at 1080x1920 gives .../abc_1080_1920.jpg. If either side is 0, 300x400 is
     * used instead.
     */
    public String buildImageObjectKey(String md5, int width, int height) {
        if (width == 0 || height == 0) {
            width = 300;
            height = 400;
        }
        return "feedback/" +
                DateUtils.formatDateWithPattern(new Date(), "yyyyMMdd") + "/"
                + AppConfig.deviceId + "/" + md5 + "_" + width + "_" + height + ".jpg";
    }

    /**
     * Chooses image or file upload from the extension. The check uses a lowercased copy of the
     * path, while UploadTask receives the path unchanged. Example: "/sdcard/DCIM/A.PNG" gives
     * fileName "a.png", suffix ".png" and isImage true.
     */
    public final void uploadPickedFile(String path) {
        if (ValidationUtils.isStringEmpty(path)) {
            return;
        }
        final String originPath = path.toLowerCase();
        String fileName = originPath.substring(originPath.lastIndexOf("/") + 1);
        // A path with no dot gets an empty suffix.
        int dotIndex = originPath.lastIndexOf(".");
        String suffix = dotIndex < 0 ? "" : originPath
                .substring(dotIndex);
        boolean isImage = ".jpeg".equals(suffix) || ".jpg".equals(suffix) || ".png".equals(suffix)
                || ".heic".equals(suffix) || ".webp".equals(suffix)
                || ".gif".equals(suffix);

        // Copying and uploading run in UploadTask off the main thread; it also sends the message
        // when it finishes.
        new UploadTask(this, isImage, path, suffix, fileName).execute();
    }

    public final void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 1001);
    }

    /**
     * Returns quietly before the view exists. Otherwise it expects bottomLayout to be laid out by
     * a RelativeLayout parent.
     */
    public void setBottomMargin(int margin) {
        if (bottomLayout == null) return;
        ((RelativeLayout.LayoutParams) bottomLayout.getLayoutParams()).setMargins(0, 0, 0, margin);
        bottomLayout.requestLayout();
    }

    /**
     * Opens the file picker only once the storage permission is granted. When it is denied, shows
     * a hint to turn it on in Settings.
     */
    public final void requestStoragePermission() {
        ArrayList<PermissionBean> permissionBeans = new ArrayList<>(1);
        permissionBeans.add(new PermissionBean("STORAGE",
                getActivity().getString(R.string.permission_storage),
                getActivity().getString(R.string.perm_description_file)));
        PermissionHelper.INSTANCE.request(getActivity(), permissionBeans, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> grantedList) {
                openFilePicker();
            }

            @Override
            public void onDenied(@NonNull List<String> deniedList, @NonNull List<String> isAlwaysDeniedList) {
                String targetPermission = "";
                // Android 13 and later check READ_MEDIA_IMAGES, earlier versions
                // READ_EXTERNAL_STORAGE; the dialog appears only if that one is in the denied
                // list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    targetPermission = Manifest.permission.READ_MEDIA_IMAGES;
                } else {
                    targetPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
                }
                // 存储权限被拒绝时，提示去设置中手动开启
                if (deniedList.contains(targetPermission)) {
                    DialogUtils.showTipDialog(getActivity(), "请在设置中开启存储权限");
                }
            }
        });
    }

    public final void sendText(String content) {
        sendMessage(content, null);
    }

    /**
     * uploadEvents is null for typed text and carries the tapped option's extra otherwise.
     * Logged-out users are sent to login and empty content shows a toast. In both cases nothing is
     * sent.
     */
    public final void sendMessage(final String content, final String uploadEvents) {
        LogUtil.d(TAG, "sendMessage " + content);
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(getContext(), true, false);
            return;
        }
        if (ValidationUtils.isStringEmpty(content)) {
            ToastUtils2.showShortToast(getActivity(), getString(R.string.input_file));
            return;
        }

        // The input and draft are cleared before the request, so a failed submit does not bring
        // the text back.
        inputEdit.setText("");
        draftText = "";
        toggleKeyboard(inputEdit, false);
        // submitFeedback runs in doInBackground, off the main thread. Status 1 means success and
        // triggers a reload of the newest page; -1 changes nothing in the UI.
        new AsyncTask<String, Integer, Integer>() {
            @Override
            public Integer doInBackground(String... contents) {
                String content = contents[0];
                if (ValidationUtils.isStringEmpty(content)) {
                    return -1;
                }
                // Sends the most recent uploadedStorage value, whether or not this message came
                // from an upload.
                return ServerApi.submitFeedback(content, uploadEvents, uploadedStorage) ? 1 : -1;
            }

            @Override
            public void onPostExecute(Integer status) {
                if (status == 1) {
                    fetchFeedbacks(true, false);
                }
            }
        }.execute(content);
    }


    /**
     * Called from the action-6 row. A response with state 200 reloads the newest page, and an
     * error shows its message as a toast.
     */
    @SuppressLint("AutoDispose")
    public final void clearHistory() {
        ApiClient.getInstance().getOrCreateApiService().getUserSlides()
                .compose(RxSchedulers.INSTANCE.ioToMainTransformer())
                .subscribe(new Observer<BaseResponse<EmptyResponse>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<EmptyResponse> baseResponse) {
                        if (baseResponse.state == 200) {
                            fetchFeedbacks(true, false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showShortToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Showing calls toggleSoftInput, which switches the keyboard's current state. Hiding is
     * attempted only while the input method manager reports itself active.
     */
    public final void toggleKeyboard(EditText view, boolean show) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            if (imm.isActive()) {
               imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful pick (code 1001) with a URI is turned into a file path and uploaded. A
        // cancelled pick falls through to the code 1002 check and does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            if (data.getData() == null) return;
            String path = FileUtil.getPathFromUri(getContext(), data.getData());
            uploadPickedFile(path);
        } else if (requestCode == ACT_REQ_FEED_BACK_VIDEO_COMPOSITE) {
            if(resultCode == Activity.RESULT_OK) {
                fetchFeedbacks(true, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity: send submits the box text, and attach starts the
        // permission-then-picker flow.
        if (v == sendButton) {
            sendText(inputEdit.getText().toString());
        } else if (v == attachButton) {
            requestStoragePermission();
        }
    }

    /**
     * Reads the fragment's feedbacks field directly, so replacing that field needs
     * notifyDataSetChanged, as fetchFeedbacks does.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {
        public ItemAdapter() {

        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView leftAvatar;
            public ImageView rightAvatar;
            public TextView contentText;
            public TextView timeText;
            public ImageView imageView;
            public TextView nameText;

            public LinearLayout linkLayout;
            public TextView titleText;
            public TextView detailText;
            public ImageView logoView;

            public RecyclerView kindsRecycler;
            public AllProblemsRecyclerAdapter kindsAdapter;
            public RecyclerView optionsRecycler;
            public SingleKindProblemsRecycleAdapter optionsAdapter;
            public LinearLayout questionLayout;
            public LinearLayout optionsLayout;
            public CardView textCard;
            public TextView headlineText;
            public LinearLayout timeLayout;
            public TextView tipText;

            public CardView avatarCard;
            public TextView productName;
            public TextView productSize;
            public ImageView productLogo;

            public ViewHolder(View v) {
                super(v);
                leftAvatar = v.findViewById(R.id.left_avatar);
                rightAvatar = v.findViewById(R.id.right_avatar);
                contentText = v.findViewById(R.id.content);
                // LinkMovementMethod makes the ClickableSpans from linkify respond to taps.
                contentText.setMovementMethod(LinkMovementMethod.getInstance());
                timeText = v.findViewById(R.id.time);
                imageView = v.findViewById(R.id.item_image);
                nameText = v.findViewById(R.id.name);
                linkLayout = v.findViewById(R.id.link_layout);
                titleText = v.findViewById(R.id.tv_title);
                detailText = v.findViewById(R.id.detail_text);
                logoView = v.findViewById(R.id.logo_view);
                kindsRecycler = v.findViewById(R.id.all_problems_recycler);
                optionsRecycler = v.findViewById(R.id.single_kind_problems_recycler);
                questionLayout = v.findViewById(R.id.question_layout);
                optionsLayout = v.findViewById(R.id.options_layout);
                textCard = v.findViewById(R.id.text_card);
                headlineText = v.findViewById(R.id.tv_headline);
                timeLayout = v.findViewById(R.id.time_layout);
                tipText = v.findViewById(R.id.tip_text);
                avatarCard = v.findViewById(R.id.avatar_card);
                productName = v.findViewById(R.id.product_name);
                productSize = v.findViewById(R.id.product_size);
                productLogo = v.findViewById(R.id.product_logo);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_feedback, viewGroup, false);
            return new ViewHolder(v);
        }

        public SpannableString linkify(String content) {
            if (content == null) {
                return null;
            }
            SpannableString value = SpannableString.valueOf(content);

            Matcher matcher = Patterns.WEB_URL.matcher(content);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();

                final String url = content.substring(start, end);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#1867F0"));
                        ds.setUnderlineText(true);
                    }
                    @Override
                    public void onClick(View widget) {
                        SimpleH5Activity.showActivity(getContext(), url);
                    }
                };
                value.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return value;
        }

        /**
         * Binds in three steps: it resets time and product-card visibility, then picks the side by
         * sender, then shows only the parts that match the action code. Holders are recycled, so
         * each branch sets visibility explicitly for the parts it uses.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final FeedQuestionBean.FeedbacksBean qa = feedbacks.get(position);

            LogUtil.d(TAG, " onBindViewHolder : " + JsonUtils.toJson2(qa));

            final FeedQuestionBean.FeedbacksBean.UserBean user = qa.getUser();
            holder.timeLayout.setVisibility(View.VISIBLE);
            holder.timeText.setVisibility(View.VISIBLE);
            holder.avatarCard.setVisibility(View.GONE);

            // Messages from others sit on the left with name and avatar in the supporter bubble.
            // The user's own messages sit on the right with no name.
            if (!ServerHandler.getCurrentUserId().equals(qa.getUser().getId())) {
                holder.leftAvatar.setVisibility(View.VISIBLE);
                holder.rightAvatar.setVisibility(View.INVISIBLE);
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(user.getName());
                holder.contentText.setBackgroundResource(R.drawable.talk_item_supporter);
                holder.linkLayout.setBackgroundResource(R.drawable.talk_item_supporter);
                // Fresh layout params on every bind stop a recycled holder from keeping the other
                // side's alignment rule.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                holder.contentText.setLayoutParams(params);
                holder.linkLayout.setLayoutParams(params);
                ImageLoader.loadImageNoPlaceholder(getContext(), user.getIconUrl(), R.drawable.ic_default_avatar_small, holder.leftAvatar);
            } else {
                holder.leftAvatar.setVisibility(View.INVISIBLE);
                holder.rightAvatar.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.GONE);
                holder.linkLayout.setBackgroundResource(R.drawable.talk_item);
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setBackgroundResource(R.drawable.talk_item);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                holder.contentText.setLayoutParams(params);
                holder.linkLayout.setLayoutParams(params);
                ImageLoader.loadImageNoPlaceholder(getContext(), user.getIconUrl(), R.drawable.ic_default_avatar_small, holder.rightAvatar);
            }

            // Action 1 is a text message with tappable links.
            if (qa.getAction() == 1) {
                holder.imageView.setVisibility(View.GONE);
                holder.linkLayout.setVisibility(View.GONE);
                holder.contentText.setVisibility(View.VISIBLE);
                holder.optionsLayout.setVisibility(View.GONE);
                holder.textCard.setVisibility(View.GONE);
                holder.questionLayout.setVisibility(View.GONE);

                SpannableString spannableString = linkify(qa.getContent().getText());
                holder.contentText.setText(spannableString);
            } else if (qa.getAction() == 2) {
                String imageUrl = qa.getContent().image_url;
                if (!ValidationUtils.isStringNotEmpty(imageUrl)) {
                } else {
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.contentText.setVisibility(View.GONE);
                    holder.linkLayout.setVisibility(View.GONE);
                    holder.optionsLayout.setVisibility(View.GONE);
                    holder.textCard.setVisibility(View.GONE);
                    holder.questionLayout.setVisibility(View.GONE);
                    int width = qa.getContent().getImage_width();
                    int height = qa.getContent().getImage_height();

                    // Scales the longer side to imageMaxSize and keeps the aspect ratio. Example:
                    // 800x400 gives imageMaxSize by half of imageMaxSize. If either size is
                    // missing, the current layout params stay.
                    if (width > 0 && height > 0) {
                        if (width > height) {//横向
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    imageMaxSize, (int) ((1.0f * height / width) * imageMaxSize));
                            holder.imageView.setLayoutParams(params);
                        } else {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    (int) ((1.0f * width / height) * imageMaxSize), imageMaxSize);
                            holder.imageView.setLayoutParams(params);
                        }
                    }

                    ImageLoader.loadImageNoPlaceholder(getContext(), imageUrl, R.drawable.ic_default_avatar_small, holder.imageView);
                }
            } else if (qa.getAction() == 3) {
                holder.linkLayout.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.GONE);
                holder.optionsLayout.setVisibility(View.GONE);
                holder.textCard.setVisibility(View.GONE);
                holder.questionLayout.setVisibility(View.GONE);

                holder.titleText.setText(qa.getContent().getTitle());
                ImageLoader.loadImageWithCrossFade(getContext(), qa.getContent().getLogo_url(), R.drawable.ic_default_avatar_small, holder.logoView);
                holder.detailText.setText(qa.getContent().getDetail());
            } else if (qa.getAction() == 4) {
                holder.timeLayout.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.GONE);
                holder.optionsLayout.setVisibility(View.VISIBLE);
                holder.textCard.setVisibility(View.GONE);
                holder.questionLayout.setVisibility(View.GONE);

                String headline = qa.getContent().getTitle();
                holder.headlineText.setText(headline);
                List<FeedQuestionBean.FeedbacksBean.ContentBean.OptionsBean> options = qa.getContent().getOptions();
                holder.optionsAdapter = new SingleKindProblemsRecycleAdapter(context, options);
                holder.optionsRecycler.setLayoutManager(new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                holder.optionsRecycler.setAdapter(holder.optionsAdapter);
            } else if (qa.getAction() == 5) {
                holder.timeLayout.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.GONE);
                holder.optionsLayout.setVisibility(View.GONE);
                holder.textCard.setVisibility(View.VISIBLE);
                holder.questionLayout.setVisibility(View.GONE);

                List<FeedQuestionBean.FeedbacksBean.ContentBean.QuestionKindsBean> kinds = qa.getContent().getQuestion_kinds();
                holder.kindsAdapter = new AllProblemsRecyclerAdapter(kinds, context);
                holder.kindsRecycler.setLayoutManager(new GridLayoutManager(holder.kindsRecycler.getContext(), 3));
                holder.kindsRecycler.setAdapter(holder.kindsAdapter);
            } else if (qa.getAction() == 6) {
                holder.timeLayout.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.GONE);
                holder.optionsLayout.setVisibility(View.GONE);
                holder.textCard.setVisibility(View.GONE);
                holder.questionLayout.setVisibility(View.VISIBLE);

                holder.tipText.setText(qa.getContent().getTitle());
                holder.questionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearHistory();
                    }
                });
            } else if (qa.getAction() == 7) {
                holder.imageView.setVisibility(View.GONE);
                holder.linkLayout.setVisibility(View.GONE);
                holder.contentText.setVisibility(View.GONE);
                holder.optionsLayout.setVisibility(View.GONE);
                holder.textCard.setVisibility(View.GONE);
                holder.questionLayout.setVisibility(View.GONE);
                holder.avatarCard.setVisibility(View.VISIBLE);

                holder.productName.setText(qa.getContent().getText());
                holder.productSize.setText(qa.getContent().getSize());
                ImageLoader.loadImageNoPlaceholder(getContext(), qa.getContent().getLogo_url(), R.drawable.ic_default_avatar_small, holder.productLogo);
            }

            // One listener per bind, holding this row's item; it picks what to do by the id of the
            // tapped view.
            ItemClickListener itemClickListener = new ItemClickListener(qa);
            holder.imageView.setOnClickListener(itemClickListener);
            holder.linkLayout.setOnClickListener(itemClickListener);
            // created_at is parsed into a Date and then formatted for display; the text is set
            // even in actions that hide the time row.
            holder.timeText.setText(OrmliteUtils.getMySringTime(DateUtils.parseDateTime(qa.getCreated_at())));

        }

        /**
         * Besides the count, this shows the empty view with a promote message when the list is
         * empty and hides it otherwise. It runs on every call RecyclerView makes to it.
         */
        @Override
        public int getItemCount() {
            int s = feedbacks.size();
            if (s <= 0) {
                emptyView.setVisibility(View.VISIBLE);

                emptyView.setInfo(PromoteHandler.getInstance().getPromote(PromoteHandler.PROMOTE_KEY.feed_back_none));
            } else {
                emptyView.setVisibility(View.GONE);
            }
            return s;
        }

        @Override
        public long getItemId(int i) {
            // Returns the position as the id.
            return i;
        }

        /**
         * Image taps open a one-picture preview. Content taps open the first URL in the text.
         * Link-card taps go through UnifyJumpHandler with the content's route map; a null route
         * does nothing.
         */
        public class ItemClickListener implements View.OnClickListener {
            public FeedQuestionBean.FeedbacksBean feedback;

            public ItemClickListener(FeedQuestionBean.FeedbacksBean feedback) {
                this.feedback = feedback;
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.item_image) {
                    String imageUrl = feedback.getContent().image_url;
                    if (ValidationUtils.isStringNotEmpty(imageUrl)) {
                        ArrayList<String> imagePaths = new ArrayList<>();
                        imagePaths.add(imageUrl);

                        PhotoMultiPreviewActivity.showActivity(getActivity(), imagePaths, false, false, 0, false);
                    }
                } else if (v.getId() == R.id.content) {
                    String url = UrlMatcher.findUrl(feedback.getContent().getText());
                    if (ValidationUtils.isStringNotEmpty(url)) {
                        SimpleH5Activity.showActivity(getContext(), url);
                    }
                } else if (v.getId() == R.id.link_layout) {
                    Map route = feedback.getContent().getRoute();
                    if (route != null) {
                        UnifyJumpHandler.INS.jump(getContext(), route, false);
                    }
                }
            }
        }
    }

    /**
     * Holder for one cell in the question-kind grid.
     */
    public class AllProblemsRecyclerHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public ImageView iconView;
        public LinearLayout itemLayout;

        public AllProblemsRecyclerHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
            iconView = itemView.findViewById(R.id.icon);
            itemLayout = itemView.findViewById(R.id.all_problems_item);
        }
    }

    /**
     * Backs the action-5 grid. Tapping a kind calls sendMessage with its name as the content and
     * its extra as uploadEvents.
     */
    public class AllProblemsRecyclerAdapter extends RecyclerView.Adapter {

        public List<FeedQuestionBean.FeedbacksBean.ContentBean.QuestionKindsBean> kinds;
        public Context context;

        public AllProblemsRecyclerAdapter(List<FeedQuestionBean.FeedbacksBean.ContentBean.QuestionKindsBean> kinds, Context context) {
            this.kinds = kinds;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return kinds.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AllProblemsRecyclerHolder problemsRecycleHolder = (AllProblemsRecyclerHolder) holder;
            final FeedQuestionBean.FeedbacksBean.ContentBean.QuestionKindsBean kind = kinds.get(position);
            problemsRecycleHolder.titleText.setText(kind.getName());

            ImageLoader.loadImageWithCrossFade(context, kind.getIcon(), R.drawable.ic_default_avatar_small, problemsRecycleHolder.iconView);

            problemsRecycleHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage(kind.getName(), kind.getExtra());
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.all_problems_recycler_item, null);
            AllProblemsRecyclerHolder recyclerHolder = new AllProblemsRecyclerHolder(view);
            return recyclerHolder;
        }
    }

    public class SingleKindProblemsRecycleHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public RelativeLayout itemLayout;

        public SingleKindProblemsRecycleHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.option_title);
            itemLayout = itemView.findViewById(R.id.single_kind_problems_item);
        }
    }

    /**
     * Backs the action-4 list. Tapping an option calls sendMessage with its title and extra.
     */
    public class SingleKindProblemsRecycleAdapter extends RecyclerView.Adapter {

        public Context context;
        public List<FeedQuestionBean.FeedbacksBean.ContentBean.OptionsBean> options;

        public SingleKindProblemsRecycleAdapter(Context context, List<FeedQuestionBean.FeedbacksBean.ContentBean.OptionsBean> options) {
            this.context = context;
            this.options = options;
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SingleKindProblemsRecycleHolder singleKindProblemsRecycleHolder = (SingleKindProblemsRecycleHolder) holder;
            final FeedQuestionBean.FeedbacksBean.ContentBean.OptionsBean item = options.get(position);

            singleKindProblemsRecycleHolder.titleText.setText(item.getTitleX());
            singleKindProblemsRecycleHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage(item.getTitleX(), item.getExtra());
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.single_kind_problems_recycler_item, null);
            SingleKindProblemsRecycleHolder singleKindProblemsRecycleHolder = new SingleKindProblemsRecycleHolder(view);
            return singleKindProblemsRecycleHolder;
        }
    }
}
