/*
 * Builds the chat input bar from the chat_input layout and keeps one input mode active in
 * inputMode. switchInputMode calls hideCurrentMode to undo the old mode's visibility changes
 * before it shows the new one. Every button goes through the one onClick, which dispatches by view
 * id to the ChatController given to setChatView, so that controller must be set before the user
 * touches the view. Text changes swap the add and send buttons. The emoticon panel's ViewPager
 * builds pages on demand, either emoji grids or material grids, with indicator dots that follow
 * the page.
 */
package cn.galvivo.im.view;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.im.adapter.MaterialGridAdapter;
import cn.galvivo.im.presenter.view.ChatController;
import cn.galvivo.im.been.MaterialItem;
import cn.galvivo.im.utils.MaterialRepository;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.EmojiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The view is its own TextWatcher for the edit box and its own click listener for every button, so
 * onClick tells the buttons apart by view id.
 */
public class ChatInput extends RelativeLayout implements TextWatcher, View.OnClickListener {
    //输入模式
    public enum InputMode {
        /**
         * Only TEXT, VOICE, EMOTICON and MORE have a case in switchInputMode and hideCurrentMode,
         * so switching to any other value only hides whatever panel was showing.
         */
        TEXT, VOICE, EMOTICON, MORE, VIDEO, NONE, FACE
    }

    /**
     * The same request code is passed to requestPermissions for camera, audio and storage.
     */
    private final int requestCode = 100;

    //聊天控制器
    private ChatController chatController;

    /**
     * Mirrors whether the edit box holds any text, and is read by updateButtons to choose between
     * the add and send buttons.
     */
    private boolean hasText;
    private ImageButton addButton;
    private LinearLayout morePanel;
    private ImageView emojiTab;
    private ImageView faceTab;

    private Button sendButton;
    private ImageButton voiceButton;
    /**
     * Starts as NONE, so the first switch has no panel to hide.
     */
    private InputMode inputMode = InputMode.NONE;
    /**
     * True from a touch-down on the voice panel until the matching up or cancel.
     */
    private boolean recording;
    private TextView voicePanel;
    private LinearLayout textPanel;
    private ImageButton keyboardButton;
    private EditText inputEdit;
    private LinearLayout emoticonPanel;
    private LinearLayout faceIndexView;
    private ViewPager viewPager;
    private EmojiPagerAdapter pagerAdapter;


    /**
     * One dot per pager page, in page order, so a page position indexes its dot directly.
     */
    private List<ImageView> pointViews = new ArrayList<ImageView>();
    private int[] emojis;
    /**
     * Matches the 3 rows of 7 cells that loadEmojiPage lays out on each page.
     */
    private int emojisPerPage;
    /**
     * When true, updateButtons hides the add and voice buttons whatever hasText says.
     */
    private boolean addViewVisible;


    /**
     * The emoji ids and the page size are set before initViews, because initViews attaches the
     * pager adapter that reads them.
     */
    public ChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        emojis = EmojiUtils.INS.getEmojis(getContext());
        emojisPerPage = 21;

        // Inflating with this view as the root attaches the layout's children, so the findViewById
        // calls in initViews can find them.
        LayoutInflater.from(context).inflate(R.layout.chat_input, this);
        initViews();
    }

    private void initViews() {

        textPanel = (LinearLayout) findViewById(R.id.text_panel);
        addButton = (ImageButton) findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);

        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        voiceButton = (ImageButton) findViewById(R.id.btn_voice);
        voiceButton.setOnClickListener(this);

        findViewById(R.id.btnEmoticon).setOnClickListener(this);
        morePanel = (LinearLayout) findViewById(R.id.morePanel);


        LinearLayout btnPhoto = (LinearLayout) findViewById(R.id.btn_photo);
        btnPhoto.setOnClickListener(this);

        LinearLayout btnImg = (LinearLayout) findViewById(R.id.btn_image);
        btnImg.setOnClickListener(this);
        LinearLayout btnVideo = (LinearLayout) findViewById(R.id.btn_video);
        btnVideo.setOnClickListener(this);
        LinearLayout btnVucker = (LinearLayout) findViewById(R.id.btn_file);
        btnVucker.setOnClickListener(this);

        findViewById(R.id.btn_material).setOnClickListener(this);


        emojiTab = (ImageView) findViewById(R.id.emoji);
        faceTab = (ImageView) findViewById(R.id.face);
        emojiTab.setOnClickListener(this);
        faceTab.setOnClickListener(this);
        // getCount and instantiatePage branch on emojiTab.isSelected(), so the tab state must be
        // set before the adapter is attached.
        emojiTab.setSelected(false);
        faceTab.setSelected(true);
        faceIndexView = (LinearLayout) findViewById(R.id.msg_face_index_view);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new EmojiPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The face tab starts selected, so the pager opens on the material grid and needs one
        // indicator dot per page.
        initIndicator(pagerAdapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int point) {
                // Moves the highlight to the dot of the page the user landed on.
                updateIndicator(point);
                viewPager.setCurrentItem(point);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        updateButtons();

        keyboardButton = (ImageButton) findViewById(R.id.btn_keyboard);
        keyboardButton.setOnClickListener(this);

        voicePanel = (TextView) findViewById(R.id.voice_panel);
        // Returning true consumes the touch-down, so the later up and cancel events of the same
        // gesture also reach this listener.
        voicePanel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only DOWN starts recording; UP or CANCEL ends it and calls stopVoiceRecording.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        recording = true;
                        updateVoiceButton();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        recording = false;
                        updateVoiceButton();
                        break;
                }

                return true;
            }
        });

        inputEdit = (EditText) findViewById(R.id.input);
        inputEdit.addTextChangedListener(this);
        // The cast means the controller must be a ChatViewImpl. Gaining focus switches to TEXT
        // mode, which closes any open emoticon, more or voice panel.
        inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                ((ChatViewImpl) chatController).onInputInteraction();
                if (hasFocus) {
                    switchInputMode(InputMode.TEXT);
                }
            }
        });
        // Tapping the box while it already has focus fires no focus change, so this listener
        // reports those taps as interaction.
        inputEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChatViewImpl) chatController).onInputInteraction();
            }
        });


        // The text watcher added above only fires on later edits, so text already present must be
        // read once here.
        hasText = inputEdit.getText().length() != 0;

        emoticonPanel = (LinearLayout) findViewById(R.id.emoticonPanel);
    }

    //加载indicator
    private void initIndicator(int num) {
        // Both the list and the layout are emptied first, so switching tabs replaces the dots
        // instead of adding to them.
        pointViews.clear();
        faceIndexView.removeAllViews();//初始化前把已有的删掉
        for (int i = 0; i < num; i++) {
            ImageView point = new ImageView(getContext());
            point.setBackgroundResource(R.drawable.face_normal_point);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // The margins are raw pixels, while the dot size is converted from 7 dp.
            params.leftMargin = 10;
            params.rightMargin = 10;
            params.width = AppUtil.dp2px(7);
            params.height = AppUtil.dp2px(7);
            faceIndexView.addView(point, params);
            // The first dot starts highlighted to match page 0.
            if (i == 0) {
                point.setBackgroundResource(R.drawable.face_select_point);
            }
            pointViews.add(point);
        }
    }

    private void switchInputMode(InputMode mode) {
        // Returning early on the same mode is why the toggle buttons in onClick pass TEXT
        // explicitly to leave a mode.
        if (mode == inputMode) {
            return;
        }

        // Must run before inputMode is reassigned, because it reads inputMode to know what to
        // undo.
        hideCurrentMode();

        // The new mode is stored before requestFocus. The focus listener then calls
        // switchInputMode(TEXT) again, finds the mode already equal, and returns without hiding
        // anything twice.
        inputMode = mode;

        switch (mode) {
            case TEXT:
                // The soft keyboard is only requested when the edit box really took focus.
                if (inputEdit.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            case EMOTICON:
                emoticonPanel.setVisibility(View.VISIBLE);
                break;
            case MORE:
                morePanel.setVisibility(View.VISIBLE);
                break;
            case VOICE:
                voicePanel.setVisibility(View.VISIBLE);
                textPanel.setVisibility(View.GONE);
                voiceButton.setVisibility(View.GONE);
                keyboardButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void hideCurrentMode() {
        switch (inputMode) {
            case TEXT:
                // clearFocus also fires the focus listener with hasFocus false, which only reports
                // interaction and leaves the mode alone.
                AppUtil.closeKeyBoard(inputEdit);
                inputEdit.clearFocus();
                break;
            case EMOTICON:
                emoticonPanel.setVisibility(View.GONE);
                break;
            case MORE:
                morePanel.setVisibility(View.GONE);
                break;
            // Reverses exactly the four visibility changes that the VOICE case of switchInputMode
            // made.
            case VOICE:
                voicePanel.setVisibility(View.GONE);
                textPanel.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.VISIBLE);
                keyboardButton.setVisibility(View.GONE);
                break;
        }
    }

    //更新语音按钮
    private void updateVoiceButton() {
        // Runs on every touch-down and every up or cancel, so each press calls startVoiceRecording
        // once and each release calls stopVoiceRecording once.
        if (recording) {
            voicePanel.setText(getResources().getString(R.string.chat_release_send));
            voicePanel.setBackground(getResources().getDrawable(R.drawable.btn_voice_pressed));
            chatController.startVoiceRecording();
        } else {
            voicePanel.setText(getResources().getString(R.string.chat_press_talk));
            voicePanel.setBackground(getResources().getDrawable(R.drawable.btn_voice_normal));
            chatController.stopVoiceRecording();
        }
    }

    //设置聊天控制器
    public void setChatView(ChatController chatController) {
        // Must be set before any input event, since the touch, focus, click and text listeners all
        // call through this field.
        this.chatController = chatController;
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) {
        // A null or empty sequence counts as no text. Because onTextChanged also fires on setText,
        // clearing the box after sending switches back to the add button.
        hasText = cs != null && cs.length() > 0;
        updateButtons();

        // The controller hears about typing only while the box is non-empty, so deleting down to
        // nothing sends no onTextInput.
        if (hasText) {
            chatController.onTextInput();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    //根据是否有文本更新添加和发送按钮
    private void updateButtons() {
        if (hasText) {
            addButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        }
        // Applied after the hasText branch so that it overrides it. With text present and the flag
        // set, only the send button stays visible.
        if (addViewVisible) {
            addButton.setVisibility(View.GONE);
            voiceButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The context must be an Activity, because the permission checks below call its request
        // methods.
        Activity activity = (Activity) getContext();
        int viewId = view.getId();
        // Independent if blocks rather than else-if. Each view id matches at most one of them.
        if (viewId == R.id.btn_send) {
            chatController.sendText();
        }

        if (viewId == R.id.btn_add) {
            // Toggles the more panel. A second tap goes back to TEXT, which refocuses the edit box
            // and shows the keyboard.
            switchInputMode(inputMode == InputMode.MORE ? InputMode.TEXT : InputMode.MORE);
            ((ChatViewImpl) chatController).onInputInteraction();
        }

        // When the permission is missing, the check only asks for it and returns false, so the
        // photo is not taken on this tap. The user must tap again after granting it.
        if (viewId == R.id.btn_photo && activity != null
                && checkCameraPermission(activity)) {
            chatController.takePhoto();
        }

        if (viewId == R.id.btn_image && activity != null
                && checkStoragePermission(activity)) {
            chatController.selectImage();
        }
        if (viewId == R.id.btn_voice && activity != null
                && checkRecordPermission(activity)) {
            switchInputMode(InputMode.VOICE);
        }

        if (viewId == R.id.btn_keyboard) {
            switchInputMode(InputMode.TEXT);
        }
        if (viewId == R.id.btn_material) {
            chatController.openMaterial();
        }

        if (viewId == R.id.btn_video) {
            chatController.selectVideo();
        }
        if (viewId == R.id.btnEmoticon) {
            // Same toggle pattern as the add button, but for the emoticon panel.
            switchInputMode(inputMode == InputMode.EMOTICON ? InputMode.TEXT : InputMode.EMOTICON);
        }
        if (viewId == R.id.btn_file) {
            chatController.selectFile();
        }

        if (viewId == R.id.face) {
            emojiTab.setSelected(false);
            faceTab.setSelected(true);
            // Setting the adapter again makes the pager rebuild its pages for the newly selected
            // tab. notifyDataSetChanged would not do this here, because getItemPosition keeps
            // existing pages. The dots are rebuilt from the new page count.
            viewPager.setAdapter(pagerAdapter);
            initIndicator(pagerAdapter.getCount());
        }

        if (viewId == R.id.emoji) {
            emojiTab.setSelected(true);
            faceTab.setSelected(false);
            viewPager.setAdapter(pagerAdapter);
            // On the emoji tab the indicator gets a fixed six dots instead of a count taken from
            // getCount.
            initIndicator(6);
        }

    }

    //获取输入的文本
    public Editable getText() {
        return inputEdit.getText();
    }

    //设置文本
    public void setText(String text) {
        inputEdit.setText(text);
    }

    //设置输入模式
    public void setInputMode(InputMode mode) {
        switchInputMode(mode);
    }

    //为true时隐藏添加和语音按钮
    public void setAddViewVisible(boolean addViewVisible) {
        this.addViewVisible = addViewVisible;
        updateButtons();
    }

    /**
     * Below API 23 this returns true at once. From API 23 on it returns true only if CAMERA is
     * already granted; otherwise it asks for it and returns false.
     */
    private boolean checkCameraPermission(Activity activity) {
        boolean flag = false;
        if (needsRuntimePermission()
                && activity.checkSelfPermission(permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{permission.CAMERA}, requestCode);
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Same flow as checkCameraPermission, for RECORD_AUDIO, and it guards the switch to voice
     * mode.
     */
    private boolean checkRecordPermission(Activity activity) {
        boolean flag = false;
        if (needsRuntimePermission()
                && activity.checkSelfPermission(permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{permission.RECORD_AUDIO}, requestCode);
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Same flow as checkCameraPermission, for WRITE_EXTERNAL_STORAGE, and it guards image
     * selection.
     */
    private boolean checkStoragePermission(Activity activity) {
        boolean flag = false;
        if (needsRuntimePermission()
                && activity.checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else {
            flag = true;
        }
        return flag;
    }

    private boolean needsRuntimePermission() {
        // API 23 is the first level where dangerous permissions are granted at run time instead of
        // at install.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    //页面列表
    private List<View> currentPages = new ArrayList<View>();
    /**
     * emojiPages and gridPages hold the built pages of each tab. Whichever loader ran last points
     * currentPages at its list, and the adapter looks pages up by position there.
     */
    private List<View> emojiPages = new ArrayList<View>();
    private List<View> gridPages = new ArrayList<View>();

    /**
     * Builds no pages up front. Each instantiateItem call loads pages for the currently selected
     * tab.
     */
    class EmojiPagerAdapter extends PagerAdapter {


        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            return instantiatePage(container, position);
        }

        /**
         * The emoji page count rounds up, so a partial last page is kept. For example, 50 emojis
         * / 21 = 3 pages. The material grid has one page per 8 materials, rounded up.
         */
        @Override
        public int getCount() {
            int mTotalCount = 2;
            if (emojiTab.isSelected()) {
                mTotalCount = (int) Math.ceil(emojis.length
                        / (float) emojisPerPage);
            } else {
                mTotalCount = (int) Math.ceil(MaterialRepository.getMaterials().size() / 8f);
            }
            return mTotalCount;

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is the match.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // The inherited PagerAdapter result is POSITION_UNCHANGED, so existing pages are never
            // dropped on a data change.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view stored at this position in currentPages, which is the same list the
            // page was added from.
            container.removeView(currentPages.get(position));
        }

        /**
         * The emoji tab builds and appends one page per call, while the material tab rebuilds its
         * grid pages from the repository's full list. The entry at position is then attached to
         * the pager and returned as its key.
         */
        public View instantiatePage(ViewGroup container, int position) {

            if (emojiTab.isSelected()) {
                loadEmojiPage(position);
            } else {
                loadGridPages(MaterialRepository.getMaterials());
            }

            container.addView(currentPages.get(position));

            return currentPages.get(position);
        }
    }


    //加载表情page
    private void loadEmojiPage(int position) {
        if (emoticonPanel != null) {
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            page.setHorizontalGravity(Gravity.LEFT);
            page.removeAllViews();
            // Each page is 3 rows of 7 cells. Weight 1 lets the rows share the page's spare height
            // and the cells share each row's spare width.
            for(int row=0;row<3;row++){
                LinearLayout h = new LinearLayout(getContext());
                h.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                for (int i = 0; i < 7; i++) {
                    int index = row * 7 + i;
                    try {
                        // Maps a cell to a position in the emoji array. For example, page 2, row
                        // 1, column 3 gives 2*21 + 1*7 + 3 = 52.
                        final int idx = position * emojisPerPage + index ;
                        Resources emojiResources = getContext().getResources();
                        // On a partial last page idx runs past emojis.length, and the exception is
                        // caught below. With 50 emojis, cells for idx 50 to 62 on page 2 are left
                        // empty.
                        Bitmap emoji = BitmapFactory.decodeResource(emojiResources, emojis[idx]);

                        Matrix matrix = new Matrix();

                        final Bitmap scaled = Bitmap.createBitmap(emoji, 0, 0, emoji.getWidth(), emoji.getHeight(), matrix, true);
                        ImageView iv = new ImageView(getContext());
                        iv.setImageBitmap(scaled);
                        iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                        h.addView(iv);
                        iv.setOnClickListener(new OnClickListener() {
                            public void onClick(View view) {
                                // The inserted text is the emoji's decimal index, such as "52".
                                // The span draws the bitmap over those characters, so the box
                                // shows an image while its text holds the index.
                                final String text = String.valueOf(idx);

                                SpannableString content = new SpannableString(text);

                                // The span covers the whole index. Exclusive-exclusive means text
                                // typed at either edge is not drawn as part of it.
                                content.setSpan(new EmojiSpan(getContext(), scaled, 1),
                                        0, text.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                inputEdit.append(content);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                page.addView(h);
            }

            emojiPages.add(page);
            currentPages = emojiPages;
        }
    }

    //加载gridView
    private void loadGridPages(List<MaterialItem> materialItems) {

        // One page per 8 materials in 4 columns, rounded up. For example, 19 items give 3 pages
        // holding items 0 to 7, 8 to 15 and 16 to 18.
        int pageSize = (int) Math.ceil(materialItems.size() / 8f);
        for (int i = 0; i < pageSize; i++) {
            GridView gridView = new GridView(getContext());
            gridView.setNumColumns(4);
            gridView.setPadding(AppUtil.dp2px(27), 0, AppUtil.dp2px(27), 0);
            gridView.setVerticalSpacing(AppUtil.dp2px(15));
            List<MaterialItem> materials = new ArrayList<MaterialItem>();
            materials.clear();
            // The end index is clamped to the list size, so the last page takes only what is left,
            // such as 19 instead of 24.
            int size = (i + 1) * 8 > materialItems.size() ? materialItems.size() : (i + 1) * 8;
            for (int j = i * 8; j < size; j++) {
                materials.add(materialItems.get(j));
            }

            // The adapter serves as both the grid's data source and its item-click listener. A
            // selected item is passed straight to the controller to send.
            if (CollectionUtil.isNotEmpty(materials)) {
                MaterialGridAdapter adapter = new MaterialGridAdapter(getContext(), materials);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(adapter);
                adapter.setMaterialSelectListener(new MaterialGridAdapter.MaterialSelectListener() {
                    @Override
                    public void onMaterialSelected(MaterialItem selected) {
                        chatController.sendMaterial(selected);
                    }
                });
                adapter.notifyDataSetChanged();
            }
            gridPages.add(gridView);
        }

        // An empty material list adds no pages, and getCount then reports 0.
        currentPages = gridPages;
    }


    //indicator更新
    public void updateIndicator(int pointTo) {
        // Highlights only the dot at pointTo. A position with no dot leaves every dot in the
        // normal style.
        for (int i = 0; i < pointViews.size(); i++) {
            if (pointTo == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.face_select_point);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.face_normal_point);
            }
        }
    }

}
